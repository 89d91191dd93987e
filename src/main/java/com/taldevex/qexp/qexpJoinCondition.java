package com.taldevex.qexp;

import com.taldevex.bexp.bexpInterface;
import com.taldevex.collxn.collxnVector;
import com.taldevex.ref.refTable;

// Join condition of a query block: the ON condition of a join, or the equalities of its
// NATURAL or USING columns (built when the tables are defined). For an outer join the table
// whose rows are extended with NULLs is kept: the condition is tested when its rows are read.
public class qexpJoinCondition
{
    // The boolean expressions of the ON condition, all of which must hold.
    private collxnVector expressionVector = new collxnVector();

    // The tables joined before (left of) the joined table, and the joined table.
    private collxnVector leftTables;
    private refTable rightTable;

    // The table given NULLs where no row matches; null for an inner join.
    private refTable outerJoinTable;

    private boolean natural = false;

    // Column names (parseToken) of USING; null when there is none.
    private collxnVector usingColumns;

    /**
     * Leaves both tables null.
     */
    public qexpJoinCondition()
    {
    }

    /**
     * The vector reference is kept as given.
     */
    public qexpJoinCondition(collxnVector leftTables, refTable rightTable)
    {
        this.leftTables = leftTables;
        this.rightTable = rightTable;
    }

    public void addBooleanExpression(bexpInterface expression)
    {
        expressionVector.addElement(expression);
    }

    public collxnVector getExpressionVector()
    {
        return expressionVector;
    }

    public collxnVector getLeftTables()
    {
        return leftTables;
    }

    public refTable getRightTable()
    {
        return rightTable;
    }

    public refTable getOuterJoinTable()
    {
        return outerJoinTable;
    }

    public void setOuterJoinTable(refTable table)
    {
        outerJoinTable = table;
        // The table must not be null: the table itself is marked as NULL-instantiated, and the
        // outer table cannot be cleared here.
        table.setNullInstantiatedTable(true);
    }

    public boolean isNatural()
    {
        return natural;
    }

    public void setNatural(boolean natural)
    {
        this.natural = natural;
    }

    public collxnVector getUsingColumns()
    {
        return usingColumns;
    }

    public void setUsingColumns(collxnVector columns)
    {
        usingColumns = columns;
    }
}
