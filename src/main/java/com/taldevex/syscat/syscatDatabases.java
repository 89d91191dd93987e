package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the databases system catalog.
// Key: databaseName. Data: ownerName, creationMajorVersion, creationMinorVersion.
public class syscatDatabases extends syscatCatalog
{
    /**
     * databaseName is the whole key; the other three fields are data only.
     */
    private String databaseName;
    private String ownerName;
    private int creationMajorVersion;
    private int creationMinorVersion;

    public syscatDatabases()
    {
    }

    public void putDatabaseName(String databaseName)
    {
        this.databaseName = databaseName;
    }

    public String getDatabaseName()
    {
        return databaseName;
    }

    public void putOwnerName(String ownerName)
    {
        this.ownerName = ownerName;
    }

    public String getOwnerName()
    {
        return ownerName;
    }

    public void putCreationMajorVersion(int creationMajorVersion)
    {
        this.creationMajorVersion = creationMajorVersion;
    }

    public int getCreationMajorVersion()
    {
        return creationMajorVersion;
    }

    public void putCreationMinorVersion(int creationMinorVersion)
    {
        this.creationMinorVersion = creationMinorVersion;
    }

    public int getCreationMinorVersion()
    {
        return creationMinorVersion;
    }

    public int getInternalPageId() throws dbexcpException
    {
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(syscatConstants.SYSCAT_DATABASES);
    }

    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        // The database name is the only key field, at position 0.
        databaseName = syscatStatic.getKeyString(btreeKey, 0);
    }

    public void extractDataFromBuffer(bufferRange range) throws dbexcpException
    {
        bufferInputStream in = new bufferInputStream(range);
        // Owner name first, then the major and minor version ints, in the order constructData
        // writes them.
        ownerName = syscatStatic.readString(in);
        creationMajorVersion = in.getInt();
        creationMinorVersion = in.getInt();
    }

    public btreeKey constructKey() throws dbexcpException
    {
        // SYSCAT_NUM_KEY_COLS gives 1 for this catalog, so the full key is the database name
        // alone.
        return constructKey(getNumKeyFlds());
    }

    public int getNumKeyFlds()
    {
        return syscatConstants.SYSCAT_NUM_KEY_COLS[syscatConstants.SYSCAT_DATABASES];
    }

    // The first numKeyFlds key fields.
    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        btreeKey key = new btreeKey();
        // numKeyFlds 0 or less gives an empty key; any positive count gives the name.
        if (numKeyFlds > 0)
        {
            syscatStatic.addKeyString(key, databaseName);
        }
        return key;
    }

    public bufferRange constructData() throws dbexcpException
    {
        // The order here must match extractDataFromBuffer: ownerName, then major and minor as two
        // ints.
        return syscatStatic.buildData(new Object[] {
            ownerName, new Integer(creationMajorVersion), new Integer(creationMinorVersion)});
    }
}
