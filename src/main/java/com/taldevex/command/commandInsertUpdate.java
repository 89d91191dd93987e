package com.taldevex.command;

import com.taldevex.collxn.collxnVector;
import com.taldevex.exp.expInterface;

// Base of the INSERT and UPDATE commands, which name a list of target columns.
public abstract class commandInsertUpdate extends commandDML
{
    // The target columns (expColumn), in the order named; empty when the statement names none.
    private collxnVector columnList = new collxnVector();

    /**
     * Returns the held vector itself, not a copy, so elements added through it become target
     * columns of the command.
     */
    public collxnVector getColumnList()
    {
        return columnList;
    }

    public void addColumn(expInterface column)
    {
        columnList.addElement(column);
    }
}
