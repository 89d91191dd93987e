package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the views system catalog.
public class syscatViews extends syscatCatalog
{
    private int schemaId;
    private String viewName;
    private int viewId;
    private String viewDefinition;
    private byte isUpdateable;
    private int checkOption;

    public syscatViews()
    {
    }

    public void putSchemaId(int schemaId)
    {
        this.schemaId = schemaId;
    }

    public void putViewName(String viewName)
    {
        this.viewName = viewName;
    }

    public String getViewName()
    {
        return viewName;
    }

    public void putViewId(int viewId)
    {
        this.viewId = viewId;
    }

    public void putViewDefinition(String viewDefinition)
    {
        this.viewDefinition = viewDefinition;
    }

    public void putIsUpdateable(byte isUpdateable)
    {
        this.isUpdateable = isUpdateable;
    }

    public void putCheckOption(int checkOption)
    {
        this.checkOption = checkOption;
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
