package com.taldevex.spmgr;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.table.tableRowHeaderPage;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walConstants;
import com.taldevex.wal.walLSN;
import com.taldevex.wal.walLogRecord;

// Log record of the space manager: page link changes, page allocation and deferred frees.
//
// Record types and data (ints high byte first):
//   WAL_LOG_TYPE_SPACE (9), redo-undo, on the changed page: byte n (1 or 2), then n times
//     byte link code (1 next page id, 2 previous page id), int before, int after.
//     Its compensation record has the same form with before and after swapped.
//   WAL_LOG_TYPE_ALLOCATEDPAGEID (23), redo only, on the free list header: int new page id.
//   WAL_LOG_TYPE_PAGEALLOCATE (12), redo only, on the allocated page: no data; redo links the
//     page to itself and types a page never written.
//   WAL_LOG_TYPE_DEFERFPCHAIN (21), redo only, on the first page of the chain: int first page
//     id, int last page id.
//   WAL_LOG_TYPE_DEFERFP (24), redo only, on the row header page: int last page id, int first
//     page id, int root page id.
// The deferral records change no page; they note which chain the transaction frees at its end.
public class spmgrLog extends walLogRecord
{
    public spmgrLog()
    {
        super();
        // Every record built here carries the space log class.
        setClassType(walConstants.SPACE_LOG_CLASS);
    }

    public spmgrLog(walLogRecord rec) throws dbexcpException
    {
        this();
        // Takes over the content of rec.
        duplicate(rec);
    }

    // Logs one link change of the page, made before this call.
    public void writeLog(dpageDataPage page, byte linkCode, int before, int after)
        throws dbexcpException
    {
        // One count byte plus 9 bytes per entry (link code, before, after), so one change takes 10
        // bytes and two take 19.
        byte[] data = new byte[1 + 9];
        data[0] = 1;
        putLink(data, 1, linkCode, before, after);
        setBufferRange(new bufferRange(data));
        // The page already holds the after value; the before value is kept for undo.
        writeRedoUndoLog(page, walConstants.WAL_LOG_TYPE_SPACE);
    }

    // Logs two link changes of the page in one record.
    public void writeLog(dpageDataPage page, byte linkCode1, int before1, int after1,
        byte linkCode2, int before2, int after2) throws dbexcpException
    {
        byte[] data = new byte[1 + 9 + 9];
        data[0] = 2;
        putLink(data, 1, linkCode1, before1, after1);
        // The second entry starts at 1 + 9 = 10.
        putLink(data, 10, linkCode2, before2, after2);
        setBufferRange(new bufferRange(data));
        writeRedoUndoLog(page, walConstants.WAL_LOG_TYPE_SPACE);
    }

    // Logs a page id taken from the header's never-used pages.
    public void writeAllocatedPageIdLog(spmgrFreeListHeaderPage header, int pageId)
        throws dbexcpException
    {
        byte[] data = new byte[4];
        putInt(data, 0, pageId);
        setBufferRange(new bufferRange(data));
        // Redo only: a taken page id is never handed back, and redo never lowers the count.
        writeRedoLog(header, walConstants.WAL_LOG_TYPE_ALLOCATEDPAGEID, currentTransaction());
    }

    // Logs the allocation of a new page.
    public void writePageAllocateLog(dpageDataPage page) throws dbexcpException
    {
        // No data: redo needs only the record's page id and page type.
        setBufferRange(new bufferRange(new byte[0]));
        writeRedoLog(page, walConstants.WAL_LOG_TYPE_PAGEALLOCATE, currentTransaction());
    }

    /**
     * Logs the allocation of a page taken from the free list, ending the top action the space
     * manager opened for taking it.
     */
    public void writeRecycledPageAllocateLog(transxnBase txn, dpageDataPage page)
        throws dbexcpException
    {
        // Written by closing the top action. By ARIES top-action rules, a later rollback of the
        // transaction does not undo the steps inside it.
        txn.endTopAction(this, page, walConstants.WAL_LOG_TYPE_PAGEALLOCATE, null);
    }

    // Notes the chain from firstPage to lastPageId deferred to the end of the transaction.
    public void writeToTxnDeferFreePageChainLog(dpageDataPage firstPage, int lastPageId)
        throws dbexcpException
    {
        byte[] data = new byte[8];
        putInt(data, 0, firstPage.getPageId());
        putInt(data, 4, lastPageId);
        setBufferRange(new bufferRange(data));
        // Logged on the first page but changes nothing there; redo skips this type.
        writeRedoLog(firstPage, walConstants.WAL_LOG_TYPE_DEFERFPCHAIN, currentTransaction());
    }

    // Notes the pages of a table deferred to the end of the transaction.
    public void writeToTxnDeferFreePageLog(tableRowHeaderPage rowHeaderPage, int lastPageId,
        int firstPageId, int rootPageId) throws dbexcpException
    {
        byte[] data = new byte[12];
        // The order is last, first, root. This differs from the chain record, which puts the first
        // page id before the last.
        putInt(data, 0, lastPageId);
        putInt(data, 4, firstPageId);
        putInt(data, 8, rootPageId);
        setBufferRange(new bufferRange(data));
        writeRedoLog(rowHeaderPage, walConstants.WAL_LOG_TYPE_DEFERFP, currentTransaction());
    }

    /**
     * Applies the record to its page when the page does not hold it yet (its LSN is lower), and
     * stamps the page with the record's LSN.
     */
    public void redo() throws dbexcpException
    {
        byte recType = getRecType();
        // Only these three types change a page.
        if (recType != walConstants.WAL_LOG_TYPE_SPACE
            && recType != walConstants.WAL_LOG_TYPE_ALLOCATEDPAGEID
            && recType != walConstants.WAL_LOG_TYPE_PAGEALLOCATE)
        {
            // the deferral records change no page
            return;
        }
        // Records with no positive page id have no page to redo.
        if (getPageId() <= 0)
        {
            return;
        }

        dpageDataPage page = getdPage(getPageId());
        try
        {
            walLSN pageLSN = page.getLSN();
            // A page LSN at or above the record's means the change is already on the page. A page
            // with no LSN is redone.
            if (pageLSN != null && pageLSN.compareTo(getLSN()) >= 0)
            {
                return;
            }

            switch (recType)
            {
                case walConstants.WAL_LOG_TYPE_SPACE:
                    applyLinks(page, false);
                    break;

                case walConstants.WAL_LOG_TYPE_ALLOCATEDPAGEID:
                    // On any other page type the count is left alone, but the page is still
                    // stamped below.
                    if (page instanceof spmgrFreeListHeaderPage)
                    {
                        ((spmgrFreeListHeaderPage) page).redoAllocatedPageId(getInt(0));
                    }
                    break;

                case walConstants.WAL_LOG_TYPE_PAGEALLOCATE:
                    page.prepareForModify();
                    // Linked to itself, as an empty chain.
                    page.initialize(page.getPageId(), page.getPageId());
                    // a page never written yet gets the type it was allocated with
                    if (page.getInternalPageType() == 0 && getPageType() != 0)
                    {
                        page.putType((byte) getPageType());
                    }
                    break;

                default:
                    break;
            }
            // Stamped after the change, so a repeat redo of this record is skipped.
            page.prepareForModify();
            page.modifyLSN(getLSN());
        }
        finally
        {
            // Every page fetched here is released, on error too.
            page.releasePage();
        }
    }

    /**
     * Undoes a link change: the before values go back on the page and a compensation record is
     * written. The other records are redo only and have nothing to undo.
     */
    public void undo() throws dbexcpException
    {
        if (getRecType() != walConstants.WAL_LOG_TYPE_SPACE)
        {
            return;
        }

        dpageDataPage page = getdPage(getPageId());
        try
        {
            // The before values go back on the page before the compensation record is written.
            applyLinks(page, true);

            // the compensation record holds the change just made
            bufferRange range = getBufferRange();
            byte[] source = range.getDataBlock();
            int offset = range.getOffset();
            int count = source[offset];
            // Same count, each entry with before and after swapped. Example: next 7→9 gives a
            // compensation entry of next 9→7, whose redo sets 7 again.
            byte[] data = new byte[1 + 9 * count];
            data[0] = (byte) count;
            for (int i = 0; i < count; i++)
            {
                int entry = offset + 1 + 9 * i;
                // entry + 5 is the after value and entry + 1 the before value; they are passed
                // swapped.
                putLink(data, 1 + 9 * i, source[entry],
                    getIntAt(source, entry + 5), getIntAt(source, entry + 1));
            }

            spmgrLog clr = new spmgrLog();
            clr.setBufferRange(new bufferRange(data));
            clr.writeClrLog(page, walConstants.WAL_LOG_TYPE_SPACE, this);
        }
        finally
        {
            page.releasePage();
        }
    }

    public String toString()
    {
        return "spmgrLog type " + getRecType() + " page " + getPageId() + " lsn " + getLSN();
    }

    // Sets the logged links of the page to their after values, or before values on undo.
    private void applyLinks(dpageDataPage page, boolean undo) throws dbexcpException
    {
        bufferRange range = getBufferRange();
        byte[] data = range.getDataBlock();
        int offset = range.getOffset();
        int count = data[offset];

        if (undo)
        {
            // last change first
            for (int i = count - 1; i >= 0; i--)
            {
                int entry = offset + 1 + 9 * i;
                dpageDataPage.modifyPageId(page, data[entry], getIntAt(data, entry + 1));
            }
        }
        else
        {
            for (int i = 0; i < count; i++)
            {
                int entry = offset + 1 + 9 * i;
                dpageDataPage.modifyPageId(page, data[entry], getIntAt(data, entry + 5));
            }
        }
    }

    // The int at the given position of the record data.
    private int getInt(int position)
    {
        bufferRange range = getBufferRange();
        // Positions are relative to the range's offset, since the data may sit inside a larger
        // buffer.
        return getIntAt(range.getDataBlock(), range.getOffset() + position);
    }

    private static void putLink(byte[] data, int offset, byte linkCode, int before, int after)
    {
        data[offset] = linkCode;
        putInt(data, offset + 1, before);
        putInt(data, offset + 5, after);
    }

    private static int getIntAt(byte[] b, int pos)
    {
        // Big-endian. The & 0xff removes the sign extension of each byte.
        return ((b[pos] & 0xff) << 24) | ((b[pos + 1] & 0xff) << 16)
            | ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
    }

    private static void putInt(byte[] b, int pos, int value)
    {
        b[pos] = (byte) (value >>> 24);
        b[pos + 1] = (byte) (value >>> 16);
        b[pos + 2] = (byte) (value >>> 8);
        b[pos + 3] = (byte) value;
    }

    private static transxnBase currentTransaction()
    {
        return transxnManager.getTxnManager().getCurrentTransaction();
    }
}
