package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtDateTime;

// Row of the routines system catalog.
// Key: schemaId, routineName, specificName. Data: routineId, routineType, language,
// specificSchemaId, isDeterministic, dataAccess, externalSchemaId, externalName, parameterStyle,
// returnType, routineCreation, reentrant.
public class syscatRoutines extends syscatCatalog
{
    private int schemaId;
    /**
     * A null routine or specific name is stored as an empty string key and reads back as empty.
     */
    private String routineName;
    /**
     * The third key field, so a lookup by specific name alone cannot use a prefix and scans the
     * schema's routines.
     */
    private String specificName;
    private int routineId;
    private int routineType;
    private int language;
    private int specificSchemaId;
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

    public void putSpecificName(String specificName)
    {
        this.specificName = specificName;
    }

    public String getSpecificName()
    {
        return specificName;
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

    public void putExternalSchemaId(int externalSchemaId)
    {
        this.externalSchemaId = externalSchemaId;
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
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(syscatConstants.SYSCAT_ROUTINES);
    }

    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        schemaId = syscatStatic.getKeyInt(btreeKey, 0);
        routineName = syscatStatic.getKeyString(btreeKey, 1);
        specificName = syscatStatic.getKeyString(btreeKey, 2);
    }

    public void extractDataFromBuffer(bufferRange range) throws dbexcpException
    {
        // The buffer has no field tags; the read order must match constructData exactly, or every
        // later field is read from the wrong bytes.
        bufferInputStream in = new bufferInputStream(range);
        routineId = in.getInt();
        routineType = in.getInt();
        language = in.getInt();
        specificSchemaId = in.getInt();
        isDeterministic = in.getByte();
        dataAccess = in.getInt();
        externalSchemaId = in.getInt();
        // A flagged string; a null external name is written as a 0 flag and reads back as null.
        externalName = syscatStatic.readString(in);
        parameterStyle = in.getInt();
        returnType = in.getInt();
        // A null creation time round-trips as null in the same way.
        routineCreation = syscatStatic.readDateTime(in);
        reentrant = in.getByte();
    }

    public btreeKey constructKey() throws dbexcpException
    {
        return constructKey(getNumKeyFlds());
    }

    public int getNumKeyFlds()
    {
        return syscatConstants.SYSCAT_NUM_KEY_COLS[syscatConstants.SYSCAT_ROUTINES];
    }

    // The first numKeyFlds key fields.
    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        btreeKey key = new btreeKey();
        if (numKeyFlds > 0)
        {
            // A count of 2 gives schema and routine name, the prefix getRoutine looks up.
            key.addIntElement(schemaId);
        }
        if (numKeyFlds > 1)
        {
            syscatStatic.addKeyString(key, routineName);
        }
        if (numKeyFlds > 2)
        {
            syscatStatic.addKeyString(key, specificName);
        }
        return key;
    }

    public bufferRange constructData() throws dbexcpException
    {
        // The stored layout: 4-byte ints, single bytes for isDeterministic and reentrant, flagged
        // values for externalName and routineCreation. extractDataFromBuffer reads them back in
        // this order.
        return syscatStatic.buildData(new Object[] {
            new Integer(routineId), new Integer(routineType), new Integer(language),
            new Integer(specificSchemaId), new Byte(isDeterministic), new Integer(dataAccess),
            new Integer(externalSchemaId), externalName, new Integer(parameterStyle),
            new Integer(returnType), routineCreation, new Byte(reentrant)});
    }
}
