package com.taldevex.dindex;

import com.taldevex.btree.btreeCreate;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defCache;
import com.taldevex.def.defIndexName;
import com.taldevex.syscat.syscatIndexes;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTables;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walLSN;

// DROP INDEX command. The index is that of the named table, or of the first table of the
// schema that has an index of that name; its B-tree is freed when the transaction ends.
public class dindexCommand extends commandDDL
{
    private defIndexName indexName;

    public void execute() throws dbexcpException
    {
        transxnBase txn = transxnManager.getTxnManager().getCurrentTransaction();
        walLSN lsn = txn.setStmtBeginLSN();
        try
        {
            String schemaName = schemaNameOf(indexName.getSchemaName());
            String name = indexName.getIndexName().getStringValue();
            int schemaId = syscatStatic.getSchemaId(schemaName);

            syscatIndexes index = null;
            syscatTables table = null;
            collxnIEnumerator tables = syscatStatic.getTables(schemaId);
            // The search stops at the first table that has an index of that name, in the order the
            // catalog yields the schema's tables.
            while (index == null && tables.hasMoreElements())
            {
                table = (syscatTables) tables.nextElement();
                // A null object name lets every table of the schema match.
                if (indexName.getObjectName() == null
                    || indexName.getObjectName().getStringValue().equals(table.getTableName()))
                {
                    index = syscatStatic.getIndex(table.getTableId(), name);
                }
            }
            if (index == null)
            {
                throw new dbexcpException(dbexcpConstants.dbexcpIndexNotFound);
            }
            // The privilege is checked only after the index is found, against the table it belongs
            // to, so a missing index throws first.
            syscatStatic.checkForCreateOrDropPriv(schemaName, table.getTableName(), true);
            dropIndex(table.getTableId(), index.getIndexId());
            // The cached definition is removed after the catalog change.
            defCache.getDefCache().removeFromDefTableCache(schemaId, table.getTableId());
            txn.setAlterFlag(true);
        }
        catch (dbexcpException e)
        {
            txn.rollbackTo(lsn);
            throw e;
        }
    }

    public void setIndexName(defIndexName indexName)
    {
        this.indexName = indexName;
    }

    // Drops the given index of the given table: its catalog row, and its B-tree when the
    // transaction ends.
    public static void dropIndex(int tableId, int indexId) throws dbexcpException
    {
        // Every index of the table is visited, and each one with a matching id is dropped.
        collxnIEnumerator indexes = syscatStatic.getIndexes(tableId).elements();
        while (indexes.hasMoreElements())
        {
            syscatIndexes index = (syscatIndexes) indexes.nextElement();
            if (index.getIndexId() == indexId)
            {
                // A first page of zero means there is no B-tree to drop, but the catalog row is
                // still deleted.
                if (index.getFirstPage() != 0)
                {
                    new btreeCreate(index.getFirstPage()).drop();
                }
                index.deleteRow();
            }
        }
    }
}
