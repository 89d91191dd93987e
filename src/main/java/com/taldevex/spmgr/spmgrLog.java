package com.taldevex.spmgr;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.table.tableRowHeaderPage;
import com.taldevex.transxn.transxnBase;
import com.taldevex.wal.walLogRecord;

// Log record of the space manager: page link changes, page allocation and deferred frees.
public class spmgrLog extends walLogRecord
{
    public spmgrLog()
    {
        super();
        // SPACE_LOG_CLASS
        setClassType((byte) 4);
    }

    public spmgrLog(walLogRecord rec) throws dbexcpException
    {
        this();
        duplicate(rec);
    }

    public void writeLog(dpageDataPage page, byte linkCode, int before, int after)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeLog(dpageDataPage page, byte linkCode1, int before1, int after1,
        byte linkCode2, int before2, int after2) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeAllocatedPageIdLog(spmgrFreeListHeaderPage header, int pageId)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writePageAllocateLog(dpageDataPage page) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeRecycledPageAllocateLog(transxnBase txn, dpageDataPage page)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeToTxnDeferFreePageChainLog(dpageDataPage firstPage, int lastPageId)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeToTxnDeferFreePageLog(tableRowHeaderPage rowHeaderPage, int lastPageId,
        int firstPageId, int rootPageId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
