package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandWhere;
import com.taldevex.def.defArea;
import com.taldevex.exp.expInterface;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refTable;

// One SELECT block: select list with its texts and correlation names, tables, where clause
// and subqueries.
public class qexpQueryBlock implements qexpInterface
{
    private collxnVector expressions = new collxnVector();
    private collxnVector expressionStrings = new collxnVector();
    private collxnVector correlationNames = new collxnVector();
    private collxnVector tables = new collxnVector();
    private collxnVector subQueries = new collxnVector();
    private commandWhere whereClause;

    public qexpQueryBlock()
    {
    }

    public void addExpression(expInterface expression)
    {
        expressions.addElement(expression);
    }

    public void addExpression(expInterface expression, int index)
    {
        expressions.insertElementAt(expression, index);
    }

    public void removeExpressionAt(int index)
    {
        expressions.removeElementAt(index);
    }

    public expInterface getExpressionAt(int index)
    {
        return (expInterface) expressions.elementAt(index);
    }

    public collxnVector getExpressionVector()
    {
        return expressions;
    }

    public collxnIEnumerator expressions()
    {
        return expressions.elements();
    }

    public int getElementCount()
    {
        return expressions.size();
    }

    public void addExpressionString(String text, int index)
    {
        expressionStrings.insertElementAt(text, index);
    }

    public void removeExpressionString(int index)
    {
        expressionStrings.removeElementAt(index);
    }

    public void addCorrelationName(parseToken name, int index)
    {
        correlationNames.insertElementAt(name, index);
    }

    public void addTable(refTable table)
    {
        tables.addElement(table);
    }

    public collxnIEnumerator tables()
    {
        return tables.elements();
    }

    public void addSubQuery(qexpQueryTop subQuery)
    {
        subQueries.addElement(subQuery);
    }

    public collxnVector getSubQueryVector()
    {
        return subQueries;
    }

    public collxnIEnumerator getSubQueryElements()
    {
        return subQueries.elements();
    }

    public commandWhere getWhereClause()
    {
        return whereClause;
    }

    public void setWhereClause(commandWhere whereClause)
    {
        this.whereClause = whereClause;
    }

    public collxnIEnumerator getJoinConditionEnum()
    {
        throw new UnsupportedOperationException("gap");
    }

    public qexpGroupBy getGroupBy()
    {
        throw new UnsupportedOperationException("gap");
    }

    public qexpQueryTop getQueryTop()
    {
        throw new UnsupportedOperationException("gap");
    }

    public defArea getDefArea()
    {
        throw new UnsupportedOperationException("gap");
    }

    // Predicates of the block that refer to no table.
    public collxnVector getOrphanPreds()
    {
        throw new UnsupportedOperationException("gap");
    }
}
