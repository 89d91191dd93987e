package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the columns system catalog.
// Key: tableId, columnName. Data: columnId, position, columnType, columnLength, columnScale,
// nullable, defValue, identity, identityStart, identityDelta.
public class syscatColumns extends syscatCatalog
{
    private int tableId;
    private String columnName;
    private int columnId;
    private int position;
    private int columnType;
    private int columnLength;
    private int columnScale;
    private byte nullable;
    private String defValue;
    private byte identity;
    private String identityStart;
    private String identityDelta;

    public syscatColumns()
    {
    }

    public void putTableId(int tableId)
    {
        this.tableId = tableId;
    }

    public int getTableId()
    {
        return tableId;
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

    public int getColumnScale()
    {
        return columnScale;
    }

    public void putNullable(byte nullable)
    {
        this.nullable = nullable;
    }

    public byte getNullable()
    {
        return nullable;
    }

    public void putDefValue(String defValue)
    {
        this.defValue = defValue;
    }

    public String getDefValue()
    {
        return defValue;
    }

    public void putIdentity(byte identity)
    {
        this.identity = identity;
    }

    public byte getIdentity()
    {
        return identity;
    }

    public void putIdentityStart(String identityStart)
    {
        this.identityStart = identityStart;
    }

    public String getIdentityStart()
    {
        return identityStart;
    }

    public void putIdentityDelta(String identityDelta)
    {
        this.identityDelta = identityDelta;
    }

    public String getIdentityDelta()
    {
        return identityDelta;
    }

    public int getInternalPageId() throws dbexcpException
    {
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(syscatConstants.SYSCAT_COLUMNS);
    }

    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        // Key positions: tableId at 0 and columnName at 1, as constructKey builds them.
        tableId = syscatStatic.getKeyInt(btreeKey, 0);
        columnName = syscatStatic.getKeyString(btreeKey, 1);
    }

    public void extractDataFromBuffer(bufferRange range) throws dbexcpException
    {
        // Fields are read in exactly the order constructData writes them. Changing one method
        // means changing the other, or stored rows read back shifted.
        bufferInputStream in = new bufferInputStream(range);
        columnId = in.getInt();
        position = in.getInt();
        columnType = in.getInt();
        columnLength = in.getInt();
        columnScale = in.getInt();
        nullable = in.getByte();
        // The strings sit between fixed-width fields, so readString must consume exactly what
        // buildData wrote for each one.
        defValue = syscatStatic.readString(in);
        identity = in.getByte();
        identityStart = syscatStatic.readString(in);
        identityDelta = syscatStatic.readString(in);
    }

    public btreeKey constructKey() throws dbexcpException
    {
        // The full key uses all fields, 2 here from SYSCAT_NUM_KEY_COLS[SYSCAT_COLUMNS].
        return constructKey(getNumKeyFlds());
    }

    public int getNumKeyFlds()
    {
        return syscatConstants.SYSCAT_NUM_KEY_COLS[syscatConstants.SYSCAT_COLUMNS];
    }

    // The first numKeyFlds key fields.
    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        btreeKey key = new btreeKey();
        // numKeyFlds 1 keys on tableId alone. 2 adds the column name, and 0 or less gives an empty
        // key.
        if (numKeyFlds > 0)
        {
            key.addIntElement(tableId);
        }
        if (numKeyFlds > 1)
        {
            syscatStatic.addKeyString(key, columnName);
        }
        return key;
    }

    public bufferRange constructData() throws dbexcpException
    {
        // Integer values are read back with getInt and Byte values with getByte. A box type
        // changed here must be matched in extractDataFromBuffer, in the same position.
        return syscatStatic.buildData(new Object[] {
            new Integer(columnId), new Integer(position), new Integer(columnType),
            new Integer(columnLength), new Integer(columnScale), new Byte(nullable), defValue,
            new Byte(identity), identityStart, identityDelta});
    }
}
