package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the schemata system catalog.
public class syscatSchemata extends syscatCatalog
{
    private int schemaId;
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

    public String getSchemaName()
    {
        return schemaName;
    }

    public int getOwnerId()
    {
        return ownerId;
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    public String getLanguageCode()
    {
        return languageCode;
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
