package com.taldevex.def;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatParameters;
import com.taldevex.syscat.syscatRoutines;
import com.taldevex.syscat.syscatStatic;

public class defRoutineDefiner extends defBase
{
	@Override
	public void define(compileContext cContext) throws dbexcpException
	{
		super.define(cContext);
	}

	public defRoutine defineRoutine(defRoutineSignature sig)
						throws dbexcpException
	{
		collxnVector vn = new collxnVector();
		collxnVector vp = new collxnVector();
		syscatRoutines specificRoutine = null;
		int schemaId = -1;

		String schemaName = sig.getRoutineSchemaName();
		String routineName = sig.getRoutineName();
		String specificName = sig.getRoutineSpecifcName();
		int routineType = sig.getRoutineType();
		int paramCnt = sig.getParameterCount();

		// An empty specific name means lookup is by routine name plus parameter matching.
		boolean hasSpecificName = false;
		if (!specificName.equals(""))
			hasSpecificName = true;

		collxnIEnumerator enumeration = null;

		collxnVector schemaPath = null;

		// An explicit schema name limits the search to that one schema; otherwise the session's
		// current path is searched in order.
		if (schemaName != null)
		{
			schemaPath = new collxnVector();
			schemaPath.addElement(schemaName);
		}
		else
		{
			getSessionManager();
			schemaPath = ((sessionManager.getCurrentSession())
								.getCurrentPath());
		}

		enumeration = schemaPath.elements();

		while (enumeration.hasMoreElements())
		{
			// get the Id of the schema we're looking in
			schemaId = syscatStatic.getSchemaId(
				(String)enumeration.nextElement());
			syscatRoutines routine = null;

			// Try to get the rountine:
			if (hasSpecificName)
			{
				// Try to get a routine using the specific name and schema

				routine =
					syscatStatic.getSpecificRoutine(schemaId, specificName);
			}
			else
			{
				// Try to get a routine using the name and schema

				routine = syscatStatic.getRoutine(schemaId, routineName);
			}

			// The type check is skipped when the requested type is 166, so any routine type found
			// under the name is accepted.
			if ((routine != null) &&
				(routineType == routine.getRoutineType() ||
				routineType == 166))
			{
				// We have found a routine that has the right name/schema or
				// specific name and the right routine type (type 166 is
				// also accepted)

				if (hasSpecificName)
				{
					// Remember the routine found by its specific name; a match
					// in a later schema of the path replaces it
					specificRoutine = routine;
					// A specific-name hit skips the parameter comparison entirely; the specific
					// name alone identifies the routine.
					continue;
				}

				// Now compare the parameter lists:
				if (paramCnt == syscatStatic.getParameterCount(schemaId,
									routine.getRoutineId()))
				{
					// We have found a routine that has the right name/schema
					// and the right routine type and the same number of
					// parameters: we have to check the parameter types:
					collxnVector retParam = syscatStatic.getParametersOnly(
							schemaId,
							routine.getRoutineId());

					collxnIEnumerator unlabeledParams =
							sig.getParameterList();

					if (parametersMatch(unlabeledParams,
							retParam.elements()))
					{
						// The routine signature and the routine signature of
						// available function match add it to our possible
						// set of routine matches
						vn.addElement(routine);
						// vn and vp are filled together so the same index in each refers to the
						// same routine and its parameter list.
						vp.addElement(retParam);
					}
				}
			}
		}
		if (hasSpecificName)
		{
			if (specificRoutine != null)
			{
				// We have found a function and we were looking for the
				// specific name, this is the right one

				return buildRoutine(sig,
					specificRoutine,
					(syscatStatic.getParametersOnly(specificRoutine.getSchemaId(),
						specificRoutine.getRoutineId())).elements());
			}
			else
			{
				// UH oh. We were looking for the specific name and
				// didn't find one. Return null
				return null;
			}
		}
		else
		{
			// Candidates are kept in path order, so the routine from the earliest schema on the
			// path with matching parameters wins.
			return selectRoutine(sig, vn, vp);
		}
	}

	/**
	 * Pick the first candidate routine and build its definition
	 */
	private defRoutine selectRoutine(defRoutineSignature sig,
		collxnVector vn,
		collxnVector vp)
		throws dbexcpException
	{
		collxnIEnumerator enumeration;
		collxnIEnumerator routineEnum;
		boolean found = false;
		syscatRoutines routine = null;

		enumeration = vn.elements();

		routineEnum = vp.elements();

		// Did we identify possible candidate schema objects?
		while (enumeration.hasMoreElements())
		{
			// Get the next candidate schemaObject and it's corresponding
			// parameterlist
			routine = (syscatRoutines)enumeration.nextElement();

			// Only the first candidate is used; later ones are ignored even if they also matched.
			found = true;
			break;
		}

		// if the feasible set was not nil
		if (found)
		{
			// let's walk to the next one, regardless.
			return buildRoutine(sig,
				routine,
				((collxnVector)routineEnum.nextElement()).elements());
		}

		// No candidate matched name, type and parameters, so the caller gets null.
		return null;
	}

	/**
	 * Checks whether a requested parameter data type code is compatible
	 * with a catalog parameter code; code 120 is compatible with any code
	 */
	private boolean isRoutineTypeCompatible(int routType1, int routType2)
	{
		boolean retValue = false;
		// Codes are compatible only within the same group; a catalog code of 120 matches every
		// group, and a requested 120 matches anything.
		switch (routType1)
		{
			case 1:
			case 12:
			case 40:
			case 124:
				switch (routType2)
				{
					case 1:
					case 12:
					case 40:
					case 120:
					case 124:
						retValue = true;
						break;
				}
				break;

			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				switch (routType2)
				{
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 120:
						retValue = true;
						break;
				}
				break;

			// Code 16 is compatible only with itself and 120.
			case 16:
				if (routType2 == 16
					|| routType2 == 120)
				{
					retValue = true;
				}

				break;

			case 30:
			case 121:
			case 122:
			case 123:
				switch (routType2)
				{
					case 30:
					case 120:
					case 121:
					case 122:
					case 123:
						retValue = true;
						break;
				}

				break;

			case 91:
			case 92:
			case 93:
				switch (routType2)
				{
					case 91:
					case 92:
					case 93:
					case 120:
						retValue = true;
						break;
				}

				break;

			// A requested code of 120 accepts any catalog code, including ones outside the groups
			// above.
			case 120:
				retValue = true;
				break;

		}

		// Codes not listed in any group are compatible with nothing.
		return retValue;
	}

	/**
	 * Convert the data representation of parameters from the sysCat form
	 * to the defs form
	 */
	private defParameter convertParameter(syscatParameters param)
		throws dbexcpException
	{
		defParameter p = new defParameter();
		parseToken token = new parseToken();
		token.setStringValue(param.getParameterName());
		p.setParameterName(token);
		p.setParameterType(param.getParameterType());
		p.setOrdinalPosition(param.getOrdinalPosition());

		defDataType dType = new defDataType();
		p.setParameterDataType(dType);

		dType.setType(param.getParameterCode());
		dType.setLength(param.getParameterLength());
		dType.setScale(param.getParameterScale());

		p.setParameterMode(param.getParameterMode());

		// Some parameter codes are mapped to a base type, with the scale
		// telling which code it was
		if (dType.getType() == 124)
		{
			dType.setType(40);
			dType.setScale(1);
		}
		else if (dType.getType() == 121)
		{
			dType.setType(30);
			dType.setScale(1);
		}
		else if (dType.getType() == 122)
		{
			dType.setType(30);
			dType.setScale(2);
		}
		else if (dType.getType() == 123)
		{
			dType.setType(30);
			dType.setScale(3);
		}
		return p;
	}

	/**
	 * Build an instance of defRoutine and return it
	 */
	private defRoutine buildRoutine(defRoutineSignature sig,
			syscatRoutines routine,
			collxnIEnumerator parametersList)
		throws dbexcpException
	{
		int schemaId = routine.getSchemaId();
		String schemaName = syscatStatic.getSchemaName(schemaId);
		defRoutine routineDef = new defRoutine();

		routineDef.setDataAccess(routine.getDataAccess());
		routineDef.setLanguage(routine.getLanguage());
		routineDef.setDeterministic(true);
		routineDef.setRoutineId(routine.getRoutineId());
		routineDef.setSchemaId(schemaId);
		// Any nonzero catalog value means reentrant.
		routineDef.setReentrant((routine.getReentrant() != 0));
		// Set the schema name of the found-routine in the signature
		sig.setRoutineSchemaName(schemaName);

		defSchemaObjectName rtnSchemaObject = new defSchemaObjectName();

		parseToken schemaToken = new parseToken();
		schemaToken.setStringValue(schemaName);
		rtnSchemaObject.setSchemaName(schemaToken);

		parseToken rtnToken = new parseToken();
		rtnToken.setStringValue(routine.getRoutineName());
		rtnSchemaObject.setObjectName(rtnToken);

		routineDef.setRoutineName(rtnSchemaObject);

		routineDef.setRoutineType(routine.getRoutineType());

		defSchemaObjectName rtnSpecificName = new defSchemaObjectName();

		schemaToken = new parseToken();
		// The specific name may live in a different schema from the routine name, so it is looked
		// up by its own schema id.
		schemaToken.setStringValue(syscatStatic.getSchemaName(
			routine.getSpecificSchemaId()));
		rtnSpecificName.setSchemaName(schemaToken);

		rtnToken = new parseToken();
		rtnToken.setStringValue(routine.getSpecificName());
		rtnSpecificName.setObjectName(rtnToken);

		routineDef.setSpecificRoutineName(rtnSpecificName);

		rtnToken = new parseToken();
		rtnToken.setStringValue(routine.getExternalName());
		routineDef.setExternalName(rtnToken);

		routineDef.setParameterStyle(routine.getParameterStyle());

		// We can move over the parameter list directly
		while (parametersList.hasMoreElements())
		{
			// the parameter list from the collxnVectors passed in
			// will contain syscatParameter, we need to reconstruct the
			// parameters in defParameter for return.
			routineDef.setParameterList(convertParameter(
							(syscatParameters)parametersList.nextElement()));
		}

		// Set up the returns and casts lists from the catalog

		collxnIEnumerator returnsList =
			syscatStatic.getParametersReturns(routine.getSchemaId(),
										routine.getRoutineId());

		collxnIEnumerator castsList =
			syscatStatic.getParametersCasts(routine.getSchemaId(),
										routine.getRoutineId());

		while (returnsList.hasMoreElements())
		{
			routineDef.setReturnsList(convertParameter(
							(syscatParameters)returnsList.nextElement()));
		}

		while (castsList.hasMoreElements())
		{
			routineDef.setCastsList(convertParameter(
							(syscatParameters)castsList.nextElement()));
		}

		return routineDef;
	}

	/**
	 * Compare the parameters of two routine's parameter list
	 * @param unlabeledParams The list of parameters we want
	 * @param matchingRoutineParams The list of the candidate routine parameters
	 * @return true if the two lists match, false if they do not
	 * @throws dbexcpException
	 */
	private boolean parametersMatch(
				collxnIEnumerator unlabeledParams,
				collxnIEnumerator matchingRoutineParams)
		throws dbexcpException
	{
		boolean matched = true;

		defParameter rParam1 = null;
		syscatParameters rParam2 = null;

		// Stops at the first incompatible pair; callers must check the counts are equal first,
		// since extra elements on either side are not compared.
		while (unlabeledParams.hasMoreElements() &&
				matchingRoutineParams.hasMoreElements() &&
				matched)
		{
			int type1 = -1;

			rParam1 = (defParameter)unlabeledParams.nextElement();
			rParam2 = (syscatParameters)matchingRoutineParams.nextElement();

			type1 =
			   rParam1.getParameterDataType().getType();

			int type2 = rParam2.getParameterCode();

			matched = isRoutineTypeCompatible(type1, type2);
		}
		// Two empty lists match.
		return matched;
	}
}
