/*
 * Parses the routine drop statement into a droutineCommand. It registers the command, then handles
 * the unwind part, then the routine reference, and finally the drop behaviour flag, in that order.
 * The routine is named by a schema-qualified name, and a list of argument data types is parsed
 * only when a left parenthesis follows the name.
 */
package com.taldevex.droutine;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.exp.expRoutine;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseDDL;

public class droutineParser extends parseDDL {
	public droutineParser() {
	}

	public void parseCommand() throws dbexcpException {
		droutineCommand command = new droutineCommand();
		setCommand(command);
		parseUnwind();
		parseRoutine(command);
		boolean flag = parseDropBehavior();
		command.setDropBehavior(flag);
	}

	private void parseRoutine(droutineCommand command)
			throws dbexcpException {
		boolean flag = false;
		// When term 182 is present, the routine is added below with kind 166 and an empty
		// parameter list, whatever kind parseRoutineKeyword returns.
		if (parseOptionalTerm(182))
			flag = true;
		int i = parseRoutineKeyword();
		expRoutine routine = new expRoutine();
		if (flag) {
			defSchemaObjectName name = parseSchemaObjectName();
			routine.addRoutine(name.getSchemaName(),
					name.getObjectName(),
					name.getObjectName(), 166,
					new collxnVector());
		} else {
			defSchemaObjectName name = parseSchemaObjectName();
			// without a list of parameter types the name is looked up as the specific name,
			// which is the routine name unless CREATE gave another
			if (parsePeekToken().getType() != parseConstants.OP_LEFT_PAREN) {
				routine.addRoutine(name.getSchemaName(),
						name.getObjectName(),
						name.getObjectName(), i,
						new collxnVector());
				command.setRoutine(routine);
				return;
			}
			collxnVector parameters = parseSQLArgumentsDataTypes(routine);
			routine.addRoutine(name.getSchemaName(),
					name.getObjectName(), i, parameters);
		}
		command.setRoutine(routine);
	}

	private int parseRoutineKeyword() throws dbexcpException {
		// Tries 86, then 150, and otherwise requires 166, returning the term that matched as the
		// routine kind.
		if (parseOptionalTerm(86))
			return 86;
		if (parseOptionalTerm(150))
			return 150;
		parseMandatoryTerm(166);
		return 166;
	}
}
