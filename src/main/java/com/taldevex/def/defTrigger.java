package com.taldevex.def;

import com.taldevex.bexp.bexpInterface;
import com.taldevex.collxn.collxnVector;
import com.taldevex.parse.parseToken;

// Definition of a trigger: names, event, timing, granularity, aliases, condition and body.
public class defTrigger
{
    /**
     * triggerName and tableName must be set before their getters are called, since those getters
     * read through them with no null check.
     */
    private defSchemaObjectName triggerName;
    private defSchemaObjectName tableName;
    private int triggerId;
    /**
     * Event, timing and granularity stay null until set, and the atomic and implicit column list
     * flags start false.
     */
    private String event;
    private String time;
    private String granularity;
    private boolean isAtomic;
    private boolean isColumnListImplicit;
    // Aliases not given, and a missing WHEN condition, are empty.
    private String newRowValue = "";
    private String oldRowValue = "";
    private String newTableValue = "";
    private String oldTableValue = "";
    /**
     * setColumnList replaces this vector with the one given, which is then shared with the caller.
     */
    private collxnVector columnList = new collxnVector();
    private defArea referencedAliases;
    /**
     * Set separately from searchCondition, so setting one does not change the other.
     */
    private String searchText = "";
    private collxnVector searchCondition = new collxnVector();
    private collxnVector triggerBody = new collxnVector();

    public defTrigger()
    {
    }

    public parseToken getTriggerSchemaName()
    {
        return triggerName.getSchemaName();
    }

    public parseToken getTriggerName()
    {
        return triggerName.getObjectName();
    }

    public void setTriggerName(defSchemaObjectName triggerName)
    {
        this.triggerName = triggerName;
    }

    public parseToken getTableSchemaName()
    {
        return tableName.getSchemaName();
    }

    public parseToken getTableName()
    {
        return tableName.getObjectName();
    }

    public void setTableName(defSchemaObjectName tableName)
    {
        this.tableName = tableName;
    }

    public void setTriggerId(int triggerId)
    {
        this.triggerId = triggerId;
    }

    public String getEvent()
    {
        return event;
    }

    public void setEvent(String event)
    {
        this.event = event;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public String getGranularity()
    {
        return granularity;
    }

    public void setGranularity(String granularity)
    {
        this.granularity = granularity;
    }

    public boolean isAtomic()
    {
        return isAtomic;
    }

    public void setIsAtomic(boolean isAtomic)
    {
        this.isAtomic = isAtomic;
    }

    public boolean isColumnListImplicit()
    {
        return isColumnListImplicit;
    }

    public void setIsColumnListImplicit(boolean isColumnListImplicit)
    {
        this.isColumnListImplicit = isColumnListImplicit;
    }

    public String getNewRowValue()
    {
        return newRowValue;
    }

    public void setNewRowValue(String newRowValue)
    {
        this.newRowValue = newRowValue;
    }

    public String getOldRowValue()
    {
        return oldRowValue;
    }

    public void setOldRowValue(String oldRowValue)
    {
        this.oldRowValue = oldRowValue;
    }

    public String getNewTableValue()
    {
        return newTableValue;
    }

    public void setNewTableValue(String newTableValue)
    {
        this.newTableValue = newTableValue;
    }

    public String getOldTableValue()
    {
        return oldTableValue;
    }

    public void setOldTableValue(String oldTableValue)
    {
        this.oldTableValue = oldTableValue;
    }

    public collxnVector getColumnList()
    {
        return columnList;
    }

    public void setColumnList(collxnVector columnList)
    {
        this.columnList = columnList;
    }

    public void setReferencedAliases(defArea referencedAliases)
    {
        this.referencedAliases = referencedAliases;
    }

    public String getSearchText()
    {
        return searchText;
    }

    public void setSearchText(String searchText)
    {
        this.searchText = searchText;
    }

    // Expressions of the WHEN condition.
    public collxnVector getSearchCondition()
    {
        // The live vector is returned, so changes made by the caller change the trigger.
        return searchCondition;
    }

    /**
     * Appends to the condition rather than replacing it, so each call adds one more expression.
     */
    public void setBooleanExpression(bexpInterface condition)
    {
        searchCondition.addElement(condition);
    }

    // Body statements (defSQLBodyStatement), in order.
    public collxnVector getTriggerBody()
    {
        // Returned live, like the search condition.
        return triggerBody;
    }

    // Appends one body statement.
    public void setTriggerBody(defSQLBodyStatement statement)
    {
        triggerBody.addElement(statement);
    }

    // Appends one body statement given by its SQL text.
    public void setTriggerBody(String statementText)
    {
        // Each call makes a new statement object, so the same text given twice adds two
        // statements.
        defSQLBodyStatement statement = new defSQLBodyStatement();
        statement.setStatementText(statementText);
        triggerBody.addElement(statement);
    }
}
