package com.taldevex.qexp;

import com.taldevex.bexp.bexpInterface;
import com.taldevex.collxn.collxnVector;

// Join condition of a query block.
public class qexpJoinCondition
{
    // The boolean expressions of the ON condition, all of which must hold.
    private collxnVector expressionVector = new collxnVector();

    public void addBooleanExpression(bexpInterface expression)
    {
        expressionVector.addElement(expression);
    }

    public collxnVector getExpressionVector()
    {
        return expressionVector;
    }
}
