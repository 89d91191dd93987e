package com.taldevex.croutine;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defParameter;
import com.taldevex.def.defRoutine;
import com.taldevex.def.defSQLBodyStatement;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseToken;

/**
 * This class is the parser for CREATE FUNCTION, CREATE PROCEDURE.
 *
 */
public class croutineParser extends parseDDL {

	/**
	 * @see parse.parseDDL.parseCommand
	 */
	public void parseCommand() throws dbexcpException {

		// Create a command before parsing anything
		croutineCommand command = new croutineCommand();
		// The command is registered before any clause is parsed, and the header and clause parsers
		// below fill this same instance.
		setCommand(command);
		
		parseUnwind();		
		
		parseRoutineHeader(command);
		
		// The clauses are read in a fixed order: language, specific name, deterministic, data
		// access, term 75, then the external name with its trailing options.
		defRoutine routine = command.getRoutine();

		// is the language clause present
		routine.setLanguage(parseLanguage());
		
		// is the specific name clause present
		if (parseOptionalTerm(182)) {
			routine.setSpecificRoutineName(parseDDLSchemaObjectName());
		}
		
		// is the deterministic clause present
		routine.setDeterministic(parseDeterministic());
		
		// is the data access clause present
		routine.setDataAccess(parseDataAccess());
		
		parseMandatoryTerm(75);
		
		// parse the external name string
		parseExternalName(command);
		
        // Check the language setting
        validateLanguage(command);
	}
	
    private void validateLanguage(croutineCommand command) throws dbexcpException {
		defRoutine routine = command.getRoutine();
		// Language 246 requires an external name, and language 237 must not have one.
		if (routine.getLanguage() == 246 && routine.getExternalName().getStringValue() == null) {
			throw new dbexcpException(15053);
		}
		if (routine.getLanguage() == 237 && routine.getExternalName().getStringValue() != null) {
			throw new dbexcpException(15059);
		}
    }

	/**
	 * Term 242 alone gives true. Term 126 must be followed by 242 and gives false. An absent
	 * clause also gives false.
	 */
	private boolean parseDeterministic() throws dbexcpException {
		if (parseOptionalTerm(242)) {
			return true;
		}

		if (parseOptionalTerm(126)) {
			parseMandatoryTerm(242);
		
			return false;
		}
		
		// this clause is optional so it's OK to return false here
		return false;
	}
	
	private void parseExternalName(croutineCommand command) throws dbexcpException {
		// if the external name clause is present, the quoted name follows it
		parseToken extName = new parseToken();
		
		String externalName = new String("");

		if (parseOptionalTerm(231)) {		
			// save the starting position of the identifier at the source
			int startPos = parseGetCurrentPosition();
			
			// parse the identifier
			parseIdentifier();
			
			externalName = parseGetConsumedString(startPos);
			
			// strip the enclosing quotes
			externalName = externalName.substring(1, externalName.length() - 1);
		}
		else {
			// derive the external name from the routine name
			externalName = command.getRoutine().getRoutineName().getStringValue();
		}
			
		extName.setStringValue(externalName);
		extName.setLiteralFlag(true);
		
		command.getRoutine().setExternalName(extName);
		
		// parse the optional parameter style clause
		if (parseOptionalTerm(232)) {
			parseMandatoryTerm(233);
			parseMandatoryTerm(237);
			
			command.getRoutine().setParameterStyle(237);
		}
		else {
			command.getRoutine().setParameterStyle(237);
		}

		// parse the optional RE-ENTRANT clause
		if (parseOptionalTerm(300)) {
			command.getRoutine().setReentrant(true);
		}
		else {
			// look for non re-entrant
			parseOptionalTerm(301);
			
			// default to non re-entrant
			command.getRoutine().setReentrant(false);
		}
	}
	
	/**
	 * Term 247 must be followed by 246 or 237. Without the clause the language is 237.
	 */
	private int parseLanguage() throws dbexcpException {
		if (parseOptionalTerm(247)) {
			if (parseOptionalTerm(246)) {
				return 246;
			}			
			
			parseMandatoryTerm(237);
			
			return 237;
		}
		
		// the language clause is optional; fall back to the default language
		return 237;
	}
	
	/**
	 * Type 232 reads a mode, while types 234 and 26 get mode 236. Any other type leaves the type,
	 * mode and name unset and adds the parameter to no list.
	 */
	private void parseParameter(int parameterType, int ordinal, croutineCommand command) throws dbexcpException {
		defParameter param = new defParameter();

		if (parameterType == 232) {
			param.setParameterType(parameterType);
			param.setParameterMode(parseParameterMode(command));
		}
		else {
			if (parameterType == 234) {
				param.setParameterType(parameterType);
				param.setParameterMode(236);
			}
			else {
				if (parameterType == 26) {
					param.setParameterType(parameterType);
					param.setParameterMode(236);
				}
			}
		}

		param.setOrdinalPosition(ordinal);

		// Only type 232 may carry a name. Unnamed entries get a generated name from their kind and
		// ordinal, for example PARAMETER_2, RETURN_1 or CAST_1.
		if (parameterType == 232 && (parseNextToken().getIdentifierFlag())) {
			param.setParameterName(parseCurrentToken());
		}
		else {
			if (parameterType == 232) {
				parseUnwind();
			}

			parseToken nameToken = new parseToken();
			
			if (parameterType == 232) {
				nameToken.setStringValue("PARAMETER_" + ordinal);
			}
			else {
				if (parameterType == 234) {
					nameToken.setStringValue("RETURN_" + ordinal);
				}
				else {
					if (parameterType == 26) {
						nameToken.setStringValue("CAST_" + ordinal);
					}
				}
			}

			param.setParameterName(nameToken);
		}
			
		param.setParameterDataType(parseDataType());
			
		if (parameterType == 232) {
			command.getRoutine().setParameterList(param);
		}
		else {
			if (parameterType == 234) {
				command.getRoutine().setReturnsList(param);
			}
			else {
				if (parameterType == 26) {
					command.getRoutine().setCastsList(param);
				}
			}
		}
	}
	
	/**
	 * Without opening term 514, exactly one entry with ordinal 1 is parsed. Inside the list, 505
	 * separators are skipped without using an ordinal, so "(a, b)" gives ordinals 1 and 2. Term
	 * 526 ends the list.
	 */
	private void parseParameterList(int parameterType, croutineCommand command) throws dbexcpException {
		int ordinal = 1;

		if (!parseOptionalTerm(514)) {
			parseParameter(parameterType, ordinal, command);
		}
		else {
			while (true) {
				if (parseOptionalTerm(526)) {
					parseUnwind();
					
					parseMandatoryTerm(526);
					
					break;
				}

				if (parseOptionalTerm(505)) {
					continue;
				}
				else {
					parseParameter(parameterType, ordinal++, command);
				}
			}
		}
	}
	
	/**
	 * The mode defaults to 96 when none is given. Routine type 86 accepts only 96 and raises 10043
	 * for any other mode.
	 */
	private int parseParameterMode(croutineCommand command) throws dbexcpException {
		int mode = -1;
		
		if (parseOptionalTerm(96)) {
			mode = 96;
		}
		else {
			if (parseOptionalTerm(236)) {
				mode = 236;
			}
			else {
				if (parseOptionalTerm(235)) {
					mode = 235;
				}
				else {
					mode = 96;
				}
			}
		}
		
		if (command.getRoutine().getRoutineType() == 86 && mode != 96) {
			throw new dbexcpException(10043);
		}
		
		return mode;
	}
	
	/**
	 * The return type is 187 if that term follows and 248 otherwise. There is one return entry
	 * with ordinal 1, and an optional cast entry introduced by 26 84.
	 */
	private void parseReturns(croutineCommand command) throws dbexcpException {
		parseMandatoryTerm(234);
		
		// parse the return representation
		if (parseOptionalTerm(187)) {
			command.setReturnType(187);
		}
		else {
			command.setReturnType(248);
		}
		
		// parse the return parameter
		parseParameter(234, 1, command);
		
		// parse the optional cast clause
		if (parseOptionalTerm(26)) {
			parseMandatoryTerm(84);
			parseParameter(26, 1, command);
		}
	}
	
	private void parseRoutineHeader(croutineCommand command) throws dbexcpException {
		command.getRoutine().setRoutineType(parseRoutineType());
		command.getRoutine().setRoutineName(parseDDLSchemaObjectName());
		parseParameterList(232, command);
		
		// Only routine type 86 has a returns clause.
		if (command.getRoutine().getRoutineType() == 86) {
			parseReturns(command);
		}
	}
	
	private int parseRoutineType() throws dbexcpException {
		if (parseOptionalTerm(86)) {
			return 86;
		}
		
		parseMandatoryTerm(150);
		return 150;
	}
	
	private void parseRoutineBody(croutineCommand command) throws dbexcpException {
		parseMandatoryTerm(16);
		parseMandatoryTerm(12);		
		
		// parse the body statements up to the closing term, each followed by a separator
		while (true) {	
			// Each body statement must be followed by 527, and term 69 ends the body.
			if (parseOptionalTerm(69)) {
				parseUnwind();
				
				parseMandatoryTerm(69);
				
				break;
			}
			else {
				command.setRoutineBody(parseBodyStatement(command));
				
				parseMandatoryTerm(527);
			}
		}
	}

	private int parseDataAccess() throws dbexcpException {
		// Terms 125 and 238 must be followed by 237. Terms 239 and 240 must be followed by 237
		// 241. Without the clause the data access is 238.
		if (parseOptionalTerm(125)) {
			parseMandatoryTerm(237);

			return 125;
		}

		if (parseOptionalTerm(238)) {
			parseMandatoryTerm(237);

			return 238;
		}

		if (parseOptionalTerm(239)) {
			parseMandatoryTerm(237);
			parseMandatoryTerm(241);

			return 239;
		}

		if (parseOptionalTerm(240)) {
			parseMandatoryTerm(237);
			parseMandatoryTerm(241);

			return 240;
		}

		// default when no data access clause is given
		return 238;
	}
	
	private defSQLBodyStatement parseBodyStatement(croutineCommand command) throws dbexcpException {
		defSQLBodyStatement stmt = null;
		
		// Each branch calls parseUnwind after matching the leading term and before handing off to
		// its statement parser. The values statement is the fallback and requires term 210.
		if (parseOptionalTerm(23)) {
			parseUnwind();
			
			stmt = parseCallStatement(command.getRoutine());
		}
		else {
			if (parseOptionalTerm(162)) {
				parseUnwind();
				
				stmt = parseReturnStatement(command.getRoutine());
			}
			else {
				if (parseOptionalTerm(176)) {
					parseUnwind();
					
					stmt = parseSetAssignmentStatement(command.getRoutine());
				}
				else {				
					if (parseOptionalTerm(275)) {
						parseUnwind();
						
						stmt = parseSignalStatement();
					}
					else {
						// parse values statement column value
						parseMandatoryTerm(210);
						
						parseUnwind();
						
						stmt = parseValuesStatement(command.getRoutine());
					}
				}
				
			}
		}
		
		return stmt;
	}
}
