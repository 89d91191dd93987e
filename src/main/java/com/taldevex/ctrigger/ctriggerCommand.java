package com.taldevex.ctrigger;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defSQLBodyStatement;
import com.taldevex.def.defTrigger;
import com.taldevex.dt.dtDateTime;
import com.taldevex.exp.expRoutine;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatHeaderPageStatic;
import com.taldevex.syscat.syscatSQLStatements;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTriggerColumns;
import com.taldevex.syscat.syscatTriggerRoutineDepend;
import com.taldevex.syscat.syscatTriggers;

/**
 * This is the command for the Create Trigger. It is a 'leaf' command
 * not composed of other commands (e.g. Create Table includes Create
 * Columns, Create FKeys, etc.).
 *
 */
public class ctriggerCommand extends commandDDL
{

	/**
	 * The definition for this command is the same as the
	 * defTrigger object.
	 */
	private defTrigger	definition = new defTrigger();

	/**
	 * Constructor
	 */
	public ctriggerCommand() throws dbexcpException
	{
	}

	/**
	 * Executes the function of this command and writes the trigger
	 * into the system catalog.
	 */
	public void execute() throws dbexcpException
	{
		// searchText and separator stay unused in this method; the search text stored in the
		// catalog comes from definition.getSearchText().
		String searchText = "";
		String separator = "";
		// Granularity is "R" for FOR EACH ROW and "S" otherwise, as the parser sets it; these
		// getters are called for their effect on the definition, since their results are discarded
		// here and read again below.
		if (definition.getGranularity().equalsIgnoreCase("R"))
		{
			definition.getOldRowValue();
			definition.getNewRowValue();
		}
		else
		{
			definition.getOldTableValue();
			definition.getNewTableValue();
		}
		int ownerId =
			syscatStatic.getSchemaId(definition.getTriggerSchemaName().getStringValue());
		// The new catalog id serves as both the trigger's object id and its second id in
		// syscatTriggers, and it keys every column, statement and routine-dependency row written
		// below.
		int triggerObjId = syscatHeaderPageStatic.incrementNextSystemCatalogId();

		// Let us fetch the table id
		int triggerOnTableId = syscatStatic.getTableId(definition.getTableSchemaName().getStringValue(),
														definition.getTableName().getStringValue());

		// This schema id is taken from the table's schema, not the trigger's schema; ownerId above
		// comes from the trigger schema.
		int triggerSchemaId =
			syscatStatic.getSchemaId(definition.getTableSchemaName().getStringValue());
		String triggerName = definition.getTriggerName().getStringValue();
		String event = definition.getEvent();
		String time = definition.getTime();
		String granularity = definition.getGranularity();
		byte isColumnListImplict =
				definition.isColumnListImplicit() ? (byte) 1 : (byte) 0;
		byte isAtomic = definition.isAtomic() ? (byte) 1 : (byte) 0;
		String oldRowValue = definition.getOldRowValue();
		String newRowValue = definition.getNewRowValue();
		String oldTableValue = definition.getOldTableValue();
		String newTableValue = definition.getNewTableValue();
		dtDateTime dateTime = new dtDateTime();

		syscatTriggers trigger =
			new syscatTriggers(triggerOnTableId, triggerObjId, triggerObjId,
				triggerSchemaId, ownerId,
				triggerName, event, time, granularity, isColumnListImplict,
				isAtomic, oldRowValue, newRowValue, oldTableValue, newTableValue,
				dtDateTime.getCurrentTimestamp(),definition.getSearchText());

		// A false result means the catalog refused the row; it is reported with the same error as
		// the duplicate-name check in the definer, naming the trigger and schema.table.
		boolean result = trigger.insertRow();
		if (!result)
		{
			Object[] exArgs = new Object[2];
			exArgs[0] = definition.getTriggerName().getStringValue();
			exArgs[1] = definition.getTableSchemaName().getStringValue() + "." + definition.getTableName().getStringValue();
			throw new dbexcpException(15027, exArgs);
		}

		// For all the columns, let us write the trigger columns
		collxnIEnumerator sqlEnumeration = definition.getColumnList().elements();
		// The column list holds syscatColumns only after ctriggerDefiner.defineAllColumns has
		// replaced the parsed expressions; with an implicit list it is left as parsed.
		while(sqlEnumeration.hasMoreElements())
		{
			syscatColumns column = (syscatColumns)sqlEnumeration.nextElement();
			syscatTriggerColumns triggerColumns = new syscatTriggerColumns(trigger.getTableId(),
					triggerObjId,syscatStatic.getColumnId(trigger.getTableId(),column.getColumnName()));
			triggerColumns.insertRow();
		}

		// Statements get sequence numbers 0, 1, 2, ... in body order, so a three-statement body is
		// stored as 0, 1 and 2; the reader relies on this order to run them.
		int seq = 0;
		// For all the sql statements, let us build syscatSQLStatements objects
		sqlEnumeration = definition.getTriggerBody().elements();
		while(sqlEnumeration.hasMoreElements())
		{
			defSQLBodyStatement stmtObj = (defSQLBodyStatement)sqlEnumeration.nextElement();
			syscatSQLStatements sqlStatement = new syscatSQLStatements(
					triggerObjId, seq++, stmtObj.getStatementType(),
					"T", stmtObj.getStatementText());
			sqlStatement.insertRow();
		}

		// For all the routines in the trigger, let us create dependencies
		// between trigger and routines they use. The dependency is inside
		// syscatTriggerRoutineDepend.
		sqlEnumeration = definition.getTriggerBody().elements();
		// The body is walked a second time so that dependency rows are written only after all
		// statement rows.
		while(sqlEnumeration.hasMoreElements())
		{
			defSQLBodyStatement stmtObj = (defSQLBodyStatement)sqlEnumeration.nextElement();
			collxnIEnumerator routines = stmtObj.getRoutines().elements();
			while(routines.hasMoreElements())
			{
				expRoutine routineExpr = (expRoutine)routines.nextElement();
				// getRefRoutine().getRoutine() is expected to be resolved by the definer before
				// execute runs.
				syscatTriggerRoutineDepend tgrRtnDep =
					new syscatTriggerRoutineDepend(
							routineExpr.getRefRoutine().getRoutine().getRoutineId(),
							triggerObjId);
				tgrRtnDep.insertRow();
			}
		}

	}

	/**
	* return the command type identifier for this command
	* @return command type id
	*/
	public int getCommandId()
	{
		// 14 is the command type id reported for CREATE TRIGGER.
		return 14;
	}

	/**
	 * Returns the definition for this command.
	 * @return the definition from parsing this command
	 */
	public defTrigger getDefinition()
	{
		return definition;
	}

	/**
	 * Converts a vector of SQL statements info into one string. Each
	 * statement is preceded by a space.
	 */
	private String joinStatementTexts(collxnVector statementTexts) throws dbexcpException
	{
		// Each statement text is prefixed with a single space, so two statements "A" and "B" give
		// " A B".
		String joinedSQL = new String();
		collxnIEnumerator enumeration = statementTexts.elements();
		while (enumeration.hasMoreElements())
		{
			defSQLBodyStatement statement = (defSQLBodyStatement) enumeration.nextElement();
			joinedSQL = joinedSQL +" "+statement.getStatementText();

		}

		return joinedSQL;
	}

	private sessionManager getSessionManager()
	{
		return sessionManager.getSessionManager();
	}
}
