package com.taldevex.exp;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.parse.parseToken;

// Root class of the expression nodes: holds the result data, the evaluate flag and the
// correlation name.
public abstract class expBase implements expInterface
{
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
        return corrNameToken == null ? null : corrNameToken.getStringValue();
    }

    // A leaf expression has no operands.
    public int getNumberOfOperands()
    {
        return 0;
    }

    public expInterface getOperand(int index)
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isConstant() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getDisplaySize()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void evaluate() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void evaluateExpression() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
