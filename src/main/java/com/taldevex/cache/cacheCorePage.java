package com.taldevex.cache;

import java.util.Hashtable;
import java.util.Vector;

import com.taldevex.buffer.bufferRange;
import com.taldevex.database.database;
import com.taldevex.database.databaseManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.fileIdMap;
import com.taldevex.file.fileIdMapManager;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walLSN;

// Base of every cached page: page id, buffer, type, LSN, latches and cache state.
//
// Every page buffer starts with a 16-byte core header; the usable range follows it:
//   offset  0  int   page id
//   offset  4  int   LSN file number   (0 means the page carries no LSN)
//   offset  8  int   LSN byte offset
//   offset 12  byte  page type (cachePageTypes; 0 for a page never typed)
//   offset 13  3 bytes reserved, zero
// Integers are stored high byte first.
public abstract class cacheCorePage
{
    // Size of the core header at the start of every page buffer.
    protected static final int coreHeaderSize = 16;

    private static final int pageIdOffset = 0;
    private static final int lsnFileNumberOffset = 4;
    private static final int lsnOffsetOffset = 8;
    private static final int pageTypeOffset = 12;

    // Size of the page buffer in bytes.
    public int m_pageSize;

    private int pageId;
    private cacheIPageFactory pageFactory;
    private volatile boolean markedDirty;
    private boolean hasBuffer;

    // The page buffer, and whether it came from the buffer pool.
    private byte[] dataBlock;
    private boolean pooledBuffer;

    // Database that owns the page.
    private int dbid;

    // Type stored in the core header.
    private byte pageType;

    // LSN of the last log record applied to the page.
    private int lsnFileNumber;
    private int lsnOffset;

    // Transaction that last prepared the page for a change.
    private int txnId;

    // Number of current holders of the page.
    private int refCount;

    // Set while the page is being read from disk; waiters are woken by the cache manager.
    private volatile boolean loading;

    // Set when the page should be written as soon as its latch is free.
    private volatile boolean flushASAP;

    private final cachePageLatch latch = new cachePageLatch();
    private final cachePageLatch reorgLatch = new cachePageLatch();

    /**
     * A page of the current database; its buffer comes from the buffer pool and has the page size
     * of the page's file.
     */
    public cacheCorePage(int pageId) throws dbexcpException
    {
        initPage(pageId, true);
    }

    /**
     * A page of the current database that is not meant for the cache, such as a scratch copy of
     * a cached page; its buffer is its own. The flag only selects this constructor.
     */
    public cacheCorePage(int pageId, boolean detached) throws dbexcpException
    {
        // The flag is not read. The buffer is not pooled, so releaseBuffer never hands it to the
        // pool.
        initPage(pageId, false);
    }

    public int getPageId()
    {
        return pageId;
    }

    public void setPageId(int pageId)
    {
        this.pageId = pageId;
    }

    public int getDbid()
    {
        return dbid;
    }

    /**
     * The type of this page object: the type of the factory that made it, or the stored type for
     * a page made without a factory.
     */
    public int getPageType()
    {
        if (pageFactory != null)
        {
            // The factory's type wins over the stored byte. After synchronizeDataBlock(2) the two
            // agree.
            return pageFactory.getPageType();
        }
        // Masked so that stored types above 127 read as positive; for example, byte -1 reads as
        // 255.
        return pageType & 0xFF;
    }

    // The type stored in the page.
    public int getInternalPageType() throws dbexcpException
    {
        return pageType & 0xFF;
    }

    public void putType(byte type)
    {
        pageType = type;
    }

    public byte[] getBytes()
    {
        return dataBlock;
    }

    public int getPageSize()
    {
        return m_pageSize;
    }

    public void setPageSize(int pageSize)
    {
        m_pageSize = pageSize;
    }

    public cacheIPageFactory getPageFactory()
    {
        return pageFactory;
    }

    public void setPageFactory(cacheIPageFactory pageFactory)
    {
        this.pageFactory = pageFactory;
    }

    public synchronized int getRefCount() throws dbexcpException
    {
        return refCount;
    }

    public synchronized void setRefCount(int refCount)
    {
        this.refCount = refCount;
    }

    // Adds a holder.
    public synchronized void acquire()
    {
        refCount++;
    }

    // Drops a holder.
    public synchronized void release() throws dbexcpException
    {
        // A release with no holders leaves the count at 0 instead of going negative.
        if (refCount > 0)
        {
            refCount--;
        }
    }

    // True while the page is being read from disk.
    public boolean isBusy()
    {
        return loading;
    }

    public void setLoading(boolean loading)
    {
        this.loading = loading;
    }

    public boolean isMarkedDirty()
    {
        return markedDirty;
    }

    public void setMarkedDirty(boolean dirty)
    {
        markedDirty = dirty;
    }

    public boolean hasBuffer()
    {
        return hasBuffer;
    }

    public void setHasBuffer(boolean hasBuffer)
    {
        this.hasBuffer = hasBuffer;
    }

    /**
     * Called when the page leaves the cache. A pooled buffer goes back to the pool when nobody
     * holds the page any more; a held page keeps using it.
     */
    public void releaseBuffer()
    {
        synchronized (this)
        {
            // A held page or a dirty page keeps its buffer; the dirty bytes are still unwritten. A
            // buffer that is not pooled never goes back.
            if (!pooledBuffer || refCount != 0 || markedDirty)
            {
                return;
            }
            // Cleared under the lock, so a second call cannot return the same buffer twice.
            pooledBuffer = false;
        }
        // Returned outside the page lock, so the page lock and the pool lock are never held
        // together.
        cacheBufPoolMgr.returnBuffer(dataBlock);
    }

    /**
     * The page may be written by the cache writer or a checkpoint: nobody holds it (a holder may
     * be in the middle of a change), no other thread holds its exclusive latch, and its log
     * records are on disk (write-ahead rule).
     */
    public boolean flushable()
    {
        synchronized (this)
        {
            if (refCount != 0)
            {
                return false;
            }
        }
        // Only another thread's exclusive latch blocks; the thread holding the exclusive latch may
        // still write the page.
        if (latch.isExclusiveHeldByOther(Thread.currentThread()))
        {
            return false;
        }
        return getDatabase().getWalManager().pageFlushable(this);
    }

    // The page's log records are on disk (write-ahead rule only); the caller checks holders.
    public boolean flushableNew()
    {
        return getDatabase().getWalManager().pageFlushable(this);
    }

    /**
     * Asks for the page to be written as soon as possible; the cache writer is woken when the last
     * latch on the page is released.
     */
    public void setFlushASAP()
    {
        flushASAP = true;
    }

    public void getLatch(byte mode)
    {
        latch.get(mode);
    }

    public boolean tryGetLatch(byte mode)
    {
        return latch.tryGet(mode);
    }

    // Releases the latch this thread took last on the page.
    public void releaseLatch()
    {
        // The writer is woken only when this release leaves the latch free. The flag is cleared
        // first, so each request wakes the writer once.
        if (latch.release() && flushASAP)
        {
            flushASAP = false;
            cacheWriter writer = getDatabase().getCacheWriter();
            if (writer != null)
            {
                writer.setHaveWork(true);
            }
        }
    }

    public void releaseLatchAndPage() throws dbexcpException
    {
        // The latch goes first: releaseLatch acts on this thread's own latch stack, and the page
        // is still held while the writer is woken.
        releaseLatch();
        releasePage();
    }

    public void getReorgLatch(byte mode)
    {
        reorgLatch.get(mode);
    }

    public boolean tryGetReorgLatch(byte mode)
    {
        return reorgLatch.tryGet(mode);
    }

    public void releaseReorgLatch()
    {
        reorgLatch.release();
    }

    public walLSN getLSN()
    {
        // A new walLSN on each call; file number 0 means the page carries no LSN.
        return new walLSN(lsnFileNumber, lsnOffset);
    }

    public void modifyLSN(walLSN lsn)
    {
        lsnFileNumber = lsn.getFileNumber();
        lsnOffset = lsn.getBytesOffset();
    }

    public int getLsnFileNumber()
    {
        return lsnFileNumber;
    }

    public int getLsnOffset()
    {
        return lsnOffset;
    }

    // Id of the transaction that last prepared the page for a change, 0 for none.
    public int getTxnId()
    {
        return txnId;
    }

    /**
     * Marks the page dirty in its database's cache before a change, and notes the transaction
     * making it.
     */
    public void prepareForModify() throws dbexcpException
    {
        database db = getDatabase();
        // The database marks the page first. txnId is 0 when there is no transaction manager or no
        // current transaction.
        db.prepareForModify(this);

        transxnManager txnManager = db.getTxnManager();
        transxnBase txn = (txnManager == null) ? null : txnManager.getCurrentTransaction();
        txnId = (txn == null) ? 0 : txn.getTransactionId();
    }

    // Gives the page back to its database's cache.
    public void releasePage() throws dbexcpException
    {
        getDatabase().releasePage(this);
    }

    // Redo of a page initialization: the page starts again as new.
    public void redoInitialize() throws dbexcpException
    {
        prepareForModify();
        // The page is marked for change before its header fields are reset. Code 2 resets only the
        // fields; subclasses handle their own.
        synchronizeDataBlock(2);
    }

    /**
     * Moves the core header between the page fields and the buffer: 0 reads the buffer into the
     * fields, 1 writes the fields into the buffer, 2 starts the page as new (typed by its factory,
     * no LSN). Subclasses call this first and then handle their own fields.
     */
    public void synchronizeDataBlock(int accessCode) throws dbexcpException
    {
        switch (accessCode)
        {
            case 0:
                // The stored page id replaces the one the page was made with.
                pageId = getInt(dataBlock, pageIdOffset);
                lsnFileNumber = getInt(dataBlock, lsnFileNumberOffset);
                lsnOffset = getInt(dataBlock, lsnOffsetOffset);
                // The byte is kept signed; getPageType and getInternalPageType mask it.
                pageType = dataBlock[pageTypeOffset];
                break;

            case 1:
                putInt(dataBlock, pageIdOffset, pageId);
                putInt(dataBlock, lsnFileNumberOffset, lsnFileNumber);
                putInt(dataBlock, lsnOffsetOffset, lsnOffset);
                // The reserved bytes 13 to 15 are never written here.
                dataBlock[pageTypeOffset] = pageType;
                break;

            case 2:
                // The cast keeps only the low 8 bits of the factory's type.
                pageType = (byte) getPageType();
                // LSN file number 0 marks a page with no LSN.
                lsnFileNumber = 0;
                lsnOffset = 0;
                break;

            // Unknown codes change nothing.
            default:
                break;
        }
    }

    // The core page keeps no areas over its buffer; subclasses drop theirs and call this.
    public void resetAllAreas()
    {
    }

    // The part of the buffer after the core header.
    protected bufferRange getUsableRange() throws dbexcpException
    {
        // Sized by m_pageSize, not by the array length. For example, an 8192-byte page gives
        // offset 16 and length 8176.
        return new bufferRange(dataBlock, coreHeaderSize, m_pageSize - coreHeaderSize);
    }

    // Makes this page work on the buffer of source, so both see the same bytes.
    protected void replaceBufferRange(cacheCorePage source)
    {
        synchronized (this)
        {
            // Both pages now share one array.
            dataBlock = source.dataBlock;
            m_pageSize = source.m_pageSize;
            // The buffer still belongs to source, so this page must never hand it to the pool;
            // otherwise the pool could give it out while source still uses it.
            pooledBuffer = false;
        }
    }

    // Reads an int stored high byte first.
    protected static int getInt(byte[] data, int offset)
    {
        // For example, bytes 00 00 01 00 read as 256.
        return ((data[offset] & 0xFF) << 24)
            | ((data[offset + 1] & 0xFF) << 16)
            | ((data[offset + 2] & 0xFF) << 8)
            | (data[offset + 3] & 0xFF);
    }

    // Stores an int high byte first.
    protected static void putInt(byte[] data, int offset, int value)
    {
        data[offset] = (byte) (value >>> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
    }

    // Reads a long stored high byte first.
    protected static long getLong(byte[] data, int offset)
    {
        return (((long) getInt(data, offset)) << 32)
            | (getInt(data, offset + 4) & 0xFFFFFFFFL);
    }

    // Stores a long high byte first.
    protected static void putLong(byte[] data, int offset, long value)
    {
        putInt(data, offset, (int) (value >>> 32));
        putInt(data, offset + 4, (int) value);
    }

    // The database owning the page.
    private database getDatabase()
    {
        // Looked up by dbid on each call, so the page keeps no reference to the database.
        return databaseManager.getDatabaseManager().getDatabase(dbid);
    }

    /**
     * Binds the page to the current database (the only one, for a thread without a session) and
     * gives it a zero-filled buffer of the page size of its file; a file whose page size is not
     * known yet uses the database default.
     */
    private void initPage(int pageId, boolean pooled) throws dbexcpException
    {
        this.pageId = pageId;

        database db = sessionManager.getCurrentDatabase();
        // Without a session, database 0 is used when only one database is open.
        if (db == null && databaseManager.isSingleDb())
        {
            // a thread without a session, with one database open
            db = databaseManager.getDatabaseManager().getDatabase(0);
        }
        dbid = db.getDbid();

        int sizeInK = 0;
        fileIdMapManager idMapManager = db.getFileIdMapManager();
        if (idMapManager != null)
        {
            // The page id carries the page-size id of its file.
            sizeInK = idMapManager.getPageSizeInK(new fileIdMap(pageId).getPageSizeId());
        }
        // For example, 4 gives 4096 bytes; 0, meaning unknown, falls back to the default.
        m_pageSize = (sizeInK > 0) ? sizeInK * 1024 : db.getDefaultPageSize();

        if (pooled)
        {
            // Both paths give zero-filled bytes: the pool zeroes a reused buffer, and Java zeroes
            // new arrays.
            dataBlock = cacheBufPoolMgr.getBuffer(m_pageSize);
        }
        else
        {
            dataBlock = new byte[m_pageSize];
        }
        pooledBuffer = pooled;
    }

    /**
     * A latch of a page, held per thread. Modes: 1 shared, 2 exclusive, 3 reserved. Shared holders
     * exclude only an exclusive holder of another thread; a reserved holder excludes other
     * reserved and exclusive requests but lets readers in, and may later go exclusive. A thread
     * may take the latch again in any mode it can be granted; each get is undone by one release,
     * the last taken first.
     */
    private static final class cachePageLatch
    {
        private Thread exclusiveOwner;
        private int exclusiveCount;
        private Thread reservedOwner;
        private int reservedCount;
        // thread -> number of shared holds
        private Hashtable sharedHolds = new Hashtable();
        // thread -> stack of the modes it holds
        private Hashtable heldModes = new Hashtable();

        synchronized void get(byte mode)
        {
            Thread current = Thread.currentThread();
            boolean interrupted = false;
            // The grant is checked again after each wakeup because notifyAll wakes every waiter.
            // An interrupt does not end the wait.
            while (!grantable(current, mode))
            {
                try
                {
                    wait();
                }
                catch (InterruptedException e)
                {
                    interrupted = true;
                }
            }
            grant(current, mode);
            if (interrupted)
            {
                // The interrupt status is restored once the latch is held, so the caller still
                // sees it.
                current.interrupt();
            }
        }

        synchronized boolean tryGet(byte mode)
        {
            Thread current = Thread.currentThread();
            // Never waits; false means the latch would block.
            if (!grantable(current, mode))
            {
                return false;
            }
            grant(current, mode);
            return true;
        }

        /**
         * Undoes this thread's last get; a thread holding nothing changes nothing. Returns true
         * when the latch is then held by nobody.
         */
        synchronized boolean release()
        {
            Thread current = Thread.currentThread();
            Vector modes = (Vector) heldModes.get(current);
            if (modes == null || modes.isEmpty())
            {
                return isFree();
            }
            // The modes form a stack, so releases undo gets in reverse. After a shared get and
            // then an exclusive get, the first release drops the exclusive hold.
            byte mode = ((Byte) modes.remove(modes.size() - 1)).byteValue();
            if (modes.isEmpty())
            {
                heldModes.remove(current);
            }

            switch (mode)
            {
                case 2:
                    if (--exclusiveCount == 0)
                    {
                        exclusiveOwner = null;
                    }
                    break;

                case 3:
                    if (--reservedCount == 0)
                    {
                        reservedOwner = null;
                    }
                    break;

                default:
                    // Every other mode counts as shared, matching grant, which stores 1 for it.
                    int[] count = (int[]) sharedHolds.get(current);
                    if (count != null && --count[0] == 0)
                    {
                        sharedHolds.remove(current);
                    }
                    break;
            }
            // notifyAll because waiters may want different modes and more than one may now
            // proceed.
            notifyAll();
            return isFree();
        }

        synchronized boolean isExclusiveHeldByOther(Thread thread)
        {
            return exclusiveOwner != null && exclusiveOwner != thread;
        }

        private boolean isFree()
        {
            return exclusiveOwner == null && reservedOwner == null && sharedHolds.isEmpty();
        }

        private boolean grantable(Thread current, byte mode)
        {
            // A thread's own exclusive or reserved hold never blocks it.
            boolean noOtherExclusive = (exclusiveOwner == null || exclusiveOwner == current);
            boolean noOtherReserved = (reservedOwner == null || reservedOwner == current);

            switch (mode)
            {
                case 2:
                    if (!noOtherExclusive || !noOtherReserved)
                    {
                        return false;
                    }
                    // no other thread may read
                    return sharedHolds.isEmpty()
                        || (sharedHolds.size() == 1 && sharedHolds.containsKey(current));

                case 3:
                    // Reserved ignores readers; only another thread's exclusive or reserved hold
                    // blocks it.
                    return noOtherExclusive && noOtherReserved;

                default:
                    // Another thread's reserved hold does not block readers.
                    return noOtherExclusive;
            }
        }

        private void grant(Thread current, byte mode)
        {
            switch (mode)
            {
                case 2:
                    exclusiveOwner = current;
                    exclusiveCount++;
                    break;

                case 3:
                    reservedOwner = current;
                    reservedCount++;
                    break;

                default:
                    // Normalized to 1 so the stack records the mode as shared.
                    mode = 1;
                    int[] count = (int[]) sharedHolds.get(current);
                    if (count == null)
                    {
                        count = new int[1];
                        sharedHolds.put(current, count);
                    }
                    count[0]++;
                    break;
            }

            Vector modes = (Vector) heldModes.get(current);
            if (modes == null)
            {
                modes = new Vector(4);
                heldModes.put(current, modes);
            }
            modes.addElement(new Byte(mode));
        }
    }
}
