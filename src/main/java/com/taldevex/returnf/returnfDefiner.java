package com.taldevex.returnf;

import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;
import com.taldevex.def.defRoutine;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expRoutine;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatStatic;

/** 
 * Class that serves as a base class for the additional processing performed at
 * define time for return statements.
 *
 *
 */

public class returnfDefiner extends defBase {

    /**
    * Take the statement in command from the compiler context and define
    * it.
    */
    public void define(compileContext compileContext)
            throws dbexcpException {
        super.define(compileContext);
        // the result of the statement is described by the returns of the routine
        new returnfItemDescriptor().buildReturnfItemDescriptor(compileContext);

    } // end define

    /** 
    * Check that the current user has the required privileges to run
    * the statement.    
    */
    protected void defineCheckPrivileges(compileContext compileContext)
            throws dbexcpException {
        // The command is cast without a check, so this definer only fits a compile context that
        // holds a returnfCommand.
        expInterface expression = ((returnfCommand) compileContext.getCommand()).getExpression();

        if (expression instanceof expRoutine) {
            defRoutine routine = ((expRoutine) expression).getRefRoutine().getRoutine();

            session session;
            // The returned manager is dropped, and the current session is read through the static
            // accessor.
            getSessionManager();
            session = sessionManager.getCurrentSession();

            int userId = session.getUserId();
            int currentRoleId = session.getCurrentRoleId();

            // A DBA may run any routine
            if (syscatStatic.checkForDBA(userId, currentRoleId)) {
                return;
            }

            // Check if user is owner of the user schema        
            String routineSchemaName = routine.getRoutineSchemaName().getStringValue();
            boolean schemaOwner = syscatStatic.checkIfSchemaOwner(routineSchemaName,
                    userId, currentRoleId, false);

            if (schemaOwner) {
                return;
            }

            // This is the only check that can fail here, and it asks for the "E" privilege on the
            // routine for the user or their current role.
            int routineSchemaId = syscatStatic.getSchemaId(routineSchemaName);
            //Check routine privileges
            syscatStatic.checkForRoutinePriv(routineSchemaId,
                    routine.getRoutineId(), "E", userId, currentRoleId, false, true);
        }
    } // end defineCheckPrivileges

    /**
    * Defines the SQL routines referenced by the expression of the
    * return statement.
    *
    */
    protected void defineSQLRoutines(compileContext compileContext)
            throws dbexcpException {
        expInterface expression = ((returnfCommand) compileContext.getCommand()).getExpression();
        // Routine definition is done only when the expression is a routine call, and it goes
        // through the same list-based helper used for several expressions.
        if (expression instanceof expRoutine) {
            collxnVector expressions = new collxnVector();
            expressions.addElement(expression);
            defineSQLRoutinesForExpressions(expressions.elements());
        }

    } // end defineSQLRoutines
}
