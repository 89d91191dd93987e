package com.taldevex.command;

import com.taldevex.bexp.bexpInterface;
import com.taldevex.collxn.collxnVector;

// Holds the boolean expressions of a WHERE, HAVING or WHEN clause.
public class commandWhere
{
    private collxnVector expressionVector = new collxnVector();

    public void addBooleanExpression(bexpInterface expression)
    {
        expressionVector.addElement(expression);
    }

    /**
     * Returns the held vector itself, so expressions added through it belong to this clause.
     */
    public collxnVector getExpressionVector()
    {
        return expressionVector;
    }
}
