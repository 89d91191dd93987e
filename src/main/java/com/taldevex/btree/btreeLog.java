package com.taldevex.btree;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheConstants;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walLogRecord;

// Log record (class type 3) of btree operations on btree and btree control pages.
//
// Record types and their data (big-endian; a key is stored as its image, see btreeKey):
//   REC_CREATE     (redo)       none; the control page is initialized
//   REC_CONTROL    (redo-undo)  byte field type, int position, int delta, and for field types
//                               4 and 5 a copy of all control fields after the change.
//                               Field type 1: selectivity factors from position on change by
//                               delta; 4: position pages and delta leaf pages are added; 5: the
//                               tree got one level deeper.
//   REC_INIT_PAGE  (redo)       int control page id, byte page flags; the page is initialized
//   REC_PAGE_FLAGS (redo)       byte page flags
//   REC_SPLIT      (redo)       short position, short count; the keys moved off the page
//   REC_NEW_PAGE   (redo)       int control page id, byte page flags, short count, the keys
//   REC_INSERT     (redo-undo)  int control page id, the key inserted into the page
//   REC_DELETE     (redo-undo)  int control page id, the key deleted from the page
// Page flags: PF_LEAF, PF_ROOT, PF_END, PF_INCLUDE_DATA. Compensation records of key inserts
// and deletes use REC_INSERT and REC_DELETE, of control changes REC_CONTROL.
public class btreeLog extends walLogRecord
{
    static final byte REC_CREATE = 1;
    static final byte REC_CONTROL = 2;
    static final byte REC_INIT_PAGE = 3;
    static final byte REC_PAGE_FLAGS = 4;
    static final byte REC_SPLIT = 5;
    static final byte REC_NEW_PAGE = 6;
    static final byte REC_INSERT = 9;
    static final byte REC_DELETE = 10;

    private static final int PF_LEAF = 0x01;
    private static final int PF_ROOT = 0x02;
    private static final int PF_END = 0x04;
    private static final int PF_INCLUDE_DATA = 0x08;

    // leaf insert prepared during a split, written once the top action ended
    private static ThreadLocal deferredLog = new ThreadLocal();

    // page of a prepared insert
    private btreePage deferredPage = null;

    public btreeLog()
    {
        super();
        // Class type 3 ties the record to this class.
        setClassType((byte) 3);
    }

    public btreeLog(walLogRecord rec) throws dbexcpException
    {
        this();
        duplicate(rec);
    }

    public void redo() throws dbexcpException
    {
        // don't apply the record when the page already holds it
        if (getPageId() > 0 && !verifyRedo())
            return;
        switch (getRecType())
        {
        case REC_CREATE:
            redoCreate();
            break;
        case REC_CONTROL:
            applyControl(false);
            break;
        case REC_INIT_PAGE:
            redoInitPage();
            break;
        case REC_PAGE_FLAGS:
            redoPageFlags();
            break;
        case REC_SPLIT:
            redoSplit();
            break;
        case REC_NEW_PAGE:
            redoNewPage();
            break;
        case REC_INSERT:
            redoKey(true);
            break;
        case REC_DELETE:
            redoKey(false);
            break;
        default:
            // Unknown record types are ignored.
            break;
        }
    }

    // Rolls back the record, writing compensation records. Structure changes are redo-only:
    // they are done in top actions, which undo skips.
    public void undo() throws dbexcpException
    {
        switch (getRecType())
        {
        case REC_INSERT:
            undoKey(true);
            break;
        case REC_DELETE:
            undoKey(false);
            break;
        case REC_CONTROL:
            applyControl(true);
            break;
        // All other record types are redo-only and have nothing to undo.
        default:
            break;
        }
    }

    public void writeCreateLog(transxnBase transaction, btreeControlPage controlPage)
        throws dbexcpException
    {
        // REC_CREATE carries no data.
        setBufferRange(new bufferRange(new byte[0]));
        writeRedoLog(controlPage, REC_CREATE, transaction);
    }

    public void logControlPageCreate(transxnBase transaction, btreeControlPage controlPage)
        throws dbexcpException
    {
        writeCreateLog(transaction, controlPage);
    }

    public void writeControlPageLog(btreeControlPage controlPage, byte fieldType, int position, int delta)
        throws dbexcpException
    {
        setBufferRange(new bufferRange(controlData(controlPage, fieldType, position, delta)));
        writeRedoUndoLog(controlPage, REC_CONTROL);
    }

    public void logControlPageFields(btreeControlPage controlPage, byte fieldType, int position, int delta)
        throws dbexcpException
    {
        writeControlPageLog(controlPage, fieldType, position, delta);
    }

    public void writeBtreeHdrLog(btreeRootPage rootPage) throws dbexcpException
    {
        // 4-byte control page id followed by the flags byte.
        byte[] b = new byte[5];
        btreeKey.putIntAt(b, 0, rootPage.getControlPageId());
        b[4] = pageFlags(rootPage);
        setBufferRange(new bufferRange(b));
        writeRedoLog(rootPage, REC_INIT_PAGE, currentTransaction());
    }

    public void writePageFlagLog(btreePage page) throws dbexcpException
    {
        byte[] b = new byte[1];
        b[0] = pageFlags(page);
        setBufferRange(new bufferRange(b));
        writeRedoLog(page, REC_PAGE_FLAGS, currentTransaction());
    }

    // The keys now on dstPage were taken off the end of srcPage.
    public void writeSplitLog(btreePage srcPage, btreePage dstPage) throws dbexcpException
    {
        // Position is srcPage's key count after the move and count is dstPage's key count; redo
        // deletes count keys from position on.
        byte[] b = new byte[4];
        btreeKey.putShortAt(b, 0, (short) srcPage.getNumberOfKeys());
        btreeKey.putShortAt(b, 2, (short) dstPage.getNumberOfKeys());
        setBufferRange(new bufferRange(b));
        writeRedoLog(srcPage, REC_SPLIT, currentTransaction());
    }

    // The new page with its flags and all its keys.
    public void writeNewPageLog(btreePage srcPage, btreePage dstPage) throws dbexcpException
    {
        int count = dstPage.getNumberOfKeys();
        btreeKey[] keys = new btreeKey[count];
        // 7 = int control page id + flags byte + short key count; the key images follow.
        int size = 7;
        for (int i = 0; i < count; i++)
        {
            keys[i] = dstPage.getKey(i);
            size += keys[i].getImageSize();
        }
        byte[] b = new byte[size];
        btreeKey.putIntAt(b, 0, dstPage.getControlPageId());
        b[4] = pageFlags(dstPage);
        btreeKey.putShortAt(b, 5, (short) count);
        int pos = 7;
        for (int i = 0; i < count; i++)
            pos = keys[i].writeImage(b, pos);
        setBufferRange(new bufferRange(b));
        writeRedoLog(dstPage, REC_NEW_PAGE, currentTransaction());
    }

    // All numSrcKeys keys of srcPage were appended to the numDstKeys keys of dstPage: logged as
    // the keys taken off srcPage and, in a second record, dstPage with all its keys.
    public void writeMoveKeysLog(btreePage dstPage, btreePage srcPage, int numSrcKeys, int numDstKeys)
        throws dbexcpException
    {
        byte[] b = new byte[4];
        // Redo deletes numSrcKeys keys of srcPage, starting at srcPage's current key count.
        btreeKey.putShortAt(b, 0, (short) srcPage.getNumberOfKeys());
        btreeKey.putShortAt(b, 2, (short) numSrcKeys);
        setBufferRange(new bufferRange(b));
        writeRedoLog(srcPage, REC_SPLIT, currentTransaction());
        // A separate record object, so this one's split data stays in its own buffer range.
        new btreeLog().writeNewPageLog(srcPage, dstPage);
    }

    // All keys of the root moved to the target page: logged as a split of the root.
    public void logPageMove(btreeRootPage rootPage, btreePage targetPage) throws dbexcpException
    {
        writeSplitLog(rootPage, targetPage);
    }

    // The target page of a root split, logged as a new page.
    public void logPageMoveTarget(btreeRootPage rootPage, btreePage targetPage) throws dbexcpException
    {
        writeNewPageLog(rootPage, targetPage);
    }

    public void logPageSetFlags(btreeRootPage rootPage) throws dbexcpException
    {
        writePageFlagLog(rootPage);
    }

    // Keeps the insert of a key into a leaf during a split, to be logged when the split's top
    // action ended (see writeDeferLog).
    public void prepareInsLog(btreeKey key, btreePage page) throws dbexcpException
    {
        // Nothing is written yet; the data waits in this object until writeDeferLog.
        setBufferRange(new bufferRange(keyData(key, page)));
        deferredPage = page;
        deferredLog.set(this);
    }

    public void writeInsLog(btreeKey key, btreePage page) throws dbexcpException
    {
        writeInsLog(key, page, null, null);
    }

    public void writeInsLog(btreeKey key, btreePage page, btreeLog undoneLog) throws dbexcpException
    {
        writeInsLog(key, page, undoneLog, null);
    }

    // A compensation record when the insert undoes a logged delete (undoneLog read from the log).
    public void writeInsLog(btreeKey key, btreePage page, btreeLog undoneLog, transxnBase transaction)
        throws dbexcpException
    {
        setBufferRange(new bufferRange(keyData(key, page)));
        writeKeyLog(page, REC_INSERT, undoneLog, transaction);
    }

    public void writeDelLog(btreeKey key, btreePage page, btreeLog undoneLog) throws dbexcpException
    {
        setBufferRange(new bufferRange(keyData(key, page)));
        writeKeyLog(page, REC_DELETE, undoneLog, null);
    }

    public void writeInsClrLog(btreeKey key, btreePage page, btreeLog undoneLog) throws dbexcpException
    {
        setBufferRange(new bufferRange(keyData(key, page)));
        writeClrLog(page, REC_INSERT, undoneLog);
    }

    public void writeDelClrLog(btreeKey key, btreePage page, btreeLog undoneLog) throws dbexcpException
    {
        setBufferRange(new bufferRange(keyData(key, page)));
        writeClrLog(page, REC_DELETE, undoneLog);
    }

    // The insert prepared by this thread, or null.
    public static btreeLog getDeferredLog()
    {
        return (btreeLog) deferredLog.get();
    }

    // Writes the prepared insert; a compensation record when it undoes the logged record log.
    public void writeDeferLog(btreeLog log) throws dbexcpException
    {
        // The thread slot is cleared before writing, so it holds nothing even if the write fails.
        deferredLog.set(null);
        btreePage page = deferredPage;
        deferredPage = null;
        writeKeyLog(page, REC_INSERT, log, null);
    }

    //
    // writing helpers
    //

    private void writeKeyLog(btreePage page, byte recType, btreeLog undoneLog, transxnBase transaction)
        throws dbexcpException
    {
        // A compensation record is written only when the undone record has an LSN; otherwise a
        // plain redo-undo record is written.
        if ((undoneLog != null) && (undoneLog.getLSN() != null))
        {
            if (transaction != null)
                writeClrLog(page, recType, undoneLog, transaction);
            else
                writeClrLog(page, recType, undoneLog);
        }
        else if (transaction != null)
            writeRedoUndoLog(page, recType, transaction);
        else
            writeRedoUndoLog(page, recType);
    }

    private static transxnBase currentTransaction()
    {
        return transxnManager.getTxnManager().getCurrentTransaction();
    }

    private static byte[] keyData(btreeKey key, btreePage page)
    {
        // 4-byte control page id followed by the key image; redoKey and undoKey read the key at
        // offset 4.
        byte[] b = new byte[4 + key.getImageSize()];
        btreeKey.putIntAt(b, 0, page.getControlPageId());
        key.writeImage(b, 4);
        return b;
    }

    private static byte[] controlData(btreeControlPage controlPage, byte fieldType, int position, int delta)
        throws dbexcpException
    {
        // 9 = byte field type + int position + int delta; only field types 4 and 5 append
        // CONTROL_SIZE bytes of control fields.
        boolean withImage = (fieldType == 4) || (fieldType == 5);
        byte[] b = new byte[9 + (withImage ? btreeControlPage.CONTROL_SIZE : 0)];
        b[0] = fieldType;
        btreeKey.putIntAt(b, 1, position);
        btreeKey.putIntAt(b, 5, delta);
        if (withImage)
        {
            byte[] image = controlPage.getControlImage();
            System.arraycopy(image, 0, b, 9, image.length);
        }
        return b;
    }

    private static byte pageFlags(btreePage page)
    {
        int flags = 0;
        if (page.getLeafPageFlag())
            flags |= PF_LEAF;
        if (page.getRootPageFlag())
            flags |= PF_ROOT;
        if (page.getEndPageFlag())
            flags |= PF_END;
        if (page.getIncludeDataFlag())
            flags |= PF_INCLUDE_DATA;
        return (byte) flags;
    }

    private static void setPageFlags(btreePage page, int flags)
    {
        page.setLeafPageFlag((flags & PF_LEAF) != 0);
        page.setRootPageFlag((flags & PF_ROOT) != 0);
        page.setEndPageFlag((flags & PF_END) != 0);
        page.setIncludeDataFlag((flags & PF_INCLUDE_DATA) != 0);
    }

    //
    // redo and undo
    //

    private byte[] dataBlock()
    {
        return getBufferRange().getDataBlock();
    }

    private int dataOffset()
    {
        return getBufferRange().getAbsOffset();
    }

    private btreeKey readKey(int pos) throws dbexcpException
    {
        btreeKey key = new btreeKey();
        key.readImage(dataBlock(), pos, true, true);
        return key;
    }

    // The logged page as a btree page; the caller releases it.
    private btreePage getBtreePage() throws dbexcpException
    {
        dpageDataPage page = getdPage(getPageId());
        if (page instanceof btreePage)
            return (btreePage) page;
        // not cached as a btree page yet: fetched again as the kind stored in the page
        int type = page.getInternalPageType();
        // Released before the page is fetched again, so it is not held twice.
        page.releasePage();
        if (type == 6)
            return btreeStatic.getRootPage(getPageId());
        return btreeStatic.getPage(getPageId());
    }

    private void redoCreate() throws dbexcpException
    {
        // fetched with its contents, so the page links the space manager's records restored stay
        cacheCorePage page = cacheManager.getCacheManager().getPage(getPageId(),
            btreeStatic.m_ControlPageFactory);
        try
        {
            btreeControlPage controlPage = (btreeControlPage) page;
            controlPage.prepareForModify();
            controlPage.initialize();
            controlPage.modifyLSN(getLSN());
        }
        finally
        {
            page.releasePage();
        }
    }

    private void redoInitPage() throws dbexcpException
    {
        byte[] b = dataBlock();
        int off = dataOffset();
        int controlPageId = btreeKey.getIntAt(b, off);
        // The byte may sign-extend, but only the low four flag bits are tested.
        int flags = b[off + 4];
        cacheCorePage core;
        // The root flag chooses the page factory, so the page is built as the right kind.
        if ((flags & PF_ROOT) != 0)
            core = cacheManager.getCacheManager().getPage(getPageId(), new btreeRootPageFactory());
        else
            core = cacheManager.getCacheManager().getPage(getPageId(), btreeStatic.m_PageFactory);
        try
        {
            btreePage page = (btreePage) core;
            page.redoInitialize();
            page.setControlPageId(controlPageId);
            setPageFlags(page, flags);
            page.modifyLSN(getLSN());
        }
        finally
        {
            core.releasePage();
        }
    }

    private void redoPageFlags() throws dbexcpException
    {
        btreePage page = getBtreePage();
        try
        {
            page.prepareForModify();
            setPageFlags(page, dataBlock()[dataOffset()]);
            page.modifyLSN(getLSN());
        }
        finally
        {
            page.releasePage();
        }
    }

    private void redoSplit() throws dbexcpException
    {
        byte[] b = dataBlock();
        int off = dataOffset();
        short pos = btreeKey.getShortAt(b, off);
        short count = btreeKey.getShortAt(b, off + 2);
        // deleteKeyRange releases the page
        getBtreePage().deleteKeyRange(pos, count, this);
    }

    private void redoNewPage() throws dbexcpException
    {
        byte[] b = dataBlock();
        int off = dataOffset();
        int controlPageId = btreeKey.getIntAt(b, off);
        int flags = b[off + 4];
        int count = btreeKey.getShortAt(b, off + 5);
        collxnVector keyList = new collxnVector(count);
        int pos = off + 7;
        for (int i = 0; i < count; i++)
        {
            btreeKey key = readKey(pos);
            keyList.addElement(key);
            // Each key's image size gives the start of the next one.
            pos += btreeKey.imageSizeAt(b, pos);
        }
        cacheCorePage core = cacheManager.getCacheManager().getPage(getPageId(),
            btreeStatic.m_PageFactory);
        try
        {
            btreePage page = (btreePage) core;
            page.redoInitialize();
            // The root flag is set apart; the other flags go to redoNewPageSplit.
            page.setRootPageFlag((flags & PF_ROOT) != 0);
            page.redoNewPageSplit(controlPageId, keyList, (flags & PF_LEAF) != 0,
                (flags & PF_INCLUDE_DATA) != 0, (flags & PF_END) != 0, this);
        }
        finally
        {
            core.releasePage();
        }
    }

    private void redoKey(boolean insert) throws dbexcpException
    {
        btreeKey key = readKey(dataOffset() + 4);
        btreePage page = getBtreePage();
        try
        {
            if (insert)
                page.redoInsertKey(key, false, this);
            else
                page.redoDeleteKey(key, false, this);
        }
        finally
        {
            page.releasePage();
        }
    }

    // An insert is undone by deleting the key, a delete by inserting it again; both write
    // compensation records, on the page or through the whole tree when the key moved. A page
    // that is no longer a leaf of the index (a root split in place, or an emptied page freed and
    // taken by another object) holds none of its keys: the tree of the logged index is used.
    private void undoKey(boolean insert) throws dbexcpException
    {
        int controlPageId = btreeKey.getIntAt(dataBlock(), dataOffset());
        btreeKey key = readKey(dataOffset() + 4);
        btreePage page = getBtreePage();
        try
        {
            // The key is looked up through the index when the page belongs to another control page
            // or is no longer a leaf.
            if (page.getControlPageId() != controlPageId || !page.getLeafPageFlag())
            {
                btreeIndex index = new btreeIndex(controlPageId);
                if (insert)
                    index.recDeleteKey(key, true, this);
                else
                    index.recInsertKey(key, true, this);
            }
            else if (insert)
                page.redoDeleteKey(key, true, this);
            else
                page.redoInsertKey(key, true, this);
        }
        finally
        {
            page.releasePage();
        }
    }

    private void applyControl(boolean undo) throws dbexcpException
    {
        byte[] b = dataBlock();
        int off = dataOffset();
        byte fieldType = b[off];
        int position = btreeKey.getIntAt(b, off + 1);
        int delta = btreeKey.getIntAt(b, off + 5);
        // The control field copy is detected by length, since only field types 4 and 5 write it.
        boolean hasImage = getBufferRange().getLength() >= 9 + btreeControlPage.CONTROL_SIZE;
        btreeControlPage controlPage = btreeStatic.getControlPage(getPageId());
        boolean latched = false;
        try
        {
            controlPage.prepareForModify();
            controlPage.getLatch(cacheConstants.LATCH_EXCLUSIVE);
            latched = true;
            if (!undo)
            {
                // On redo, a full image overwrites all control fields; without one, only field
                // type 1 changes values, and other types only set the LSN.
                if (hasImage)
                    controlPage.putControlImage(b, off + 9);
                else if (fieldType == 1)
                    controlPage.incUpdSF(position, delta);
                controlPage.modifyLSN(getLSN());
                return;
            }
            switch (fieldType)
            {
            case 1:
                delta = -delta;
                controlPage.incUpdSF(position, delta);
                break;
            case 4:
                // For field type 4, both the page count and the leaf page count are added back
                // negated.
                position = -position;
                delta = -delta;
                controlPage.adjustPageCounts(position, delta);
                break;
            case 5:
                // Undoing field type 5 lowers the index level by one.
                controlPage.adjustIndexLevel(-1);
                break;
            default:
                // Other field types undo nothing and write no compensation record; the finally
                // block still releases the page.
                return;
            }
            btreeLog clr = new btreeLog();
            // The compensation record holds the inverse values and, for field types 4 and 5, the
            // control fields after the undo.
            clr.setBufferRange(new bufferRange(controlData(controlPage, fieldType, position, delta)));
            clr.writeClrLog(controlPage, REC_CONTROL, this);
        }
        finally
        {
            // The latch is released only if it was obtained; the page is released in every case.
            if (latched)
                controlPage.releaseLatch();
            controlPage.releasePage();
        }
    }
}
