package com.taldevex.croutine;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;
import com.taldevex.def.defRoutine;
import com.taldevex.def.defRoutineDefiner;
import com.taldevex.def.defSQLBodyStatement;
import com.taldevex.exp.expRoutine;
import com.taldevex.syscat.syscatStatic;

/**
 * Compile-time definer for this command. It checks the create privilege on the routine's schema
 * and name, and it checks the routines that the body statements call.
 */
public class croutineDefiner extends defBase {

	public void define(compileContext context) throws dbexcpException {
		// an unqualified routine or specific name belongs to the current schema
		defRoutine routine = ((croutineCommand)context.getCommand()).getRoutine();
		String current = getSessionManager().getCurrentSession().getCurrentSchemaName();
		if (routine.getRoutineSchemaName().getStringValue() == null) {
			routine.getRoutineSchemaName().setStringValue(current);
		}
		if (routine.getSpecificSchemaName().getStringValue() == null) {
			routine.getSpecificSchemaName().setStringValue(current);
		}

		// define the base command
		super.define(context);
	}

	/**
	 * @see defBase.defineCheckPrivileges
	 */
	protected void defineCheckPrivileges(compileContext context) throws dbexcpException {
		croutineCommand command = (croutineCommand)context.getCommand();
		syscatStatic.checkForCreateOrDropPriv(command.getRoutine().getRoutineSchemaName().getStringValue(), command.getRoutine().getRoutineName().getStringValue(), true);
	}

	/**
	 * @see defBase.defineColumns
	 */
	protected void defineColumns(compileContext context) throws dbexcpException {
	}

	/**
	 * @see defBase.defineSQLRoutines
	 */
	protected void defineSQLRoutines(compileContext context) throws dbexcpException {
		// get the routines within the body, create a routine definer and define the routines, throwing an
		// exception if one of them is defined
		croutineCommand command = (croutineCommand)context.getCommand();
		// Every routine signature referenced by every body statement is checked. An empty body
		// passes.
		collxnIEnumerator iEnumerator = command.getRoutine().getRoutineBody().elements();
		
		while (iEnumerator.hasMoreElements()) {
			defSQLBodyStatement stmt = (defSQLBodyStatement)iEnumerator.nextElement();
			collxnIEnumerator iEnum = stmt.getRoutines().elements();
			
			while (iEnum.hasMoreElements()) {
				expRoutine routine = (expRoutine)iEnum.nextElement();
				
				// call routine definer once for each signature, to be defined
				if (new defRoutineDefiner().defineRoutine(routine.getSignature()) != null) {
					Object param[] = new Object[2];
						
					param[0] = routine.getSignature().getRoutineName();
					param[1] = getPath();
					
					throw new dbexcpException(15026, param);
				}
			}
		}
	}
	
	/**
	 * Each entry is followed by "; ", so A and B give "A; B; ", and an empty path gives "".
	 */
	protected String getPath() throws dbexcpException {
		// get the path, semicolon delimited
		collxnIEnumerator pathIenumerator = getSessionManager().getCurrentSession().getCurrentPath().elements();
		
		// init the path string
		String path = new String();
		
		while (pathIenumerator.hasMoreElements()) {
			path += (String)pathIenumerator.nextElement() + "; ";
		}

		return path;
	}
}
