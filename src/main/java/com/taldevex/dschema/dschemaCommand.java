package com.taldevex.dschema;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defRoutine;
import com.taldevex.def.defSchemaName;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.droutine.droutineCommand;
import com.taldevex.dtable.dtableCommand;
import com.taldevex.dtrigger.dtriggerCommand;
import com.taldevex.dview.dviewCommand;
import com.taldevex.exp.expRoutine;
import com.taldevex.parse.parseToken;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatRoutines;
import com.taldevex.syscat.syscatSchemata;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTables;
import com.taldevex.syscat.syscatTriggers;
import com.taldevex.syscat.syscatUsers;

import java.util.StringTokenizer;

public class dschemaCommand extends commandDDL {
	private defSchemaName schemaName;
	private boolean dropBehavior;

	public dschemaCommand() {
		schemaName = new defSchemaName();
		dropBehavior = true;
	}

	/**
	 * Order matters: triggers first, then tables and views, then routines.
	 */
	public void dropCascade(int i) throws dbexcpException {
		dropTriggers(i);
		dropTables(i);
		dropRoutines(i);
	}

	/**
	 * After the drop, the schema is removed from the session path and the user's stored default
	 * path; an emptied path falls back to PBPUBLIC then POINTBASE, and the first entry becomes the
	 * session schema.
	 */
	public void execute() throws dbexcpException {
		getSessionManager();
		session session = sessionManager.getCurrentSession();
		String s = session.getUserName();
		syscatSchemata syscatschemata = syscatStatic.getSchema(getSchemaName());
		int j = syscatschemata.getSchemaId();
		dropCascade(j);
		collxnIEnumerator collxnienumerator = session.getCurrentPath()
				.elements();
		collxnVector collxnvector = new collxnVector();
		while (collxnienumerator.hasMoreElements()) {
			String s1 = (String) collxnienumerator.nextElement();
			// Match ignores case, so every spelling of the schema name is removed.
			if (getSchemaName().equalsIgnoreCase(s1))
				continue;
			collxnvector.addElement(s1);
		}

		session.setCurrentPath(collxnvector);
		removeSchemaFromUserPath(s);
		syscatschemata.deleteRow();
		if (collxnvector.size() == 0) {
			collxnvector.addElement("PBPUBLIC");
			collxnvector.addElement("POINTBASE");
		}
		session.setSchemaName((String) (String) collxnvector.elementAt(0));
	}

	public int getCommandId() {
		return 20;
	}

	public void setDatabaseName(parseToken parsetoken) {
		schemaName.setDatabaseName(parsetoken);
	}

	public void setDropBehavior(boolean flag) {
		dropBehavior = flag;
	}

	public String getSchemaName() {
		return schemaName.getSchemaName().getStringValue();
	}

	public void setSchemaName(defSchemaName defschemaname) {
		schemaName.setSchemaName(defschemaname.getSchemaName());
	}

	/**
	 * Each loop pass fills exproutine for one catalog row, then the loop update executes the drop
	 * with it; restrict behaviour with any routine raises 15091.
	 */
	private void dropRoutines(int i) throws dbexcpException {
		collxnIEnumerator collxnienumerator = syscatStatic.getRoutines(i);
		if (collxnienumerator.hasMoreElements() && !dropBehavior) {
			Object aobj[] = { getSchemaName() };
			throw new dbexcpException(15091, aobj);
		}
		droutineCommand droutinecommand = new droutineCommand();
		expRoutine exproutine = new expRoutine();
		for (; collxnienumerator.hasMoreElements(); droutinecommand.execute()) {
			syscatRoutines syscatroutines = (syscatRoutines) collxnienumerator
					.nextElement();
			exproutine.getSignature();
			defRoutine defroutine = new defRoutine();
			defSchemaObjectName defschemaobjectname = new defSchemaObjectName();
			defschemaobjectname.setSchemaName(schemaName.getSchemaName());
			parseToken parsetoken1 = new parseToken();
			parsetoken1.setStringValue(syscatroutines.getRoutineName());
			defschemaobjectname.setObjectName(parsetoken1);
			defroutine.setRoutineName(defschemaobjectname);
			defroutine.setRoutineId(syscatroutines.getRoutineId());
			defroutine.setSchemaId(i);
			exproutine.setRefRoutine(defroutine);
			exproutine.addRoutine(schemaName.getSchemaName(), parsetoken1,
					syscatroutines.getRoutineType(), null);
			droutinecommand.setRoutine(exproutine);
		}

	}

	/**
	 * Restrict behaviour with any table raises 15093; the same name token and object are reused
	 * for every row, so each command runs before the next row changes them.
	 */
	private void dropTables(int i) throws dbexcpException {
		collxnIEnumerator collxnienumerator = syscatStatic.getTables(i);
		if (collxnienumerator.hasMoreElements() && !dropBehavior) {
			Object aobj[] = { getSchemaName() };
			throw new dbexcpException(15093, aobj);
		}
		parseToken parsetoken = new parseToken();
		defSchemaObjectName defschemaobjectname = new defSchemaObjectName();
		defschemaobjectname.setSchemaName(schemaName.getSchemaName());
		dtableCommand dtablecommand = new dtableCommand();
		dviewCommand dviewcommand = new dviewCommand();
		while (collxnienumerator.hasMoreElements()) {
			syscatTables syscattables = (syscatTables) collxnienumerator
					.nextElement();
			parsetoken.setStringValue(syscattables.getTableName());
			defschemaobjectname.setObjectName(parsetoken);
			// type 3 entries are views
			if (syscattables.getTableType() == 3) {
				// A view is dropped only if the catalog still finds it, since dropping an earlier
				// table may already have removed it.
				if (syscatStatic.getTable(
						schemaName.getSchemaName().getStringValue(),
						syscattables.getTableName()) != null) {
					dviewcommand.setViewName(defschemaobjectname);
					dviewcommand.execute();
				}

				continue;
			}
			dtablecommand.setTableName(defschemaobjectname);
			dtablecommand.execute();
		}

	}

	/**
	 * Restrict behaviour with any trigger in the schema raises 15094; each trigger is dropped in
	 * the loop update after it is read.
	 */
	private void dropTriggers(int i) throws dbexcpException {
		collxnIEnumerator collxnienumerator = syscatStatic.getTriggers(i);
		if (collxnienumerator.hasMoreElements() && !dropBehavior) {
			Object aobj[] = { getSchemaName() };
			throw new dbexcpException(15094, aobj);
		}
		parseToken parsetoken = new parseToken();
		defSchemaObjectName defschemaobjectname = new defSchemaObjectName();
		defschemaobjectname.setSchemaName(schemaName.getSchemaName());
		dtriggerCommand dtriggercommand = new dtriggerCommand();
		syscatTriggers syscattriggers = null;
		for (; collxnienumerator.hasMoreElements(); dtriggercommand.execute(
				syscattriggers.getTableId(), syscattriggers.getTriggerId()))
			syscattriggers = (syscatTriggers) collxnienumerator.nextElement();

	}

	private String getDatabaseName() {
		return schemaName.getDatabaseName().getStringValue();
	}

	private sessionManager getSessionManager() {
		return sessionManager.getSessionManager();
	}

	/**
	 * Rebuilds the comma-separated default path without this schema, joined by ", "; the flag
	 * keeps a separator from leading the result. Example: "A, S, B" with schema S becomes "A, B".
	 */
	private void removeSchemaFromUserPath(String s) throws dbexcpException {
		syscatUsers syscatusers = syscatStatic.getUser(s);
		String s1 = syscatusers.getDefaultPath();
		StringTokenizer stringtokenizer = new StringTokenizer(s1, ",");
		StringBuffer stringbuffer = new StringBuffer();
		boolean flag = true;
		while (stringtokenizer.hasMoreTokens()) {
			String s2 = stringtokenizer.nextToken().trim();
			if (s2.equalsIgnoreCase(getSchemaName()))
				continue;
			if (flag)
				flag = false;
			else
				stringbuffer.append(", ");
			stringbuffer.append(s2);
		}

		syscatusers.putDefaultPath(stringbuffer.toString());
		syscatusers.updateRow();
	}
}
