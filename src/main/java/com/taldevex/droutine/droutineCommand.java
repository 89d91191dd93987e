/*
 * Drops a routine from the system catalog. execute resolves the schema id and routine id from the
 * routine's reference definition, removes dependent triggers, privileges and parameter rows, and
 * only then deletes the routine row itself. dropBehavior, true unless set otherwise, chooses
 * between cascading these removals and refusing. When refusing, an existing trigger or privilege
 * raises an exception before anything has been deleted.
 */
package com.taldevex.droutine;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defRoutine;
import com.taldevex.dtrigger.dtriggerCommand;
import com.taldevex.exp.expRoutine;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatParameters;
import com.taldevex.syscat.syscatRoutinePrivileges;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTriggers;

public class droutineCommand extends commandDDL {
	private expRoutine routine;
	private boolean dropBehavior;

	public droutineCommand() throws dbexcpException {
		routine = new expRoutine();
		dropBehavior = true;
	}

	public void execute() throws dbexcpException {
		defRoutine definition = routine.getRefRoutine().getRoutine();
		int i = syscatStatic.getSchemaId(definition.getRoutineSchemaName()
				.getStringValue());
		int j = definition.getRoutineId();
		// Triggers are checked first, so with dropBehavior false a trigger raises 15094 even when
		// privileges also exist.
		dropTriggers(i, j);
		deletePrivileges(i, j, dropBehavior);
		deleteParameters(i, j);
		syscatStatic.getRoutine(i, definition
				.getRoutineName().getStringValue()).deleteRow();
	}

	public int getCommandId() {
		return 19;
	}

	public boolean getDropBehavior() {
		return dropBehavior;
	}

	public expRoutine getRoutine() {
		return routine;
	}

	public void setDropBehavior(boolean flag) {
		dropBehavior = flag;
	}

	public void setRoutine(expRoutine routine) {
		this.routine = routine;
	}

	private void deleteParameters(int i, int j) throws dbexcpException {
		collxnIEnumerator parameters = syscatStatic.getParametersAll(i,
				j);
		syscatParameters parameter = null;
		// The loop update deletes the row the body has just fetched, so each parameter row is read
		// and then deleted; an empty enumeration deletes nothing.
		for (; parameters.hasMoreElements(); parameter
				.deleteRow())
			parameter = (syscatParameters) parameters
					.nextElement();

	}

	private void dropTriggers(int i, int j) throws dbexcpException {
		// Triggers are looked up by routine id only; schema id i is used just for the error
		// message.
		collxnIEnumerator triggers = syscatStatic.getTriggersByRoutineId(j);
		if (triggers.hasMoreElements() && !dropBehavior) {
			Object aobj[] = { syscatStatic.getRoutineName(i, j) };
			
			throw new dbexcpException(15094, aobj);
		}
		dtriggerCommand dropTrigger = new dtriggerCommand();
		syscatTriggers trigger = null;
		for (; triggers.hasMoreElements(); dropTrigger.execute(
				trigger.getTableId(), trigger.getTriggerId())){
			trigger = (syscatTriggers) triggers.nextElement();
		}

	}

	private void deletePrivileges(int i, int j, boolean flag)
			throws dbexcpException {
		syscatRoutinePrivileges privileges = new syscatRoutinePrivileges();
		privileges.putSchemaId(i);
		privileges.putRoutineId(j);
		// When flag is false, any matching privilege row raises 15084; otherwise all matching rows
		// are removed.
		if (privileges.selectRowArray(2).size() > 0) {
			if (!flag)
				throw new dbexcpException(15084);
			privileges.deleteSuperRows(2);
		}
	}

	private String getCurrentPathString() throws dbexcpException {
		getSessionManager();
		collxnIEnumerator path = sessionManager
				.getCurrentSession().getCurrentPath().elements();
		String s = new String();
		// Each entry is followed by "; ", so entries A and B give "A; B; " and an empty path gives
		// an empty string.
		for (; path.hasMoreElements(); s = s
				+ (String) path.nextElement() + "; ")
			;
		return s;
	}

	private sessionManager getSessionManager() {
		return sessionManager.getSessionManager();
	}
}
