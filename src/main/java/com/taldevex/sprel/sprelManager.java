package com.taldevex.sprel;

import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.spmgrSpaceManager;
import com.taldevex.syscat.syscatConstants;
import com.taldevex.syscat.syscatHeaderPageStatic;
import com.taldevex.syscat.syscatIntSpaceRel;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

// Space release manager: records space to free and releases it at database open.
//
// A page range to free once its deleting transaction has committed (the pages of a deleted lob)
// gets an entry in the space release catalog (internal catalog 29), inserted in that
// transaction. The committing transaction releases its entries after the commit record; an entry
// still there when the database opens is released then. Releasing an entry deletes its row first
// and then frees the pages, both as records of no transaction, so a crash in between leaks the
// pages rather than freeing them twice.
public class sprelManager
{
    /**
     * Only a positive answer is kept; false means catalogExists looks again.
     */
    private boolean spaceRelInternalCatalogExists;

    public static sprelManager getSprelManager()
    {
        return sessionManager.getCurrentDatabase().getSprelManager();
    }

    public void setSpaceRelInternalCatalogExists(boolean exists)
    {
        spaceRelInternalCatalogExists = exists;
    }

    /**
     * Records a page range to free when the current transaction commits; the entry is stored in
     * the space release catalog when the database has one. The caller hands the entry to its
     * transaction (transxnBase.addToLobPageFreeList).
     */
    public syscatIntSpaceRel createEntry(int fileNumber, int bytesOffset, int firstPageId,
        int lastPageId, int pageType, int pageId, int schemaId, int tableId, String tableName,
        boolean replicationFlag) throws dbexcpException
    {
        syscatIntSpaceRel entry = new syscatIntSpaceRel();
        entry.putFileNumber(fileNumber);
        entry.putBytesOffset(bytesOffset);
        entry.putFirstPageId(firstPageId);
        entry.putLastPageId(lastPageId);
        entry.putPageType(pageType);
        entry.putPageId(pageId);
        entry.putSchemaId(schemaId);
        entry.putTableId(tableId);
        entry.putTableName(tableName);
        entry.putReplicationFlag(replicationFlag ? (byte) 1 : (byte) 0);
        // Without the catalog the entry lives only in memory, and releaseSpace at open never sees
        // it.
        if (catalogExists())
            entry.insertRow();
        return entry;
    }

    /**
     * Releases the space recorded in the space release catalog; called when the database opens.
     */
    public void releaseSpace(String databaseName) throws dbexcpException
    {
        // Reset so this database open looks up the catalog anew.
        spaceRelInternalCatalogExists = false;
        if (!catalogExists())
            return;

        // read all entries first, then release them
        collxnVector entries = new collxnVector();
        syscatIntSpaceRel scan = new syscatIntSpaceRel();
        scan.start();
        try
        {
            while (scan.next())
                entries.addElement(copyOf(scan));
        }
        finally
        {
            scan.releaseResources();
        }
        // With no entries, no system transaction is started and the log is not written out.
        if (entries.size() == 0)
            return;

        transxnManager txnMgr = transxnManager.getTxnManager();
        transxnBase sysTxn = txnMgr.startSystemTransaction();
        try
        {
            for (int i = 0; i < entries.size(); i++)
                releaseEntry((syscatIntSpaceRel) entries.elementAt(i));
        }
        finally
        {
            // Ended even when a release fails. Entries not yet released keep their rows for the
            // next open.
            txnMgr.endSystemTransaction(sysTxn);
        }
        database db = sessionManager.getCurrentDatabase();
        // The log records of all releases are written out once at the end.
        db.getWalManager().writeAllLogRecords(true);
    }

    /**
     * Releases one entry: deletes its catalog row, if the catalog has one, and frees its pages.
     * Run under a transaction of id 0 (transxnManager.startSystemTransaction).
     */
    public void releaseEntry(syscatIntSpaceRel entry) throws dbexcpException
    {
        if (catalogExists())
            entry.deleteRow(false);

        // Fetched before the try. If fetching the last page fails, the finally still releases the
        // first page.
        dpageDataPage firstPage = dpageDataPage.getdPage(entry.getFirstPageId());
        dpageDataPage lastPage = null;
        try
        {
            // A last page id of 0 or equal to the first means a one-page range, and the page is
            // fetched once.
            if (entry.getLastPageId() == 0 || entry.getLastPageId() == entry.getFirstPageId())
            {
                lastPage = firstPage;
            }
            else
            {
                lastPage = dpageDataPage.getdPage(entry.getLastPageId());
            }
            spmgrSpaceManager.getSpaceManager().freePageChain(firstPage, lastPage);
        }
        finally
        {
            // Released only when fetched apart, so a shared first and last page is released once.
            if (lastPage != null && lastPage != firstPage)
                lastPage.releasePage();
            firstPage.releasePage();
        }
    }

    // True when the database has the space release catalog.
    private boolean catalogExists() throws dbexcpException
    {
        if (spaceRelInternalCatalogExists)
            return true;
        // A page id of 0, or error 40001, counts as no catalog. Any other error propagates.
        int catalogPageId = 0;
        try
        {
            catalogPageId = syscatHeaderPageStatic.getSystemCatalogInternalPageId(
                syscatConstants.SYSCAT_INTSPACEREL);
        }
        catch (dbexcpException e)
        {
            // 40001: the catalog was never created
            if (e.getErrorCode() != 40001)
                throw e;
        }
        spaceRelInternalCatalogExists = catalogPageId != 0;
        return spaceRelInternalCatalogExists;
    }

    private static syscatIntSpaceRel copyOf(syscatIntSpaceRel row)
    {
        syscatIntSpaceRel entry = new syscatIntSpaceRel();
        entry.putFileNumber(row.getFileNumber());
        entry.putBytesOffset(row.getBytesOffset());
        entry.putFirstPageId(row.getFirstPageId());
        entry.putLastPageId(row.getLastPageId());
        entry.putPageType(row.getPageType());
        entry.putPageId(row.getPageId());
        entry.putSchemaId(row.getSchemaId());
        entry.putTableId(row.getTableId());
        entry.putTableName(row.getTableName());
        entry.putReplicationFlag(row.getReplicationFlag());
        return entry;
    }
}
