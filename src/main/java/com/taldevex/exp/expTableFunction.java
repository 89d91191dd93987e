package com.taldevex.exp;

// Entry of the SQL function table: id, factory, operand count, result type and the operand
// positions giving the result precision and scale (a value <= 0 is the negated fixed value).
public class expTableFunction
{
    private int functionID;
    private expISQLFunctionFactory factory;
    private int numberArguments;
    private int sqlResultType;

    /**
     * Operand position of the result precision, or if <= 0 the negated fixed value; e.g. -10 means
     * precision 10.
     */
    public int m_PrecisionIndex;
    public int m_ScaleIndex;

    public expTableFunction(int id, expISQLFunctionFactory factory, int numOperands,
                            int datatype, int AGWindowSize, int returnType)
    {
        this.functionID = id;
        this.factory = factory;
        this.numberArguments = numOperands;
        // The datatype parameter fills the precision index and AGWindowSize fills the scale index.
        this.m_PrecisionIndex = datatype;
        this.m_ScaleIndex = AGWindowSize;
        this.sqlResultType = returnType;
    }

    public int getFunctionID()
    {
        return functionID;
    }

    public expISQLFunctionFactory getFactory()
    {
        return factory;
    }

    public void setFactory(expISQLFunctionFactory factory)
    {
        this.factory = factory;
    }

    public int getNumberArguments()
    {
        return numberArguments;
    }

    public int getSQLResultType()
    {
        return sqlResultType;
    }
}
