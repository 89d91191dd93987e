package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtDateTime;

// Row of the routines system catalog.
public class syscatRoutines extends syscatCatalog
{
    private int schemaId;
    private String routineName;
    private int routineId;
    private int routineType;
    private int language;
    private int specificSchemaId;
    private String specificName;
    private byte isDeterministic;
    private int dataAccess;
    private int externalSchemaId;
    private String externalName;
    private int parameterStyle;
    private int returnType;
    private dtDateTime routineCreation;
    private byte reentrant;

    public syscatRoutines()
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

    public void putRoutineName(String routineName)
    {
        this.routineName = routineName;
    }

    public String getRoutineName()
    {
        return routineName;
    }

    public void putRoutineId(int routineId)
    {
        this.routineId = routineId;
    }

    public int getRoutineId()
    {
        return routineId;
    }

    public void putRoutineType(int routineType)
    {
        this.routineType = routineType;
    }

    public int getRoutineType()
    {
        return routineType;
    }

    public void putLanguage(int language)
    {
        this.language = language;
    }

    public int getLanguage()
    {
        return language;
    }

    public void putSpecificSchemaId(int specificSchemaId)
    {
        this.specificSchemaId = specificSchemaId;
    }

    public int getSpecificSchemaId()
    {
        return specificSchemaId;
    }

    public void putSpecificName(String specificName)
    {
        this.specificName = specificName;
    }

    public String getSpecificName()
    {
        return specificName;
    }

    public void putIsDeterministic(byte isDeterministic)
    {
        this.isDeterministic = isDeterministic;
    }

    public byte getIsDeterministic()
    {
        return isDeterministic;
    }

    public void putDataAccess(int dataAccess)
    {
        this.dataAccess = dataAccess;
    }

    public int getDataAccess()
    {
        return dataAccess;
    }

    public int getExternalSchemaId()
    {
        return externalSchemaId;
    }

    public void putExternalName(String externalName)
    {
        this.externalName = externalName;
    }

    public String getExternalName()
    {
        return externalName;
    }

    public void putParameterStyle(int parameterStyle)
    {
        this.parameterStyle = parameterStyle;
    }

    public int getParameterStyle()
    {
        return parameterStyle;
    }

    public void putReturnType(int returnType)
    {
        this.returnType = returnType;
    }

    public int getReturnType()
    {
        return returnType;
    }

    public void putRoutineCreation(dtDateTime routineCreation)
    {
        this.routineCreation = routineCreation;
    }

    public dtDateTime getRoutineCreation()
    {
        return routineCreation;
    }

    public void putReentrant(byte reentrant)
    {
        this.reentrant = reentrant;
    }

    public byte getReentrant()
    {
        return reentrant;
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
