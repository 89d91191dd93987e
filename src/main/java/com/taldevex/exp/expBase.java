package com.taldevex.exp;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.parse.parseToken;
import com.taldevex.tcheck.tcheckChecker;
import com.taldevex.tcheck.tcheckElement;

// Root class of the expression nodes: holds the result data, the evaluate flag and the
// correlation name.
//
// Evaluation: evaluate() runs evaluateExpression() while the evaluate flag is set; an operator
// evaluates its operands and then itself (expOperator), a leaf leaves its data as it is unless it
// reads it from elsewhere (a column reads the current row). The result is getData().
// Type checking (compileMain) visits the operands first and then the node's checker, if it has
// one; the checker sets the node's result data type.
public abstract class expBase implements expInterface, tcheckElement
{
    /**
     * Both the result type and the value: a type checker sets it, and evaluation may replace it.
     */
    private dtInterface data;

    // Cleared once a result need not be computed again.
    private boolean evaluate = true;

    private parseToken corrNameToken;

    public dtInterface getData()
    {
        return data;
    }

    public void setData(dtInterface data)
    {
        this.data = data;
    }

    public void setBufferRange(bufferRange range) throws dbexcpException
    {
        // Needs the data to be set first.
        data.setBufferRange(range);
    }

    public boolean getEvaluate()
    {
        return evaluate;
    }

    public void setEvaluate(boolean flag)
    {
        evaluate = flag;
    }

    public parseToken getCorrNameToken()
    {
        return corrNameToken;
    }

    public void setCorrelationName(parseToken token)
    {
        corrNameToken = token;
    }

    public String getCorrelationName()
    {
        // Null when the node has no correlation name.
        return corrNameToken == null ? null : corrNameToken.getStringValue();
    }

    // A leaf expression has no operands.
    public int getNumberOfOperands()
    {
        return 0;
    }

    // A leaf has no operand at any index.
    public expInterface getOperand(int index)
    {
        // Any index raises ArrayIndexOutOfBoundsException, matching zero operands.
        throw new ArrayIndexOutOfBoundsException(index);
    }

    // A leaf is constant unless it reads its value from a row (expColumn).
    public boolean isConstant() throws dbexcpException
    {
        return true;
    }

    // Display size of the result type; 0 when the node has no result data yet.
    public int getDisplaySize()
    {
        dtInterface result = getData();
        return (result == null) ? 0 : result.getDisplaySize();
    }

    // Computes the value, unless the result is kept from an earlier evaluation.
    public void evaluate() throws dbexcpException
    {
        // With the flag cleared, the data from the last evaluation stays.
        if (evaluate)
        {
            evaluateExpression();
        }
    }

    // A leaf holds its value already.
    public void evaluateExpression() throws dbexcpException
    {
    }

    // Nodes without a checker of their own have nothing to check.
    public tcheckChecker getTypeChecker()
    {
        // Null means type checking runs no check of its own on this node.
        return null;
    }
}
