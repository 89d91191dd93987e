/*
 * Records a new routine in the system catalog. The routine definition, its body statements and its
 * return type are filled in through the getters and setters before execute() runs. execute() first
 * rejects a specific name already used by a routine of the same schema and name. It then checks
 * permission on the location in the external name and inserts one syscatRoutines row. Finally it
 * inserts one syscatParameters row for each parameter, return and cast entry. The routine row must
 * be inserted first, because each parameter row copies its schema id and routine id.
 */
package com.taldevex.croutine;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defParameter;
import com.taldevex.def.defRoutine;
import com.taldevex.def.defSQLBodyStatement;
import com.taldevex.dt.dtDateTime;
import com.taldevex.session.sessionManager;
import com.taldevex.sp.spPermission;
import com.taldevex.syscat.syscatHeaderPageStatic;
import com.taldevex.syscat.syscatParameters;
import com.taldevex.syscat.syscatRoutines;
import com.taldevex.syscat.syscatStatic;

import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class croutineCommand extends commandDDL {
	
	/**
	 * Definition shared with callers through getRoutine(), which mutate it in place; execute reads
	 * every catalog value from it.
	 */
	private defRoutine routine;

	/**
	 * Body statements in the order setRoutineBody was called; getRoutineBodyText and execute
	 * enumerate them in that order.
	 */
	private collxnVector routineBody;
	
	private int returnType;

	public croutineCommand() throws dbexcpException {
		super();
		
		// initialize a new routine
		routine = new defRoutine();
		
		routineBody = new collxnVector();
		
		// Stays -1 until setReturnType is called, and is written to the catalog row unchanged
		// either way.
		returnType = -1;
	}

	public void execute() throws dbexcpException {
		// The routine schema name must already be set here; croutineDefiner.define fills an
		// unqualified name with the current schema.
		int schemaId = syscatStatic.getSchemaId(routine.getRoutineSchemaName().getStringValue());

		String routineName = routine.getRoutineName().getStringValue();

		// check if the specific name already exists in schema		
		if (specificNameExists(schemaId, routineName, routine.getSpecificName().getStringValue())) {
			// The path is built only for the error message; each element is followed by "; ", so a
			// path of A then B gives "A; B; ".
			collxnIEnumerator pathIenumerator = currentSessionManager().getCurrentSession().getCurrentPath().elements();
			
			// get the path, semicolon delimited
			String path = new String();
			
			while (pathIenumerator.hasMoreElements()) {
				path += (String)pathIenumerator.nextElement() + "; ";
			}

			Object param[] = new Object[2];
			
			param[0] = routineName;
			param[1] = path;
				
			throw new dbexcpException(15026, param);
		}

		// check the permission for the location named by the external name
		try {		
			// doPrivileged stops the permission check at this frame, so callers further up the
			// stack need not hold the permission. An AccessControlException raised by
			// checkPermission passes out of doPrivileged and is caught below.
			AccessController.doPrivileged(new PrivilegedAction() {
			
				public Object run() {
					checkExternalNamePermission();
					
					return null;
				}
			});
		}
		catch (AccessControlException ace) {
			String[] param = new String[2];
			param[0] = routineName;
			param[1] = ace.toString();
	
			// Turns the security failure into error 25037, carrying the routine name and the
			// exception text.
			throw new dbexcpException(25037, param);
		}
		
		syscatRoutines syscatRow = new syscatRoutines();

		syscatRow.putSchemaId(schemaId);
		syscatRow.putRoutineName(routineName);
		// Takes a fresh catalog id before the insert; insertParameterRows later reads it back from
		// this row to key the parameter rows.
		syscatRow.putRoutineId(syscatHeaderPageStatic.incrementNextSystemCatalogId());
		syscatRow.putRoutineType(routine.getRoutineType());
		syscatRow.putLanguage(routine.getLanguage());
		syscatRow.putSpecificSchemaId(syscatStatic.getSchemaId(routine.getSpecificSchemaName().getStringValue()));
		syscatRow.putSpecificName(routine.getSpecificName().getStringValue());
		// The boolean is stored as a byte, 1 for deterministic and 0 otherwise;
		// getRoutineRowValues maps 0 back to "FALSE".
		syscatRow.putIsDeterministic(routine.isDeterministic() ? (byte)1 : (byte)0);
		syscatRow.putDataAccess(routine.getDataAccess());
		syscatRow.putExternalName(routine.getExternalName().getStringValue());
		syscatRow.putParameterStyle(routine.getParameterStyle());
		syscatRow.putReturnType(getReturnType());
		
		// get the routine creation time-stamp
		// at this point the success of the command is not guaranteed
		dtDateTime ts = new dtDateTime();

		// The timestamp is taken before the insert, so it marks the attempt rather than a
		// confirmed creation.
		syscatRow.putRoutineCreation(ts.getCurrentTimestamp());
		
		if (routine.isReentrant()) {
			syscatRow.putReentrant((byte)1);
		}
		else {
			syscatRow.putReentrant((byte)0);
		}

		// insert a new row into syscatRoutines
		if (syscatRow.insertRow()) {
			// ignore
		}
		else {
			// the insert failed - generate exception
			collxnIEnumerator pathIenumerator = currentSessionManager().getCurrentSession().getCurrentPath().elements();
			
			// get the path, comma delimited
			String path = new String();
			
			// This path uses a separator only between elements, so A then B gives "A, B", unlike
			// the "; " format of getPathText.
			while (pathIenumerator.hasMoreElements()) {
				if (!path.equals("")) {
					path += ", ";
				}
		
				path += (String)pathIenumerator.nextElement();
			}
 
			Object param[] = new Object[2];
			
			// Reports the qualified name, e.g. schema S and routine F give "S.F".
			param[0] = routine.getRoutineSchemaName().getStringValue() + "." + routine.getRoutineName().getStringValue();
			param[1] = path;
				
			throw new dbexcpException(15026, param);
		}
		
		// insert parameters, if any
		insertParameters(syscatRow);
		
		// insert return values, if any
		insertReturns(syscatRow);
		
		// insert casts, if any
		insertCasts(syscatRow);
		
		// hand over the body statements (not persisted yet)
		writeBodyStatements(routineBody.elements());
	}

	/**
	 * @return The command id.
	 */
	public int getCommandId() {
		return 11;
	}

	/**
	 * @return The routine defined by this command.
	 */
	public defRoutine getRoutine() {
		return routine;
	}
	
	/**
	 * @return The routine body string.
	 */
	public String getRoutineBodyText() throws dbexcpException {
		// Each statement text is followed by "; ", so an empty body yields "" and two statements X
		// and Y yield "X; Y; ".
		collxnIEnumerator Ienumerator = routineBody.elements();
		
		String string = new String();

		while (Ienumerator.hasMoreElements()) {
			defSQLBodyStatement stmt = (defSQLBodyStatement)Ienumerator.nextElement();
			
			string += stmt.getStatementText() + "; ";
		}

		return string;
	}

	/**
	 * @return An int representing the function return type or datatype.
	 */
	public int getReturnType() {
		return returnType;
	}
	
	/**
	 * Method setRoutineBody adds a defSQLBodyStatement to the routine body.
	 *
	 */
	public void setRoutineBody(defSQLBodyStatement bodyStatement) {
		// Appends rather than replaces, so repeated calls build the body in call order.
		routineBody.addElement(bodyStatement);
	}
	
	/**
	 * Method setReturnType
	 *
	 * @param rt The return representation parsed from the RETURNS clause.
	 */
	public void setReturnType(int rt) {
		returnType = rt;
	}
	
	// private methods

	private void writeBodyStatements(collxnIEnumerator iEnumerator) throws dbexcpException {
		// body statements are not persisted yet
	}
	
	private void insertCasts(syscatRoutines syscatRow) throws dbexcpException {
		// Casts share the parameter insertion path; execute inserts parameters, then returns, then
		// casts.
		insertParameterRows(syscatRow, routine.getCastsList());
	}
	
	private void insertParameters(syscatRoutines syscatRow) throws dbexcpException {
		insertParameterRows(syscatRow, routine.getParameterList());	
	}
	
	private void insertReturns(syscatRoutines syscatRow) throws dbexcpException {
		insertParameterRows(syscatRow, routine.getReturnsList());	
	}
	
	/**
	 * Each defParameter becomes one row keyed by the routine row's schema id and routine id. An
	 * empty enumerator inserts nothing. The first failed insert throws error 15026 with the
	 * qualified routine name and the path, and the remaining entries are not inserted.
	 */
	private void insertParameterRows(syscatRoutines routineRow, collxnIEnumerator iEnumerator) throws dbexcpException {
		while (iEnumerator.hasMoreElements()) {
			defParameter parameter = (defParameter)iEnumerator.nextElement();
			
			syscatParameters syscatRow = new syscatParameters();
	
			syscatRow.putSchemaId(routineRow.getSchemaId());
			syscatRow.putRoutineId(routineRow.getRoutineId());
			syscatRow.putParameterName(parameter.getParameterName().getStringValue());
			syscatRow.putParameterType(parameter.getParameterType());
			syscatRow.putOrdinalPosition(parameter.getOrdinalPosition());
			syscatRow.putParameterMode(parameter.getParameterMode());
			// Type code, length and scale all come from the parameter's data type, stored in three
			// separate columns.
			syscatRow.putParameterCode(parameter.getParameterDataType().getType());
			syscatRow.putParameterLength(parameter.getParameterDataType().getLength());
			syscatRow.putParameterScale(parameter.getParameterDataType().getScale());

			if (!syscatRow.insertRow()) {
				Object param[] = new Object[2];
				param[0] = routine.getRoutineSchemaName().getStringValue() + "." + routine.getRoutineName().getStringValue();
				param[1] = getPathText();
				throw new dbexcpException(15026, param);
			}
		}
	}
	
	/**
	 * Runs only when a security manager is installed; with none, no check is made.
	 */
	private void checkExternalNamePermission() {
		SecurityManager sm = System.getSecurityManager();
		
		if (sm != null) {
			// the part before "::" names the location to check
			String externalName = routine.getExternalName().getStringValue();

			// The external name must contain "::", since indexOf returns -1 otherwise and
			// substring then throws StringIndexOutOfBoundsException, which the catch in execute
			// does not convert. For "lib/a.jar::C.m" the checked location is "lib/a.jar".
			String jarPath = externalName.substring(0, externalName.indexOf("::"));
			spPermission filePermission = new spPermission(jarPath);
			sm.checkPermission(filePermission);
		}
	}
	
	/**
	 * Produces the same "; "-terminated format as the first path in execute.
	 */
	private String getPathText() throws dbexcpException {
		// get the path, semicolon delimited
		collxnIEnumerator pathIenumerator = currentSessionManager().getCurrentSession().getCurrentPath().elements();
		
		// init the path string
		String path = new String();
		
		while (pathIenumerator.hasMoreElements()) {
			path += (String)pathIenumerator.nextElement() + "; ";
		}
		
		return path;
	}
	
	/**
	 * Lists the row's columns as strings in a fixed order, with numbers converted by
	 * Integer.toString.
	 */
	private collxnIEnumerator getParameterRowValues(syscatParameters parameterRow) throws dbexcpException {
		collxnVector vector = new collxnVector();
		
		vector.addElement(Integer.toString(parameterRow.getSchemaId()));
		vector.addElement(Integer.toString(parameterRow.getRoutineId()));
		vector.addElement(parameterRow.getParameterName());
		vector.addElement(Integer.toString(parameterRow.getParameterType()));
		vector.addElement(Integer.toString(parameterRow.getOrdinalPosition()));
		vector.addElement(Integer.toString(parameterRow.getParameterMode()));
		vector.addElement(Integer.toString(parameterRow.getParameterCode()));
		vector.addElement(Integer.toString(parameterRow.getParameterLength()));
		vector.addElement(Integer.toString(parameterRow.getParameterScale()));
		
		return vector.elements();
	}
	
	/**
	 * Lists the routine row's columns as strings in a fixed order, the creation timestamp last
	 * through its toString.
	 */
	private collxnIEnumerator getRoutineRowValues(syscatRoutines routineRow) throws dbexcpException {
		collxnVector vector = new collxnVector();

		vector.addElement(Integer.toString(routineRow.getSchemaId()));
		vector.addElement(routineRow.getRoutineName());
		vector.addElement(Integer.toString(routineRow.getRoutineId()));
		vector.addElement(Integer.toString(routineRow.getRoutineType()));
		vector.addElement(Integer.toString(routineRow.getLanguage()));
		vector.addElement(Integer.toString(routineRow.getSpecificSchemaId()));
		vector.addElement(routineRow.getSpecificName());
		// Any nonzero byte counts as deterministic.
		vector.addElement(routineRow.getIsDeterministic() == 0 ? "FALSE" : "TRUE");
		vector.addElement(Integer.toString(routineRow.getDataAccess()));
		vector.addElement(Integer.toString(routineRow.getExternalSchemaId()));
		vector.addElement(routineRow.getExternalName());
		vector.addElement(Integer.toString(routineRow.getParameterStyle()));
		vector.addElement(Integer.toString(routineRow.getReturnType()));
		vector.addElement(routineRow.getRoutineCreation().toString());

		return vector.elements();
	}
	
	private sessionManager currentSessionManager() {
		// Looked up on every call rather than cached, so it always reflects the manager that
		// getSessionManager returns at that moment.
		return sessionManager.getSessionManager();
	}
	
	private boolean specificNameExists(int schemaId, String routineName, String specificName) throws dbexcpException {
		syscatRoutines routineRow = new syscatRoutines();
		
		routineRow.putSchemaId(schemaId);
		routineRow.putRoutineName(routineName);
		
		// Fetches the catalog rows that match the schema id and routine name set above.
		collxnVector returnedRows = routineRow.selectRowArray(2);
		
		if (returnedRows.size() != 0) {
			for (int i = 0; i < returnedRows.size(); i ++) {
				// The comparison ignores case, so a new specific name "FN_1" collides with a
				// stored "fn_1".
				if (specificName.equalsIgnoreCase(
					((syscatRoutines)returnedRows.elementAt(i)).getSpecificName())) {
					return true;
				}
			}
		}
		
		// Also reached when no rows match, so a schema and routine name pair with no catalog rows
		// never counts as a duplicate.
		return false;
	}
}
