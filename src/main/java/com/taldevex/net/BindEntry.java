package com.taldevex.net;

// One queued setXxx call of a network prepared statement: the method id and its arguments.
class BindEntry
{
    private short methodId;
    private Object[] args;

    BindEntry(short methodId, Object[] args)
    {
        this.methodId = methodId;
        this.args = args;
    }

    short getMethodId()
    {
        return methodId;
    }

    Object[] getArgs()
    {
        return args;
    }

    // the method text of the setter
    String getMethod()
    {
        // An id outside methodTexts throws here, whereas netConnectionHandler.methodText gives a
        // placeholder for it.
        return netJDBCPrimitives.methodTexts[methodId];
    }
}
