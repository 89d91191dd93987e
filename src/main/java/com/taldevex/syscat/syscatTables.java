package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtDateTime;

// Row of the tables system catalog.
// Key: schemaId, tableName. Data: tableId, tableType, tableOrgType, firstPage, pageSizeInK,
// lobPageSizeInK, commitBehavior, creation, modTime.
public class syscatTables extends syscatCatalog
{
    private int schemaId;
    private String tableName;
    private int tableId;
    private int tableType;
    private int tableOrgType;
    private int firstPage;
    private int pageSizeInK;
    private int lobPageSizeInK;
    private short commitBehavior;
    private dtDateTime creation;
    private dtDateTime modTime;

    public syscatTables()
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

    public void putTableName(String tableName)
    {
        this.tableName = tableName;
    }

    public String getTableName()
    {
        return tableName;
    }

    public void putTableId(int tableId)
    {
        this.tableId = tableId;
    }

    public int getTableId()
    {
        return tableId;
    }

    public void putTableType(int tableType)
    {
        this.tableType = tableType;
    }

    public int getTableType()
    {
        return tableType;
    }

    public void putTableOrgType(int tableOrgType)
    {
        this.tableOrgType = tableOrgType;
    }

    public int getTableOrgType()
    {
        return tableOrgType;
    }

    public void putFirstPage(int firstPage)
    {
        this.firstPage = firstPage;
    }

    public int getFirstPage()
    {
        return firstPage;
    }

    public void putPageSizeInK(int pageSizeInK)
    {
        this.pageSizeInK = pageSizeInK;
    }

    public int getPageSizeInK()
    {
        return pageSizeInK;
    }

    public void putLobPageSizeInK(int lobPageSizeInK)
    {
        this.lobPageSizeInK = lobPageSizeInK;
    }

    public int getLobPageSizeInK()
    {
        return lobPageSizeInK;
    }

    public void putCommitBehavior(short commitBehavior)
    {
        this.commitBehavior = commitBehavior;
    }

    public short getCommitBehavior()
    {
        return commitBehavior;
    }

    public void putCreation(dtDateTime creation)
    {
        this.creation = creation;
    }

    public dtDateTime getCreation()
    {
        return creation;
    }

    public void putModTime(dtDateTime modTime)
    {
        this.modTime = modTime;
    }

    public dtDateTime getModTime()
    {
        return modTime;
    }

    public int getInternalPageId() throws dbexcpException
    {
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(syscatConstants.SYSCAT_TABLES);
    }

    /**
     * Key positions follow constructKey: 0 is schemaId and 1 is tableName. tableId is a data
     * field, not a key field.
     */
    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        schemaId = syscatStatic.getKeyInt(btreeKey, 0);
        tableName = syscatStatic.getKeyString(btreeKey, 1);
    }

    /**
     * The read order must match constructData: six ints, one short, then two date-times. A change
     * on either side shifts every later field of stored rows.
     */
    public void extractDataFromBuffer(bufferRange range) throws dbexcpException
    {
        bufferInputStream in = new bufferInputStream(range);
        tableId = in.getInt();
        tableType = in.getInt();
        tableOrgType = in.getInt();
        firstPage = in.getInt();
        pageSizeInK = in.getInt();
        lobPageSizeInK = in.getInt();
        // commitBehavior is a short, written as a Short in constructData. Reading it with getInt
        // would misalign creation and modTime.
        commitBehavior = in.getShort();
        creation = syscatStatic.readDateTime(in);
        modTime = syscatStatic.readDateTime(in);
    }

    public btreeKey constructKey() throws dbexcpException
    {
        return constructKey(getNumKeyFlds());
    }

    public int getNumKeyFlds()
    {
        return syscatConstants.SYSCAT_NUM_KEY_COLS[syscatConstants.SYSCAT_TABLES];
    }

    // The first numKeyFlds key fields.
    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        // With numKeyFlds 1 the key is schemaId alone, a prefix shared by every table row of that
        // schema. 2 adds tableName, and 0 gives an empty key.
        btreeKey key = new btreeKey();
        if (numKeyFlds > 0)
        {
            key.addIntElement(schemaId);
        }
        if (numKeyFlds > 1)
        {
            syscatStatic.addKeyString(key, tableName);
        }
        return key;
    }

    public bufferRange constructData() throws dbexcpException
    {
        // This element order and these boxed widths define the stored layout that
        // extractDataFromBuffer reads back. Keep new Short for commitBehavior.
        return syscatStatic.buildData(new Object[] {
            new Integer(tableId), new Integer(tableType), new Integer(tableOrgType),
            new Integer(firstPage), new Integer(pageSizeInK), new Integer(lobPageSizeInK),
            new Short(commitBehavior), creation, modTime});
    }
}
