package com.taldevex.call;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expRoutine;
import com.taldevex.parse.parseDMLDQL;

/**
 * The parser for the call statement.
 *
 */

public class callParser extends parseDMLDQL
{

	/**
	 * The purpose of this method is to start parsing the SQL text.
	 * @exception dbexcpException Thrown on error.
	 */
	public void parseCommand() throws dbexcpException
	{
		callCommand cc = new callCommand();
		// The command is registered before parsing, so it is already set when error 10035 is
		// raised.
		setCommand(cc);

		// The whole CALL body must parse as one expression, and that expression must be a routine
		// invocation.
		expInterface exp = parseExpression();

		if (exp instanceof expRoutine)	
		{
			cc.setRoutine((expRoutine)exp);
			cc.getRoutine().getSignature().setRoutineType(166);
		}
		else
			error(10035);
	}
}
