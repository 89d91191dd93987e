package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the columns system catalog.
public class syscatColumns extends syscatCatalog
{
    private int tableId;
    private String columnName;
    private int columnId;
    private int position;
    private int columnType;
    private int columnLength;
    private int columnScale;
    private String defValue;

    public syscatColumns()
    {
    }

    public void putTableId(int tableId)
    {
        this.tableId = tableId;
    }

    public void putColumnName(String columnName)
    {
        this.columnName = columnName;
    }

    public String getColumnName()
    {
        return columnName;
    }

    public void putColumnId(int columnId)
    {
        this.columnId = columnId;
    }

    public int getColumnId()
    {
        return columnId;
    }

    public void putPosition(int position)
    {
        this.position = position;
    }

    public int getPosition()
    {
        return position;
    }

    public void putColumnType(int columnType)
    {
        this.columnType = columnType;
    }

    public int getColumnType()
    {
        return columnType;
    }

    public void putColumnLength(int columnLength)
    {
        this.columnLength = columnLength;
    }

    public int getColumnLength()
    {
        return columnLength;
    }

    public void putColumnScale(int columnScale)
    {
        this.columnScale = columnScale;
    }

    public void putDefValue(String defValue)
    {
        this.defValue = defValue;
    }

    public String getDefValue()
    {
        return defValue;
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
