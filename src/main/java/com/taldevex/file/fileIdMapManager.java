/*
 * Keeps an in-memory table of up to 16 page sizes, in K, indexed by page-size id, and mirrors it
 * in catalog rows that also record the highest relative file id for each size. Slot 0 holds the
 * default size, and a zero slot counts as free. addPageSizeToCatalog fills a free slot and can
 * insert a catalog row, initialize reloads the table from those rows, and addNewFileToPageSize
 * raises a size's file count in its row. maxPageSize tracks the largest registered size that is
 * within the 32K limit, and during recovery getPageSizeInK reloads the table when it meets an
 * empty slot.
 */
package com.taldevex.file;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatPageSizeMap;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.transxn.transxnBase;
import com.taldevex.util.utilUpgrade;

public class fileIdMapManager
{
    private static int maxPageSizeSlots = 16;
    public boolean m_RecoveryInProgress = false;
    /**
     * The slot index is the page-size id and the value is the page size in K; 0 marks a free slot.
     */
    private int[] pageSizeTable;

    private int maxPageSize; // max page size in K bytes

    private final int maxPageSizeLimit = 32; // max allowed page size is 32 K

    public fileIdMapManager()
    {
        pageSizeTable = null;
        initPageSizeTable();
    }

    public static fileIdMapManager getFileIdMapManager()
    {
        return sessionManager.getCurrentDatabase().getFileIdMapManager();
    }

    /**
     * Sets slot 0 only in memory, and addDefaultPageSizeToCatalog writes slot 0's row afterwards;
     * maxPageSize is reset to this size rather than compared with it.
     */
    public final void addDefaultPageSize(int PageSizeInK)
    {
        pageSizeTable[0] = PageSizeInK;

        maxPageSize = PageSizeInK;
    }

    public final synchronized void addDefaultPageSizeToCatalog()
        throws dbexcpException
    {
        insertPageSizeRow(0,pageSizeTable[0],0);
    }

    public void addPageSizeToCatalog(int PageSizeInK)
        throws dbexcpException
    {
        addPageSizeToCatalog(PageSizeInK, true);
    }

    public final synchronized void addPageSizeToCatalog(int PageSizeInK,
                                                        boolean insert)
        throws dbexcpException
    {
        // A size of 0 is ignored, and a size already in the table returns without change, so
        // adding the same size twice is harmless.
        if(PageSizeInK == 0)
            return;

        int id = -1;
        id = findPageSizeId(PageSizeInK);
        if(id >= 0)
            return;

        if( id == 0  )
        {
            // For the temp database file id must be 0.
        }
        else
            // Some other database.
        id = findFreePageSizeId();

        // When all 16 slots are taken, the error carries the requested size and the slot count as
        // its two arguments.
        if(id < 0)
        {
            String al[] = new String[2];
            al[0] = Integer.toString(PageSizeInK);
            al[1] = Integer.toString(maxPageSizeSlots);

            throw new dbexcpException(10029,al);
        }

        // With insert false, only the in-memory table and the maximum change, and no catalog row
        // is written.
        if(insert)
            insertPageSizeRow(id, PageSizeInK, 0);
        // The size is stored in its slot even above the 32K limit, and only maxPageSize ignores
        // it; with a maximum of 8, adding 16 raises the maximum to 16, while adding 64 fills a
        // slot but leaves the maximum at 16.
        pageSizeTable[id] = PageSizeInK;

        //Change the maximum page size only if the new page size is not
        // larger than the file (JVM) limit
        if(PageSizeInK > maxPageSize && PageSizeInK <= maxPageSizeLimit)
            maxPageSize = PageSizeInK;
    }

    public int constructPSGroupPageIdFor(int fileId, int pageId)
    {
        // findPageSizeId receives fileId, so the slot used is the one whose stored page size
        // equals that value; fileIdMap is built from that slot with relative file 0 and forms the
        // id from pageId.
        return new fileIdMap(findPageSizeId(fileId), 0).constructPSGroupPageIdFor(pageId);
    }

    public final int getPageSizeInK(int pageSizeId)
    {
        try
        {
            // During recovery, an empty slot makes initialize reload the table from the catalog
            // before the lookup; a reload failure is printed and reported as size 0. Ids outside 0
            // to 15 throw ArrayIndexOutOfBoundsException.
            if(m_RecoveryInProgress)
                if(pageSizeTable[pageSizeId] == 0)
                    initialize();
        }
        catch(dbexcpException e)
        {
            System.out.println(" Exception during recovery "+e);
            return 0;
        }
        return pageSizeTable[pageSizeId];
    }

    public final int getMaxPageSize()
    {
        return maxPageSize;
    }

    public final boolean getRecovery()
    {
        return m_RecoveryInProgress;
    }

    public final void setRecovery(boolean val)
    {
        m_RecoveryInProgress = val;
    }

    public synchronized void initialize()
        throws dbexcpException
    {
        // load the page size table from the catalog and track the
        // largest page size while loading

        syscatPageSizeMap psmap = new syscatPageSizeMap();
        int nsize;
        // Each catalog row overwrites the slot named by its page-size id; slots without a row keep
        // their value, and maxPageSize only ever grows here.
        collxnIEnumerator enumerate = psmap.selectRowArray(0).elements();
        while(enumerate.hasMoreElements())
        {
            psmap = (syscatPageSizeMap)enumerate.nextElement();
            nsize = psmap.getPageSize();
            pageSizeTable[psmap.getPageSizeId()] = nsize;
            if(nsize > maxPageSize && nsize <= maxPageSizeLimit)
                maxPageSize = nsize;
        }
    }

    public collxnIEnumerator getAllFileIdMaps()
      throws dbexcpException
    {
        collxnVector v = new collxnVector();
        fileIdMap f;
        syscatPageSizeMap psmap = new syscatPageSizeMap();
        collxnIEnumerator enumerate = psmap.selectRowArray(0).elements();
          while(enumerate.hasMoreElements())
        {
            psmap = (syscatPageSizeMap)enumerate.nextElement();
            int PageSizeId = psmap.getPageSizeId();
            int maxFileId = psmap.getMaxFileId();
            // Relative file ids run from 0 through maxFileId inclusive, so a row with maxFileId 2
            // yields three maps.
            for(int i = 0; i <= maxFileId; i++)
            {
                f = new fileIdMap(PageSizeId, i);
                v.addElement(f);
            }
        }
        return(v.elements());
    }

    public void upgradeTo4_1(String dbn)
        throws dbexcpException
    {
        // The catalog column row for MAXFILEID is written between start and end of the upgrade
        // helper for the named database.
        utilUpgrade uUpgrade =  new utilUpgrade(dbn);
        uUpgrade.start();

        // Create the column entry for maxfileid in syscolumns
        syscatColumns syscol = new syscatColumns();
        syscol.putTableId(26);
        syscol.putColumnName("MAXFILEID");
        syscol.putColumnId(2);
        syscol.putPosition(2);
        syscol.putColumnType(4);
        syscol.putColumnLength(10);
        syscol.putColumnScale(0);
        syscatStatic.putNullByteInSysCol(syscol, true);
        syscol.putDefValue("0");
        syscol.insertRow();

        uUpgrade.end();
    }
    // Find the slot of the page size table holding the given page size;
    // a page size of 0 maps to slot 0, -1 if not found.
    private synchronized int findPageSizeId(int PageSizeInK)
    {
        // Size 0 maps straight to slot 0 without a search.
        if(PageSizeInK == 0)
            return 0;

        for(int i = 0; i < maxPageSizeSlots; i++)
        {
            if(pageSizeTable[i] == PageSizeInK)
                return i;
        }
        return -1;
    }

    private synchronized int findFreePageSizeId()
    {
        for(int i = 0; i < maxPageSizeSlots; i++)
        {
            if(pageSizeTable[i] == 0)
                return i;
        }
        return -1;
    }

    private synchronized void insertPageSizeRow(int pageSizeId,
                                                int PageSizeInK,
                                                int maxfileId)
        throws dbexcpException
    {
        syscatPageSizeMap psmap = new syscatPageSizeMap();
        psmap.putPageSizeId(pageSizeId);
        psmap.putPageSize(PageSizeInK);
        psmap.putMaxFileId(maxfileId);

        // Add the new page size as a top action of the current transaction.
        sessionManager smgr = sessionManager.getSessionManager();
        transxnBase trx = smgr.getCurrentSession().getCurrentTransaction();
        // The row insert is bracketed as a top action of the current session's transaction.
        trx.setTopAction();
        psmap.insertRow();
        trx.endTopAction();
    }

    private synchronized void updatePageSizeRow(int pageSizeId,
                                                int PageSizeInK,
                                                int maxfileId)
        throws dbexcpException
    {
        syscatPageSizeMap psmap = new syscatPageSizeMap();
        psmap.putPageSizeId(pageSizeId);
        psmap.putPageSize(PageSizeInK);
        psmap.putMaxFileId(maxfileId);
        // Unlike insertPageSizeRow, this update is not wrapped in a top action.
        psmap.updateRow();
    }

    public final synchronized int addNewFileToPageSize(int PageSizeInK)
        throws dbexcpException
    {
        fileIdMap f = new fileIdMap(PageSizeInK);
        int pageSizeId, fileId;
        pageSizeId = f.getPageSizeId();
        // The size is replaced by the value the table holds for the resolved slot, so the updated
        // row keeps that stored size.
        PageSizeInK = getPageSizeInK(pageSizeId);
        fileId = f.getRelativeFileId();
        // If the map reports relative file 1, the row's max file id becomes 2 and the returned id
        // is that of page 0 in file 2.
        fileId++;
        updatePageSizeRow(pageSizeId, PageSizeInK, fileId);
        f = new fileIdMap(pageSizeId, fileId);
        return f.constructPSGroupPageIdFor(0);
    }

    private void initPageSizeTable()
    {
        pageSizeTable = new int[maxPageSizeSlots];
        // Every slot starts at 0, so the table begins with all 16 slots free.
        for(int i = 0; i < maxPageSizeSlots; i++)
        {
            pageSizeTable[i] = 0;
        }
    }

}
