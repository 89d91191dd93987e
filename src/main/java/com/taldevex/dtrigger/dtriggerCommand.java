package com.taldevex.dtrigger;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatSQLStatements;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTriggerColumns;
import com.taldevex.syscat.syscatTriggerRoutineDepend;
import com.taldevex.syscat.syscatTriggers;

// DROP TRIGGER command.
public class dtriggerCommand extends commandDDL
{
    // [schema .] name of the trigger; an unqualified one is in the current schema.
    private defSchemaObjectName triggerName;

    public void setTriggerName(defSchemaObjectName triggerName)
    {
        this.triggerName = triggerName;
    }

    public void execute() throws dbexcpException
    {
        String schemaName = triggerName.getSchemaName().getStringValue();
        if (schemaName == null)
        {
            // An unqualified trigger name is looked up in the current schema.
            schemaName = sessionManager.getCurrentSession().getCurrentSchemaName();
        }
        syscatStatic.checkForCreateOrDropPriv(schemaName, triggerName.getObjectName().getStringValue(), true);
        syscatTriggers trigger = syscatStatic.getTrigger(syscatStatic.getSchemaId(schemaName),
            triggerName.getObjectName().getStringValue());
        if (trigger == null)
        {
            // 15024 is raised when the schema has no trigger of this name.
            throw new dbexcpException(15024);
        }
        // The table id is taken from the trigger row.
        execute(trigger.getTableId(), trigger.getTriggerId());
    }

    // Drops the given trigger of the given table: its row, its UPDATE OF columns, its body
    // statements and its dependencies on routines.
    public void execute(int tableId, int triggerId) throws dbexcpException
    {
        // An id not among the table's triggers deletes no trigger row, but its column, statement
        // and dependency rows are still deleted.
        collxnIEnumerator triggers = syscatStatic.getTableTriggers(tableId);
        while (triggers.hasMoreElements())
        {
            syscatTriggers trigger = (syscatTriggers) triggers.nextElement();
            if (trigger.getTriggerId() == triggerId)
            {
                trigger.deleteRow();
            }
        }
        syscatTriggerColumns columns = new syscatTriggerColumns();
        columns.putTableId(tableId);
        columns.putTriggerId(triggerId);
        columns.deleteSuperRows(2);
        syscatSQLStatements statements = new syscatSQLStatements();
        statements.putObjectType("T");
        statements.putObjectId(triggerId);
        statements.deleteSuperRows(2);
        // Routine dependencies are scanned in full and matched by trigger id alone.
        collxnIEnumerator depends = new syscatTriggerRoutineDepend().selectRowArray(0).elements();
        while (depends.hasMoreElements())
        {
            syscatTriggerRoutineDepend depend = (syscatTriggerRoutineDepend) depends.nextElement();
            if (depend.getTriggerId() == triggerId)
            {
                depend.deleteRow();
            }
        }
    }

    public int getCommandId()
    {
        return 22;
    }
}
