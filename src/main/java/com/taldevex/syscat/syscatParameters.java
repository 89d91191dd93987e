package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the parameters system catalog.
// Key: schemaId, routineId, parameterType, ordinalPosition. Data: parameterName, parameterMode,
// parameterCode, parameterLength, parameterScale.
public class syscatParameters extends syscatCatalog
{
    private int schemaId;
    private int routineId;
    private int parameterType;
    private int ordinalPosition;
    private String parameterName;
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

    public void putParameterName(String parameterName)
    {
        this.parameterName = parameterName;
    }

    public String getParameterName()
    {
        return parameterName;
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
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(syscatConstants.SYSCAT_PARAMETERS);
    }

    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        // Key positions 0 to 3: schemaId, routineId, parameterType, ordinalPosition. This is the
        // same order constructKey adds them.
        schemaId = syscatStatic.getKeyInt(btreeKey, 0);
        routineId = syscatStatic.getKeyInt(btreeKey, 1);
        parameterType = syscatStatic.getKeyInt(btreeKey, 2);
        ordinalPosition = syscatStatic.getKeyInt(btreeKey, 3);
    }

    public void extractDataFromBuffer(bufferRange range) throws dbexcpException
    {
        bufferInputStream in = new bufferInputStream(range);
        // The name string comes first, then four ints: mode, code, length and scale. constructData
        // writes the same order.
        parameterName = syscatStatic.readString(in);
        parameterMode = in.getInt();
        parameterCode = in.getInt();
        parameterLength = in.getInt();
        parameterScale = in.getInt();
    }

    public btreeKey constructKey() throws dbexcpException
    {
        // The full key has 4 fields, from SYSCAT_NUM_KEY_COLS[SYSCAT_PARAMETERS].
        return constructKey(getNumKeyFlds());
    }

    public int getNumKeyFlds()
    {
        return syscatConstants.SYSCAT_NUM_KEY_COLS[syscatConstants.SYSCAT_PARAMETERS];
    }

    // The first numKeyFlds key fields.
    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        btreeKey key = new btreeKey();
        // Fields go in as a prefix of the key. numKeyFlds 2 gives schemaId and routineId, 4 gives
        // the whole key, and 0 or less gives an empty key.
        if (numKeyFlds > 0)
        {
            key.addIntElement(schemaId);
        }
        if (numKeyFlds > 1)
        {
            key.addIntElement(routineId);
        }
        if (numKeyFlds > 2)
        {
            key.addIntElement(parameterType);
        }
        if (numKeyFlds > 3)
        {
            key.addIntElement(ordinalPosition);
        }
        return key;
    }

    public bufferRange constructData() throws dbexcpException
    {
        // Values are boxed in the order extractDataFromBuffer reads them. Moving parameterName
        // would shift every int read after it.
        return syscatStatic.buildData(new Object[] {
            parameterName, new Integer(parameterMode), new Integer(parameterCode),
            new Integer(parameterLength), new Integer(parameterScale)});
    }
}
