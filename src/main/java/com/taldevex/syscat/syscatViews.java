package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the views system catalog.
// Key: schemaId, viewId. Data: viewName, viewDefinition, isUpdateable, checkOption.
public class syscatViews extends syscatCatalog
{
    private int schemaId;
    private int viewId;
    private String viewName;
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

    public int getSchemaId()
    {
        return schemaId;
    }

    public void putViewId(int viewId)
    {
        this.viewId = viewId;
    }

    public int getViewId()
    {
        return viewId;
    }

    public void putViewName(String viewName)
    {
        this.viewName = viewName;
    }

    public String getViewName()
    {
        return viewName;
    }

    public void putViewDefinition(String viewDefinition)
    {
        this.viewDefinition = viewDefinition;
    }

    public String getViewDefinition()
    {
        return viewDefinition;
    }

    public void putIsUpdateable(byte isUpdateable)
    {
        this.isUpdateable = isUpdateable;
    }

    public byte getIsUpdateable()
    {
        return isUpdateable;
    }

    public void putCheckOption(int checkOption)
    {
        this.checkOption = checkOption;
    }

    public int getCheckOption()
    {
        return checkOption;
    }

    public int getInternalPageId() throws dbexcpException
    {
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(syscatConstants.SYSCAT_VIEWS);
    }

    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        // Positions 0 and 1 follow the order in which constructKey adds the fields.
        schemaId = syscatStatic.getKeyInt(btreeKey, 0);
        viewId = syscatStatic.getKeyInt(btreeKey, 1);
    }

    public void extractDataFromBuffer(bufferRange range) throws dbexcpException
    {
        bufferInputStream in = new bufferInputStream(range);
        // The read order must match the write order of constructData: view name, definition, then
        // one byte for isUpdateable and an int for checkOption.
        viewName = syscatStatic.readString(in);
        viewDefinition = syscatStatic.readString(in);
        isUpdateable = in.getByte();
        checkOption = in.getInt();
    }

    public btreeKey constructKey() throws dbexcpException
    {
        return constructKey(getNumKeyFlds());
    }

    public int getNumKeyFlds()
    {
        return syscatConstants.SYSCAT_NUM_KEY_COLS[syscatConstants.SYSCAT_VIEWS];
    }

    // The first numKeyFlds key fields.
    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        // A count of 0 or less gives an empty key, 1 gives schemaId alone, and 2 or more gives
        // schemaId and viewId.
        btreeKey key = new btreeKey();
        if (numKeyFlds > 0)
        {
            key.addIntElement(schemaId);
        }
        if (numKeyFlds > 1)
        {
            key.addIntElement(viewId);
        }
        return key;
    }

    public bufferRange constructData() throws dbexcpException
    {
        // This order is the read order of extractDataFromBuffer. isUpdateable is boxed as a Byte
        // and checkOption as an Integer, matching the getByte and getInt reads.
        return syscatStatic.buildData(new Object[] {
            viewName, viewDefinition, new Byte(isUpdateable), new Integer(checkOption)});
    }
}
