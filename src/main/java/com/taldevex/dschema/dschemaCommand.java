/*
 * Drops a schema. execute looks up the schema row by name and removes its triggers, tables, views
 * and routines. It then removes the schema from the session's current path and from the current
 * user's stored default path, and deletes the schema row. Afterwards the session's current schema
 * becomes the first remaining path entry, or a fixed default when none remain. dropBehavior is
 * true by default and allows cascading; when false, any trigger, table or routine in the schema
 * raises an error before anything in the catalog is dropped.
 */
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
	 * Triggers go first and routines last; each step checks dropBehavior against its own catalog
	 * list before dropping anything.
	 */
	public void dropCascade(int i) throws dbexcpException {
		dropTriggers(i);
		dropTables(i);
		dropRoutines(i);
	}

	public void execute() throws dbexcpException {
		getSessionManager();
		session session = sessionManager.getCurrentSession();
		String s = session.getUserName();
		syscatSchemata schema = syscatStatic.getSchema(getSchemaName());
		int j = schema.getSchemaId();
		dropCascade(j);
		collxnIEnumerator oldPath = session.getCurrentPath()
				.elements();
		collxnVector path = new collxnVector();
		// Entries equal to the schema name, ignoring case, are removed from the session path; the
		// others keep their order.
		while (oldPath.hasMoreElements()) {
			String s1 = (String) oldPath.nextElement();
			if (getSchemaName().equalsIgnoreCase(s1))
				continue;
			path.addElement(s1);
		}

		session.setCurrentPath(path);
		// Uses the session's user name, so only that user's stored default path is rewritten.
		removeSchemaFromUserPath(s);
		schema.deleteRow();
		// An empty path is refilled with two fixed schema names so that elementAt(0) below always
		// has a value.
		if (path.size() == 0) {
			path.addElement("PBPUBLIC");
			path.addElement("POINTBASE");
		}
		session.setSchemaName((String) path.elementAt(0));
	}

	public int getCommandId() {
		return 20;
	}

	public void setDatabaseName(parseToken databaseName) {
		schemaName.setDatabaseName(databaseName);
	}

	public void setDropBehavior(boolean flag) {
		dropBehavior = flag;
	}

	public String getSchemaName() {
		return schemaName.getSchemaName().getStringValue();
	}

	public void setSchemaName(defSchemaName name) {
		schemaName.setSchemaName(name.getSchemaName());
	}

	/**
	 * Each loop pass fills routine for one catalog row, then the loop update executes the drop
	 * with it; restrict behaviour with any routine raises 15091.
	 */
	private void dropRoutines(int i) throws dbexcpException {
		// With dropBehavior false, any routine in the schema stops the drop here with 15091 and
		// the schema name.
		collxnIEnumerator routines = syscatStatic.getRoutines(i);
		if (routines.hasMoreElements() && !dropBehavior) {
			Object aobj[] = { getSchemaName() };
			throw new dbexcpException(15091, aobj);
		}
		droutineCommand dropRoutine = new droutineCommand();
		expRoutine routine = new expRoutine();
		for (; routines.hasMoreElements(); dropRoutine.execute()) {
			syscatRoutines row = (syscatRoutines) routines
					.nextElement();
			routine.getSignature();
			// A fresh definition is built for each row from its name, routine id and schema id,
			// then handed to dropRoutine, whose execute runs in the loop update after this body.
			defRoutine definition = new defRoutine();
			defSchemaObjectName name = new defSchemaObjectName();
			name.setSchemaName(schemaName.getSchemaName());
			parseToken routineName = new parseToken();
			routineName.setStringValue(row.getRoutineName());
			name.setObjectName(routineName);
			definition.setRoutineName(name);
			definition.setRoutineId(row.getRoutineId());
			definition.setSchemaId(i);
			routine.setRefRoutine(definition);
			routine.addRoutine(schemaName.getSchemaName(), routineName,
					row.getRoutineType(), null);
			dropRoutine.setRoutine(routine);
		}

	}

	private void dropTables(int i) throws dbexcpException {
		collxnIEnumerator tables = syscatStatic.getTables(i);
		if (tables.hasMoreElements() && !dropBehavior) {
			Object aobj[] = { getSchemaName() };
			throw new dbexcpException(15093, aobj);
		}
		// The token and name objects are reused for every row; only the object name changes from
		// table to table.
		parseToken tableName = new parseToken();
		defSchemaObjectName name = new defSchemaObjectName();
		name.setSchemaName(schemaName.getSchemaName());
		dtableCommand dropTable = new dtableCommand();
		dviewCommand dropView = new dviewCommand();
		while (tables.hasMoreElements()) {
			syscatTables table = (syscatTables) tables
					.nextElement();
			tableName.setStringValue(table.getTableName());
			name.setObjectName(tableName);
			// type 3 entries are views
			if (table.getTableType() == 3) {
				// A view is dropped only if getTable still finds it by schema and name at this
				// point; otherwise it is skipped.
				if (syscatStatic.getTable(
						schemaName.getSchemaName().getStringValue(),
						table.getTableName()) != null) {
					dropView.setViewName(name);
					dropView.execute();
				}

				continue;
			}
			dropTable.setTableName(name);
			dropTable.execute();
		}

	}

	private void dropTriggers(int i) throws dbexcpException {
		collxnIEnumerator triggers = syscatStatic.getTriggers(i);
		if (triggers.hasMoreElements() && !dropBehavior) {
			Object aobj[] = { getSchemaName() };
			throw new dbexcpException(15094, aobj);
		}
		dtriggerCommand dropTrigger = new dtriggerCommand();
		syscatTriggers trigger = null;
		// The loop update drops the trigger the body has just fetched, using its table id and
		// trigger id.
		for (; triggers.hasMoreElements(); dropTrigger.execute(
				trigger.getTableId(), trigger.getTriggerId()))
			trigger = (syscatTriggers) triggers.nextElement();

	}

	private String getDatabaseName() {
		return schemaName.getDatabaseName().getStringValue();
	}

	private sessionManager getSessionManager() {
		return sessionManager.getSessionManager();
	}

	private void removeSchemaFromUserPath(String s) throws dbexcpException {
		syscatUsers user = syscatStatic.getUser(s);
		String s1 = user.getDefaultPath();
		// Splits the stored path on commas and trims each entry; for example, "A, S ,B" with
		// schema S becomes "A, B".
		StringTokenizer tokenizer = new StringTokenizer(s1, ",");
		StringBuffer newPath = new StringBuffer();
		boolean flag = true;
		while (tokenizer.hasMoreTokens()) {
			String s2 = tokenizer.nextToken().trim();
			if (s2.equalsIgnoreCase(getSchemaName()))
				continue;
			// flag marks the first kept entry, so the separator goes only between entries.
			if (flag)
				flag = false;
			else
				newPath.append(", ");
			newPath.append(s2);
		}

		user.putDefaultPath(newPath.toString());
		// Writes the rebuilt path back to the user's catalog row.
		user.updateRow();
	}
}
