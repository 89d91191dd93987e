package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the routine parameters system catalog.
public class syscatParameters extends syscatCatalog
{
    private int schemaId;
    private int routineId;
    private String parameterName;
    private int parameterType;
    private int ordinalPosition;
    private int parameterMode;
    private int parameterCode;
    private int parameterLength;
    private int parameterScale;

    public syscatParameters()
    {
    }

    public void putSchemaId(int schemaId)
    {
        this.schemaId = schemaId;
    }

    public int getSchemaId()
    {
        return schemaId;
    }

    public void putRoutineId(int routineId)
    {
        this.routineId = routineId;
    }

    public int getRoutineId()
    {
        return routineId;
    }

    public void putParameterName(String parameterName)
    {
        this.parameterName = parameterName;
    }

    public String getParameterName()
    {
        return parameterName;
    }

    public void putParameterType(int parameterType)
    {
        this.parameterType = parameterType;
    }

    public int getParameterType()
    {
        return parameterType;
    }

    public void putOrdinalPosition(int ordinalPosition)
    {
        this.ordinalPosition = ordinalPosition;
    }

    public int getOrdinalPosition()
    {
        return ordinalPosition;
    }

    public void putParameterMode(int parameterMode)
    {
        this.parameterMode = parameterMode;
    }

    public int getParameterMode()
    {
        return parameterMode;
    }

    public void putParameterCode(int parameterCode)
    {
        this.parameterCode = parameterCode;
    }

    public int getParameterCode()
    {
        return parameterCode;
    }

    public void putParameterLength(int parameterLength)
    {
        this.parameterLength = parameterLength;
    }

    public int getParameterLength()
    {
        return parameterLength;
    }

    public void putParameterScale(int parameterScale)
    {
        this.parameterScale = parameterScale;
    }

    public int getParameterScale()
    {
        return parameterScale;
    }

    public int getInternalPageId() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void extractDataFromBuffer(bufferRange range) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public btreeKey constructKey() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getNumKeyFlds()
    {
        throw new UnsupportedOperationException("gap");
    }

    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public bufferRange constructData() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
