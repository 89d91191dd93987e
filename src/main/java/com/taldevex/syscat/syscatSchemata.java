package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the schemata system catalog.
// Key: schema name. Data: schema id, owner id, country code, language code (the codes are
// absent from rows of older catalogs and then read as null).
public class syscatSchemata extends syscatCatalog
{
    private int schemaId;
    /**
     * The name is the whole key; the id is data, so getSchema(int) scans every schema.
     */
    private String schemaName;
    private int ownerId;
    private String countryCode;
    private String languageCode;

    public syscatSchemata()
    {
    }

    public int getSchemaId()
    {
        return schemaId;
    }

    public void putSchemaId(int schemaId)
    {
        this.schemaId = schemaId;
    }

    public String getSchemaName()
    {
        return schemaName;
    }

    public void putSchemaName(String schemaName)
    {
        this.schemaName = schemaName;
    }

    public int getOwnerId()
    {
        return ownerId;
    }

    public void putOwnerId(int ownerId)
    {
        this.ownerId = ownerId;
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    public void putCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
    }

    public String getLanguageCode()
    {
        return languageCode;
    }

    public void putLanguageCode(String languageCode)
    {
        this.languageCode = languageCode;
    }

    public int getInternalPageId() throws dbexcpException
    {
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(syscatConstants.SYSCAT_SCHEMATA);
    }

    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        schemaName = syscatStatic.getKeyString(btreeKey, 0);
    }

    public void extractDataFromBuffer(bufferRange range) throws dbexcpException
    {
        bufferInputStream in = new bufferInputStream(range);
        schemaId = in.getInt();
        ownerId = in.getInt();
        // Reset first, so an object reused for another row does not keep the previous row's codes.
        countryCode = null;
        languageCode = null;
        // Rows written before the codes existed end after ownerId; rows written by constructData
        // always have at least the two flag bytes here.
        if (in.getRemaining() > 0)
        {
            countryCode = syscatStatic.readString(in);
            languageCode = syscatStatic.readString(in);
        }
    }

    public btreeKey constructKey() throws dbexcpException
    {
        return constructKey(getNumKeyFlds());
    }

    public int getNumKeyFlds()
    {
        return syscatConstants.SYSCAT_NUM_KEY_COLS[syscatConstants.SYSCAT_SCHEMATA];
    }

    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        btreeKey key = new btreeKey();
        if (numKeyFlds > 0)
        {
            syscatStatic.addKeyString(key, schemaName);
        }
        return key;
    }

    public bufferRange constructData() throws dbexcpException
    {
        // Both codes are always written, a null code as a lone 0 flag, so rows written now always
        // take the branch in extractDataFromBuffer.
        return syscatStatic.buildData(new Object[] {
            new Integer(schemaId), new Integer(ownerId), countryCode, languageCode});
    }
}
