package com.taldevex.ctrigger;

import com.taldevex.call.callCommand;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandInterface;
import com.taldevex.compile.compileContext;
import com.taldevex.compile.compileMain;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;
import com.taldevex.def.defRoutine;
import com.taldevex.def.defSQLBodyStatement;
import com.taldevex.def.defTrigger;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expRoutine;
import com.taldevex.parse.parseToken;
import com.taldevex.session.session;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatStatic;

/**
 * This is the Create Trigger command definer class.
 *
 */
public class ctriggerDefiner extends defBase
{
	/**
	 * This is the compile context we were given by the compiler.
	 */
	private compileContext context;

	public void define(compileContext context) throws dbexcpException
	{
		// The context is kept because defineTables takes no parameter and reads the command from
		// it.
		this.context = context;
		// an unqualified trigger name belongs to the current schema
		parseToken schema = ((ctriggerCommand) context.getCommand()).getDefinition().getTriggerSchemaName();
		if (schema.getStringValue() == null)
		{
			schema.setStringValue(getSessionManager().getCurrentSession().getCurrentSchemaName());
		}
		super.define(context);
	}

	/**
	 * When the trigger names an explicit column list (UPDATE OF ...), this
	 * replaces the parsed column expressions by the catalog columns of the table.
	 */
	protected void defineAllColumns(compileContext context) throws dbexcpException
	{
		// Get the definition for the command.
		ctriggerCommand command = (ctriggerCommand) context.getCommand();
		// The command's definition is the one object shared by parser, definer and command, so
		// replacing its column list here changes what execute writes.
		defTrigger definition = command.getDefinition();

		// Get the table id

		int tableId = syscatStatic.getTableId(
				definition.getTableSchemaName().getStringValue(), definition.getTableName().getStringValue());

		// With an implicit list (UPDATE without OF, or INSERT/DELETE) nothing is replaced.
		if (!definition.isColumnListImplicit())
		{
			// The column list is explicitly specified.
			// We need to replace expColumn with syscatColumns in the list.
			// So that command can create syscatTriggerColumns objects.

			collxnVector columnList = new collxnVector();
			collxnIEnumerator columnExpressions = definition.getColumnList().elements();
			while (columnExpressions.hasMoreElements())
			{
				expColumn columnExpr = (expColumn)columnExpressions.nextElement();
				// Each named column is looked up by name in the table's catalog columns; the order
				// of the written list follows the order in the UPDATE OF clause.
				syscatColumns columnObj =
				syscatStatic.getColumn(tableId, columnExpr.getColumnName().getStringValue());
				columnList.addElement(columnObj);
			}
			definition.setColumnList(columnList);
		}

	}	//defineAllColumns

  protected void defineCheckPrivileges ( compileContext context )
      throws dbexcpException
  {
    session currentSession = getSessionManager().getCurrentSession();
    int userId = currentSession.getUserId();
    int currentRoleId = currentSession.getCurrentRoleId();
    String currentUserName = currentSession.getUserName();

    ctriggerCommand command = (ctriggerCommand) context.getCommand();
    defTrigger definition = command.getDefinition();

    String triggerSchemaName = definition.getTriggerSchemaName().getStringValue();
    String triggerName = definition.getTriggerName().getStringValue();

    String tableSchemaName = definition.getTableSchemaName().getStringValue();
    int tableSchemaId = syscatStatic.getSchemaId (tableSchemaName);
    String tableName = definition.getTableName().getStringValue();
    int tableId = syscatStatic.getTableId(tableSchemaName, tableName);



    // Check if we have CREATE or DROP Priv on triggerSchema.
    syscatStatic.checkForCreateOrDropPriv (triggerSchemaName, triggerName, true);


    // Check if the tableSchemaName is POINTBASE, then no one but the system user can modify the catalog schema
    if (tableSchemaName.equals("POINTBASE") && userId != 2)
    {
        Object exArgs[] = new Object[3];
        exArgs[0] = currentUserName;
        exArgs[1] = "TRIGGER";
        exArgs[2] = tableSchemaName + "." + tableName;
        throw new dbexcpException(15001, exArgs);
    }

    // Check if user has DBA role.
    if (syscatStatic.checkForDBA (userId, currentRoleId)) return;

    // Check if user is schema owner of the associated table
    // If not check if user has the required privilege on the table
    boolean bIsSchemaOwnerTable =
        syscatStatic.checkIfSchemaOwner (tableSchemaName, userId, currentRoleId, false);

    if (!bIsSchemaOwnerTable)
    {
        // "T" is the table privilege required to define a trigger on a table the user's schema
        // does not own.
        syscatStatic.checkForTablePriv (tableSchemaId, tableId, "T", userId, currentRoleId, false, true);
    }

    // If the trigger uses a condition then check for privileges on those routines as well
    collxnIEnumerator conditionsListEnum = definition.getSearchCondition().elements();
    // Only routine calls in the WHEN condition are checked here; routines called from body
    // statements get no execute check in this method.
    while (conditionsListEnum.hasMoreElements())
    {
      expInterface exp = (expInterface)conditionsListEnum.nextElement();
      if (exp instanceof expRoutine)
      {
        defRoutine routine = ((expRoutine)exp).getRefRoutine().getRoutine();
        String refRoutineSchemaName = routine.getRoutineSchemaName().getStringValue();
        int routineSchemaId = routine.getSchemaId();
        int routineId = routine.getRoutineId();
        // If the user does not own the routine's schema, check for execute privilege on the routine
        if (!syscatStatic.checkIfSchemaOwner (refRoutineSchemaName, userId, currentRoleId, false))
        {
          // "E" is the execute privilege required on a routine in a schema the user does not own.
          syscatStatic.checkForRoutinePriv (routineSchemaId, routineId, "E", userId, currentRoleId, false, true);

        }
      }
    }


  }	//defineCheckPrivileges

	/**
	 * This compiles each trigger body statement and defines the routines
	 * used by the trigger condition.
	 */
	protected void defineSQLRoutines(   compileContext  context )
					throws dbexcpException
	{
		// Get the ctriggerCommand and defTrigger objects.
		// We need the getTriggerBody here.
		ctriggerCommand command = (ctriggerCommand) context.getCommand();
		defTrigger definition = command.getDefinition();
		//Get all the Trigger body statements
		collxnIEnumerator sqlEnumeration = definition.getTriggerBody().elements();

        // Routines in the WHEN condition are defined before any body statement is compiled.
        collxnIEnumerator routineExprList = definition.getSearchCondition().elements();
        defineSQLRoutinesForExpressions(routineExprList);

		while (sqlEnumeration.hasMoreElements())
		{
		    defSQLBodyStatement statement = (defSQLBodyStatement) sqlEnumeration.nextElement();

			// Try to compile each statement
		    commandInterface newCommand = null;

		    compileMain compiler = new compileMain(statement.getStatementText());

		    try
		    {
				// Each body statement is compiled with the same def area as the trigger, so the
				// transition aliases registered by the parser are visible to it.
				newCommand = compiler.compile(getCompileContext().getDefArea(),false);
		    }
		    catch (dbexcpException e)
		    {
                Object[] exArgs = new Object[2];
                exArgs[0] = statement.getStatementText();
                exArgs[1] = e.getSQLMessage();
                // A compile failure is rethrown as one error that carries the failing statement
                // text together with the original message.
                throw new dbexcpException(10056, exArgs);
		    }

		    // A CALL statement records the routine it resolved to.
		    if (newCommand instanceof callCommand)
		    {
		        callCommand command1 = (callCommand) newCommand;
		        // Only CALL statements get a routine set; the routine-dependency rows written in
		        // execute come from the statements' routine lists.
		        statement.setRoutine(command1.getRoutine());
		    }

		}	// while each statement
	}	//defineSQLRoutines



	/**
	 * This checks that the trigger's table exists and that the trigger
	 * name is not used yet in its schema.
	 */
	protected void defineTables() throws dbexcpException
	{
		// The base class defines the tables first, so the table reference parsed for ON is set
		// before the existence check.
		super.defineTables();

		// Get the ctriggerCommand and defTrigger objects.
		// We need the definition in this method.
		ctriggerCommand command = (ctriggerCommand) context.getCommand();
		defTrigger definition = command.getDefinition();

		String tableSchemaName = definition.getTableSchemaName().getStringValue();
		String tableName = definition.getTableName().getStringValue();

		String triggerSchemaName = definition.getTriggerSchemaName().getStringValue();
		String triggerName = definition.getTriggerName().getStringValue();

		// Make sure the table exists
		if (syscatStatic.getTable(tableSchemaName,tableName) == null)
		{
			Object exArgs[] = new Object[3];
			exArgs[0] = triggerName;
			exArgs[1] = tableSchemaName;
			exArgs[2] = tableName;
			throw new dbexcpException(10037, exArgs);
		}

		// Make sure the trigger name is unique within the schema.
		// Let us lookup trigger name in trigger system catalog.
		if (syscatStatic.getTrigger (syscatStatic.getSchemaId(triggerSchemaName),triggerName) != null)
		{
			Object[] exArgs = new Object[2];
			exArgs[0] = triggerSchemaName + "." + triggerName;
			exArgs[1] = tableSchemaName + "." + tableName;

			throw new dbexcpException(15027, exArgs);
		}

	}	//defineTables
}
