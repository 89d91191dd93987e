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

	/**
	 * Dependents go first: triggers, then privileges and parameters, and the routine row last, so
	 * a refusal in an earlier step leaves the routine row in place.
	 */
	public void execute() throws dbexcpException {
		defRoutine defroutine = routine.getRefRoutine().getRoutine();
		int i = syscatStatic.getSchemaId(defroutine.getRoutineSchemaName()
				.getStringValue());
		int j = defroutine.getRoutineId();
		dropTriggers(i, j);
		deletePrivileges(i, j, dropBehavior);
		deleteParameters(i, j);
		syscatStatic.getRoutine(i, defroutine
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

	public void setRoutine(expRoutine exproutine) {
		routine = exproutine;
	}

	/**
	 * The row is deleted in the loop update, after each nextElement assignment; an empty
	 * enumeration deletes nothing.
	 */
	private void deleteParameters(int i, int j) throws dbexcpException {
		collxnIEnumerator collxnienumerator = syscatStatic.getParametersAll(i,
				j);
		syscatParameters syscatparameters = null;
		for (; collxnienumerator.hasMoreElements(); syscatparameters
				.deleteRow())
			syscatparameters = (syscatParameters) collxnienumerator
					.nextElement();

	}

	/**
	 * With restrict behaviour (dropBehavior false) any trigger on the routine raises 15094 and
	 * nothing is dropped; otherwise each trigger is dropped.
	 */
	private void dropTriggers(int i, int j) throws dbexcpException {
		collxnIEnumerator collxnienumerator = syscatStatic.getTriggersByRoutineId(j);
		if (collxnienumerator.hasMoreElements() && !dropBehavior) {
			Object aobj[] = { syscatStatic.getRoutineName(i, j) };
			
			throw new dbexcpException(15094, aobj);
		}
		dtriggerCommand dtriggercommand = new dtriggerCommand();
		syscatTriggers syscattriggers = null;
		for (; collxnienumerator.hasMoreElements(); dtriggercommand.execute(
				syscattriggers.getTableId(), syscattriggers.getTriggerId())){
			syscattriggers = (syscatTriggers) collxnienumerator.nextElement();
		}

	}

	/**
	 * Code 2 selects rows by schema and routine id; existing privileges raise 15084 under
	 * restrict, otherwise they are all deleted.
	 */
	private void deletePrivileges(int i, int j, boolean flag)
			throws dbexcpException {
		syscatRoutinePrivileges syscatroutineprivileges = new syscatRoutinePrivileges();
		syscatroutineprivileges.putSchemaId(i);
		syscatroutineprivileges.putRoutineId(j);
		if (syscatroutineprivileges.selectRowArray(2).size() > 0) {
			if (!flag)
				throw new dbexcpException(15084);
			syscatroutineprivileges.deleteSuperRows(2);
		}
	}

	private String getCurrentPathString() throws dbexcpException {
		getSessionManager();
		collxnIEnumerator collxnienumerator = sessionManager
				.getCurrentSession().getCurrentPath().elements();
		String s = new String();
		for (; collxnienumerator.hasMoreElements(); s = s
				+ (String) (String) collxnienumerator.nextElement() + "; ")
			;
		return s;
	}

	private sessionManager getSessionManager() {
		return sessionManager.getSessionManager();
	}
}
