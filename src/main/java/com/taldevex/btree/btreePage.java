/*
 * Stores and maintains one page of a B-tree index on top of a data page: a header, an array of key
 * offsets and a key area whose keys are kept in sorted order, with child page ids on inner pages
 * and optional row data on leaf pages. The public insert and delete calls descend from the page
 * they are called on, latching each child before releasing its parent, and start again whenever a
 * btreeException reports that the tree changed under them. A full page is split by moving its
 * upper keys into a newly allocated page and handing a separator key back to the parent, while a
 * page emptied by a delete is passed to splitPage with its neighbours latched and recorded as
 * freed. Key-range locks, control-page statistics, log records and the redo entry points all work
 * through the same header, offset and key-area fields, which have to be rebuilt whenever the
 * page's bytes are reloaded.
 */
package com.taldevex.btree;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheConstants;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaPageLatchable;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.dpage.dpageDataPageFactory;
import com.taldevex.dt.dtBoolean;
import com.taldevex.lock.lockKey;
import com.taldevex.lock.lockManager;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatDatabases;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.table.tableRowPointer;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walLSN;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps an in-memory view of the page in usableRange, m_Header, offsets and keyArea. The offsets
 * and the key area are derived from the header's key count and size, so they are dropped and
 * rebuilt through ensureAreas each time the header is read back from the page bytes.
 */
public class btreePage extends dpageDataPage implements dbgaPageLatchable, cacheConstants
{
	private bufferRange usableRange = null;
    private btreeKeyArea keyArea = null;
    private btreeOffsets offsets = null;
    private boolean dummyGenerated = false;
    /**
     * Holds the btreeEnum scans positioned on this page, each stored under itself as key. Every
     * access is synchronized on the table, and adjustPositions moves the scans on each key insert,
     * removal and split.
     */
    private Hashtable enumerations = new Hashtable();
    private btreeKey spareKey = null;
    private btreePage spareNode = null;
    /**
     * Cache for isNotNewMedia: the cache manager is asked once per page object, and every later
     * call returns the stored answer.
     */
    private boolean newMediaChecked = false;
    private boolean mediaNotNew = false;
    /**
     * Both flags start true, so until a caller clears them, insert, delete and getKey localize
     * each key and set its descending flags from the control page.
     */
    private boolean hasCharFields = true;
	private boolean hasDescFields = true;
    private int splitCounter = 0;
    /**
     * When set, no btreeLog records are written for changes to this page; getChildPage copies the
     * flag to every child it opens.
     */
    protected boolean m_LogOff = false;
    protected btreePageHdr m_Header = null;
    /**
     * Set by balancedMove only while it moves keys to the new page, holding the first moved
     * position and the new page id; both are -1 at all other times.
     */
    protected int m_PageSplitPoint = -1;
    protected int m_SplitedNewPageId = -1;

    /**
     * Reads the usable range from the data page and builds the header over it. The offsets and key
     * area are built later, from the key count stored in that header.
     */
    public btreePage(int pageId) throws dbexcpException
    {
        super(pageId);
        usableRange = super.getUsableRange();
        createHeader();
    }

    /**
     * Leaves usableRange and the header unset, so generateDummy has to run before the page is
     * used; balancedMove and rebuildPage use this constructor that way.
     */
    public btreePage(int pageId, boolean compactFlag) throws dbexcpException
    {
        super(pageId, compactFlag);
    }

    public void addEnumeration(btreeEnum e)
    {
        synchronized(enumerations)
        {
            enumerations.put(e, e);
        }
    }

    /**
     * Keys are localized once before the loop. Each btreeException makes deleteFromTree run again
     * from this page with a fresh top action, and this repeats until it returns. The result is
     * true only when the page at this level was emptied and freed.
     */
    public boolean delete(btreeKey key, int tableId, boolean includeLockFlag,
                    boolean heapCreated, btreeLog log, short indexFieldCount,
                    int actionId, boolean explicitXLock, boolean vacuous)
                    throws dbexcpException
    {
        if (hasCharFields || hasDescFields){
	        btreeControlPage metabtree = btreeStatic.getControlPage(getControlPageId());
        	if (hasCharFields)
            	key.localizeKey(metabtree);
	        if (hasDescFields)
            	key.setDescending(metabtree);
    	    metabtree.releasePage();
        }

        for (;;)
        {
            try
            {
                return deleteFromTree(key, tableId, includeLockFlag, heapCreated,
                                      log, null, indexFieldCount,
                                      new btreeTopAction(actionId),
                                      explicitXLock, vacuous);
            }
            catch (btreeException be)
            {
            }
		}
    }

    /**
     * Makes this page a private copy of src. The source first writes its cached header and offsets
     * into its bytes (mode 1), then the bytes are copied and read back here (mode 0). With latched
     * false the copy is emptied, leaving key count 0 and an initialized key area, which
     * rebuildPage needs; with latched true the keys are kept, which balancedMove needs.
     */
    public void generateDummy(btreePage src, boolean latched)
               throws dbexcpException
    {
        usableRange = super.getUsableRange();
        createHeader();

        src.synchronizeDataBlock(1);
        System.arraycopy(src.getBytes(), 0, getBytes(), 0, getBytes().length);
        synchronizeDataBlock(0);

        if (!latched)
            m_Header.putNumberOfKeys((short) 0);

        int sizeofHeader = m_Header.sizeOf();
        // The key area begins right after the header and the offset array, so where it starts
        // depends on the key count set just above.
        offsets = new btreeOffsets(usableRange, sizeofHeader, getNumberOfKeys());
        keyArea = (btreeKeyArea) usableRange.duplicate(new btreeKeyAreaFactory());
        keyArea.seekRelative(sizeofHeader + offsets.getLength());
        if (!latched)
            keyArea.initialize();
        dummyGenerated = true;
    }

    public int getBufferSize()
    {
        return usableRange.getLength();
    }

    /**
     * A position one past the last key, which getKeyPosition returns for a key above every
     * separator, is turned into the last entry by adjustPositionForEnd.
     */
    public int getChildPageId(int pos) throws dbexcpException
    {
        pos = adjustPositionForEnd(pos);
        btreeKey key = getKeyAt(pos);
        return key.getPageId();
    }

    public bufferRange getData(int pos) throws dbexcpException
    {
        return getKeyAt(pos).getData();
    }

    public boolean getEndPageFlag()
    {
        return m_Header.getEndPageFlag();
    }

    public int getFreeSpaceAvailable() throws dbexcpException
    {
        return keyArea.getFreeSpaceAvailableBtree();
    }

    public boolean getIncludeDataFlag()
    {
        return m_Header.getIncludeDataFlag();
    }

    /**
     * Unlike getKeyAt, this localizes the key and marks it descending from the control page when
     * the page flags ask for it; the control page is pinned only for that step and released at
     * once.
     */
    public btreeKey getKey(int pos) throws dbexcpException
    {
        btreeKey key = getKeyAt(pos);
        if (hasCharFields || hasDescFields){
	        btreeControlPage metabtree = btreeStatic.getControlPage(getControlPageId());
        	if (hasCharFields)
            	key.localizeKey(metabtree);
	        if (hasDescFields)
            	key.setDescending(metabtree);
    	    metabtree.releasePage();
        }
        return key;
    }

    public btreeKey getKeyAndMakeCopy(int pos) throws dbexcpException
    {
        btreeKey key = getKey(pos);
        key.extractKey();
        return key;
    }

    public int getKeyPosition(btreeKey key) throws dbexcpException
    {
        return getKeyPosition(key, false, false, null);
    }

    public int getKeyPosition(btreeKey key, boolean inclEq, boolean exclEq)
            throws dbexcpException
    {
        return getKeyPosition(key, inclEq, exclEq, null);
    }

    /**
     * Runs a binary search over the sorted keys. Without inclEq or exclEq it returns the first
     * position whose key is not below the search key. With inclEq it returns the position after
     * the last equal key, and with exclEq the position of that last equal key. For example, with
     * keys 10, 20, 20, 30 and a search for 20, the default returns 1, inclEq returns 3 and exclEq
     * returns 2. foundFlag is set to true whenever an equal key is seen.
     */
    public int getKeyPosition(btreeKey key, boolean inclEq, boolean exclEq,
                              dtBoolean foundFlag) throws dbexcpException
    {
        int keyCount = getNumberOfKeys();
        int minPos = 0;
        int maxPos = keyCount;
        int pos = 0, tmp = 0;
        boolean exact = false;
        // One scratch key and one field cursor are reused for every probe, so fetchKey fills them
        // in place; the cursor is created only when there is at least one key to read.
        btreeKey scratch = new btreeKey();
        btreeKeyField field = null;
        if (minPos < maxPos)
        {
            field = (btreeKeyField)keyArea.duplicate(keyArea.getFieldFactory());
        }
        while(minPos < maxPos)
        {
            pos = (minPos + maxPos) / 2;
            fetchKey(pos, scratch, field);
            tmp = key.compareTo(scratch, isNotNewMedia());
            // A comparison result of 0 or of -(key.size()+1) counts as equal. With only foundFlag
            // given, the search still moves left (maxPos = pos) and ends at the first equal key.
            if (((foundFlag != null) || inclEq || exclEq) &&
                ((tmp == -(key.size() + 1)) || (tmp == 0)))
            {
                if (foundFlag != null)
                    foundFlag.setBooleanValue(true);
                if (inclEq || exclEq)
                {
                    minPos = pos + 1;
                    exact = true;
                    continue;
                }
                maxPos = pos;
            }
            else if (tmp <= 0)
                maxPos = pos;
            else
                minPos = pos + 1;
        }
        // minPos lies one past the last equal key, so exclEq steps back onto it; when no key was
        // equal, minPos is returned unchanged.
        if ((exclEq) && exact)
            return minPos - 1;
        else
            return minPos;
    }

    /**
     * Returns the previous page latched shared and releases this page's latch and pin, but only
     * when the previous page has internal type 5 and is a leaf. In every other case the previous
     * page is released, null is returned, and this page keeps its latch.
     */
    public btreePage getPreviousPageToEndPage() throws dbexcpException, btreeException
    {
        cacheManager caMgr = getCacheManager();
        dpageDataPage prevPage =
                (dpageDataPage)caMgr.getPage(getPreviousPageId(), new dpageDataPageFactory());
        btreePage ret = null;
        if (prevPage.getInternalPageType() == 5)
        {
            ret = (btreePage) prevPage;
            if (ret.getLeafPageFlag())
            {
                // If the previous page cannot be latched at once, this latch is dropped so the
                // previous page can be latched first and this one after it. If this page's LSN
                // changed in between, both latches are released and btreeException makes the
                // caller retry.
                if (!ret.tryGetLatch(LATCH_SHARED))
                {
                    walLSN lsn = getLSN();
                    releaseLatch();
                    ret.getLatch(LATCH_SHARED);
                    getLatch(LATCH_SHARED);
                    if (lsn.compareTo(getLSN()) != 0)
                    {
                        ret.releaseLatchAndPage();
                        ret = null;
                        releaseLatch();
                        throw new btreeException();
                    }
                }
                releaseLatchAndPage();
            }
            else
            {
                prevPage.releasePage();
                ret = null;
            }
        }
        else
            prevPage.releasePage();
        return ret;
    }

    public boolean getLeafPageFlag()
    {
        return m_Header.getLeafPageFlag();
    }

    public int getNumberOfKeys()
    {
        return m_Header.getNumberOfKeys();
    }

    public boolean getRootPageFlag()
    {
        return m_Header.getRootPageFlag();
    }

    public boolean getTreeModFlag()
    {
        return m_Header.getTreeModFlag();
    }

    public int getControlPageId()
    {
        return m_Header.getControlPageId();
    }

	public boolean getHasCharFields(){
		return this.hasCharFields;
	}

	public boolean getHasDescFields(){
		return this.hasDescFields;
	}

    public btreeKey insert(btreeKey key, int tableId, boolean includeLockFlag,
                           boolean heapCreated, btreeLog log,
                           transxnBase transaction, short indexFieldCount,
                           int actionId, boolean explicitXLock)
                    throws dbexcpException
    {
    	if (hasCharFields || hasDescFields){
	        btreeControlPage metabtree = btreeStatic.getControlPage(getControlPageId());
    	    if (hasCharFields)
        	    key.localizeKey(metabtree);
    	    if (hasDescFields)
        	    key.setDescending(metabtree);
    	    metabtree.releasePage();
        }
        // For a leaf index that includes data, an explicit exclusive request with a known table
        // and field count takes a lock of mode 6 on the key's lock buffer before the descent
        // starts.
        if (getIncludeDataFlag() && explicitXLock && (tableId != 0) && (indexFieldCount != 0))
        {
            bufferRange lockKeyBuffer = null;
            lockKeyBuffer = key.generateLockKeyBuffer(indexFieldCount);
            lockManager.getLockManager().getRowLock(transaction, new lockKey(tableId, 0, lockKeyBuffer),
                                                    (byte) 6, true, false);
        }
        // Each btreeException (tree changed, path modified or latch conflict) yields the thread
        // and restarts the whole insert from this page, with a fresh top action.
        for (;;)
        {
            try
            {
                return insertIntoTree(key, tableId, includeLockFlag,
                                      heapCreated, log, null, transaction,
                                      indexFieldCount,
                                      new btreeTopAction(actionId),
                                      explicitXLock);
            }
            catch (btreeException be)
            {
                Thread.yield();
            }
        }
    }

    public void redoInitialize() throws dbexcpException
    {
        initialize();
    }

    public void removeEnumeration(btreeEnum e)
    {
        synchronized(enumerations)
        {
            enumerations.remove(e);
        }
    }

    public void setEndPageFlag(boolean flag)
    {
        m_Header.putEndPageFlag(flag);
    }

    public void setIncludeDataFlag(boolean flag)
    {
        m_Header.putIncludeDataFlag(flag);
    }

    public void setLeafPageFlag(boolean flag)
    {
        m_Header.putLeafPageFlag(flag);
    }

    public void setRootPageFlag(boolean flag)
    {
        m_Header.putRootPageFlag(flag);
    }

    public void setTreeModFlag(boolean flag)
    {
        m_Header.putTreeModFlag(flag);
    }

    public void setControlPageId(int controlPageId)
    {
        m_Header.putControlPageId(controlPageId);
    }

	public void setHasCharFields(boolean hasCharFields)
	{
	    this.hasCharFields = hasCharFields;
	}

	public void setHasDescFields(boolean hasDescFields)
	{
	    this.hasDescFields = hasDescFields;
	}

    /**
     * After the data page's own sync, mode 1 writes the header and offsets into the bytes, and
     * mode 0 rereads the header and rebuilds both areas; see onSynchronize.
     */
    public void synchronizeDataBlock(int mode) throws dbexcpException
    {
        super.synchronizeDataBlock(mode);
        onSynchronize(mode);
    }

    /**
     * Any exception while building the text, such as a bad offset, replaces the whole result with
     * "ERROR".
     */
    public String toString()
    {
        String str = "";
        try
        {
            str = "\nPageId=" + getPageId() + " nxt=" + getNextPageId() +
		  " prv=" + getPreviousPageId() + " #keys=" +
	          getNumberOfKeys() + " Available=" + getFreeSpaceAvailable() +
		  " " + m_Header + " " + keyArea;

            for (int i = 0; i < getNumberOfKeys(); i++)
                str += "\n    key# " + i + "=" + getKeyAt(i) +
                       " offset=" + offsets.getOffset(i) + " size=" +
                       getKeyAt(i).getStorageSize();
	    str += "\n";
        }
        catch (Exception exc1)
        {
            str = "ERROR";
        }
        return str;
    }

    /**
     * Prints every inner page's children depth first, pinning each child only while it and its
     * subtree are printed. Leaf pages add nothing.
     */
    public String toStringSubTree()
    {
        try
        {
            if (getLeafPageFlag())
                return "";
            String str = "";
            for (int i = 0; i < getNumberOfKeys(); i++)
            {
                btreePage page = getChildPage(i);
                str += page.toString();
                str += page.toStringSubTree();
                page.releasePage();
            }
            return str;
        }
        catch (Exception exc)
        {
            return "exception " + exc;
        }
    }

    // A key must leave room for two of its size on an empty page (the key area and the
    // offsets of the keys the page holds now): a split puts at least one key on each side and
    // two in the page above, each with the id of its child page.
    public void validateKeySize(btreeKey key) throws dbexcpException
    {
        // For example, with an offset entry of 2 bytes, a 100-byte key needs 2 * (100 + 2 + 4) =
        // 212 bytes to be at most the key-area length plus the offset-array length.
        int size = key.getStorageSize();
        if (2 * (size + offsets.sizeOfEntry() + 4) > keyArea.getLength() + offsets.getLength())
        {
            String mesgArgs[] = { "", "", "" };
            throw new dbexcpException(10066, mesgArgs);
        }
    }

    public void resetAllAreas()
    {
        usableRange = null;
        keyArea = null;
        super.resetAllAreas();
    }

    /**
     * Returns null instead of the data page's range; this page's range is read through
     * super.getUsableRange in the constructor and in generateDummy.
     */
    protected bufferRange getUsableRange()
    {
        return null;
    }

    /**
     * Clears the header and rebuilds empty areas. The header has to be initialized first, because
     * ensureAreas sizes the offset array from its key count.
     */
    protected void initialize() throws dbexcpException
    {
        prepareForModify();
        m_Header.initialize();
        // areas read from earlier contents of the page would keep its old key count
        offsets = null;
        keyArea = null;
		ensureAreas();
        keyArea.initialize();
    }

    /**
     * Tries to place the key at pos. The first failure with enough total free space compacts the
     * page through rebuildPage and tries again; a later failure, or too little space, splits the
     * page. It returns null when the key fit, and otherwise the separator key for the parent.
     */
    protected btreeKey insertHere(btreeKey key, int pos, transxnBase transaction,
                                  btreeTopAction topActionControl)
                           throws dbexcpException, btreeException
    {
        if (!dummyGenerated)
            prepareForModify();
        boolean retry = false;
        for(;;)
        {
            if (tryInsertKey(key, pos, transaction))
                return null;
            try
            {
				// retry is true only after a rebuild has already failed to make room, so the
				// second attempt goes straight to a split and does not loop on rebuilding.
				if (retry || offsets.sizeOfEntry() + key.getStorageSize() > getFreeSpaceAvailable())
		        {
					// The LSN is taken before any latch is dropped, and pageSplit compares it to
					// detect a change made by another thread while this page was unlatched.
					walLSN beforeDeleteLSN = getLSN();
					if (getLeafPageFlag())
					{
						// On a leaf, the exclusive reorg latch of the control page must be held
						// before splitting. The page latch is released while it is taken and then
						// latched again; if the top action's path was changed in the meantime,
						// btreeException restarts the operation.
						releaseLatch();
						getSpaceManager();
						getLatch(LATCH_EXCLUSIVE);
						topActionControl.setTopAction();
						if (topActionControl.isPathModified())
						  throw new btreeException();
					}
	                return pageSplit(key, transaction, topActionControl,
						  beforeDeleteLSN);
		        }
           }
            catch (btreeException exc)
            {
                throw exc;
		    }
		    catch (Exception exc2)
		    {
                sessionManager sessMgr = sessionManager.getSessionManager();
                sessionManager.printErrorInfo("btreePage.insertHere() error, This page: " + getPageId());
                sessMgr.printErrorInfo("Error: " + exc2.toString());
                throw new dbexcpException(25000,
                    exc2.toString());
            }
            // Other exceptions are logged and wrapped as error 25000, so only btreeException
            // reaches the caller unchanged.
            rebuildPage(key);
            retry = true;
        }
    }

    /**
     * The next page is latched exclusively before this page's LSN is checked. Then a new page with
     * the same flags is allocated, the upper keys and possibly the new key are moved into it by
     * balancedMove, and the control page's page counts go up by one. It returns this page's new
     * last key carrying the new page's id, which insertIntoTree rewires in the parent.
     */
    protected btreeKey pageSplit(btreeKey key, transxnBase transaction,
                                 btreeTopAction topActionControl,
                                 walLSN beforeDeleteLSN)
                          throws dbexcpException, btreeException
    {
        btreePage newPage = null;
		btreeControlPage metabtree = null;
		cacheCorePage nextPage = null;
		try
		{
			// A leaf that is the end page reads its next page through the control-page factory,
			// and any other page uses the normal page factory.
			if (getLeafPageFlag() && getEndPageFlag())
				nextPage = getNextPage(btreeStatic.m_ControlPageFactory);
		   	else
				nextPage = getNextPage(btreeStatic.m_PageFactory);
			nextPage.getLatch(LATCH_EXCLUSIVE);
			// Any change to this page since insertHere recorded the LSN aborts the split with
			// btreeException, and the caller retries.
			if (!getLSN().equals(beforeDeleteLSN))
					throw new btreeException();
			splitCounter++;

			newPage = clonePage(this, btreeStatic.m_PageFactory);
			newPage.getLatch(LATCH_EXCLUSIVE);

			setTreeModFlag(true);

			// The next page's latch is kept only until the new page exists; after that, only this
			// page and the new page stay latched for the key moves.
			if (nextPage != null)
			{
				nextPage.releaseLatchAndPage();
				nextPage = null;
			}
			newPage.setTreeModFlag(true);
			topActionControl.addToPathArray(newPage);
			balancedMove(newPage, key, transaction,
						  topActionControl);
			// Only the new page may stay the end page, because it inherits this page's end flag in
			// clonePage and receives the upper keys.
			setEndPageFlag(false);

		    if (!m_LogOff)
				new btreeLog().writePageFlagLog(this);

			// getPropagatedKey sets this page's id, which is overwritten here with the new page's
			// id. insertIntoTree then swaps the ids so that this key points to this page and the
			// parent's old entry points to the new page.
			btreeKey pageSplitKey = getPropagatedKey();
			pageSplitKey.setPageId(newPage.getPageId());
			key.copyComplimentedFlags(pageSplitKey);

			metabtree = btreeStatic.getControlPageForModify(newPage.getControlPageId());
			metabtree.getLatch(LATCH_EXCLUSIVE);
			// One page is added to the index, and one leaf as well when the new page is a leaf.
			metabtree.adjustPageCounts(1, newPage.getLeafPageFlag() ? 1 : 0);
			if (!m_LogOff)
			  new btreeLog().writeControlPageLog(metabtree, (byte) 4, 1, newPage.getLeafPageFlag() ? 1 : 0);
			return pageSplitKey;
		}
		finally
		{
			if (nextPage != null)
				nextPage.releaseLatchAndPage();
			if (newPage != null)
				newPage.releaseLatch();
			if (metabtree != null)
				metabtree.releaseLatchAndPage();
		}
    }

    protected btreeKey lastKey() throws dbexcpException
    {
        return getKeyAt(getNumberOfKeys() - 1);
    }

    /**
     * Removing fromPos shifts every later key down by one, so repeated calls with the same fromPos
     * move a run of consecutive keys, as balancedMove does.
     */
    protected void moveKey(int fromPos, int toPos, btreePage page, btreeKey originalKey) throws dbexcpException
    {
        copyKey(fromPos, toPos, page, originalKey);
        removeKeyAt(fromPos);
    }

    /**
     * pos is where a key was inserted or removed. A null key signals a removal, and doReplace then
     * stays false; for an insert, each scan is told whether it belongs to another transaction.
     */
    protected void adjustPositions(int pos, btreeKey key, transxnBase transaction) throws dbexcpException
    {
        synchronized(enumerations)
        {
            for (Enumeration keys = enumerations.elements(); keys.hasMoreElements();)
            {
                btreeEnum curEnum = (btreeEnum)keys.nextElement();
                boolean doReplace = false;
                if (key != null)
                {
                    transxnBase tx = curEnum.getTxn();
                    // enumerations of another transaction see the key as replaced
                    if (!(((transaction != null) && (tx != null) && (tx.getTransactionId() == transaction.getTransactionId()))
                          || ((transaction == null) && (tx == null))))
                        doReplace = true;
                }
                curEnum.adjustForSplit(pos, key, doReplace);
            }
        }
    }

    /**
     * Splits the keys between this page and dstPage and inserts the new key into whichever page
     * receives its position. It returns true when the key went to dstPage.
     */
    protected boolean balancedMove(btreePage dstPage, btreeKey key, transxnBase transaction, btreeTopAction topActionControl) throws dbexcpException, btreeException
    {
        boolean where = true;
        int where2;
        boolean tailFix, headFix;
        tailFix = headFix = false;
        int pos = getKeyPosition(key);
        int num = getNumberOfKeys();
        // On the end page, a key past the last position (tailFix) moves nothing, and the new key
        // alone goes to position 0 of dstPage, which suits ascending appends. On an inner end
        // page, a key just before the last entry (headFix) moves only that last entry, and the new
        // key is placed ahead of it on dstPage.
        if (getEndPageFlag())
        {
            if (pos == num)
			{
                tailFix = true;
            }
            else if (!getLeafPageFlag())
            {
                if (pos == num - 1)
				{
			    	headFix = true;
                }
            }
        }
        if (!tailFix)
		{
            // Before any key moves, the page switches to a private copy of its own bytes with its
            // keys kept (generateDummy with latched true).
            btreePage dummy = new btreePage(getPageId(), true);
            dummy.generateDummy(this, true);
            copyStateFrom(dummy);

            where2 = 2;
            if (!headFix)
			{
				// choose the number of keys to move so that both pages hold about the same bytes
				Vector v1 = new Vector(num + 1);
	            int acc = 0;
                for (int i = 0; i < num; i++)
		    	{
                	int siz = getKeyStorageSize(i);
            		acc += siz;
                	v1.addElement(new Integer(siz));
			    }
                int siz = key.getStorageSize();
                v1.insertElementAt(new Integer(siz), pos);
                acc += siz;
				int remain = acc;
				int bestFit = 0;
				int sofar = acc;
			    where2 = 1;
                // Walks the sizes from the tail and stops when the byte difference between the two
                // sides stops shrinking; where2 ends as the number of entries, the new key
                // included, that go to the new page. For example, with five entries of 10 bytes
                // and the new key last: the tail of 1 gives a difference of 30, the tail of 2
                // gives 10, the tail of 3 gives 10 again, so the loop stops with where2 = 2.
                for (int i = num; i >= 0; --i)
				{
                    siz = ((Integer)v1.elementAt(i)).intValue();
  	                remain -= siz;
                    bestFit += siz;
                    acc = Math.abs(remain - bestFit);
                    if (acc >= sofar) {--where2;break;}
   					sofar = acc;
					where2++;
			    }
			}
			where = pos >= (1 + num - where2);
            if (where)
            	where2--;

            num -= where2;
            m_PageSplitPoint = num;
            m_SplitedNewPageId = dstPage.getPageId();

		    // Every move takes the key now at position num, because removeKeyAt shifts the rest
		    // down; the keys arrive at dstPage in their original order.
		    for (int i1 = 0; i1 < where2; i1++)
                moveKey(num, i1, dstPage, key);

            m_PageSplitPoint = -1;
            m_SplitedNewPageId = -1;
        }
		if (!m_LogOff)
			new btreeLog().writeSplitLog(this, dstPage);

        if (!m_LogOff)
        	new btreeLog().writeNewPageLog(this, dstPage);

        btreePage insPage = null;
		int insPos = 0;
        if (where)
		{
			insPage = dstPage;
            insPos = pos - num;
		}
        else if ((!getRootPageFlag()) || (!getLeafPageFlag()))
		{
			insPage = this;
            insPos = pos;
        }
        if (insPage != null)
        {
			try
			{
                insPage.insertHere(key, insPos, transaction, topActionControl);
				// When the key became this page's last key, dstPage's scans are adjusted at
				// position 0 with split point 1 and this page's id set only for that call.
				if (!where && (insPos == insPage.getNumberOfKeys() - 1))
				{
					dstPage.m_PageSplitPoint = 1;
					dstPage.m_SplitedNewPageId = getPageId();
					dstPage.adjustPositions(0, key, transaction);
                    dstPage.m_PageSplitPoint = -1;
  					dstPage.m_SplitedNewPageId = -1;
				}
			}
			catch (btreeException exc)
			{
                System.out.println("BalancedMove: should not occur " + exc);
				throw exc;
			}
            // A leaf insert is logged through prepareInsLog, and an inner insert is written
            // directly.
            if (!m_LogOff)
            {
                if (insPage.getLeafPageFlag())
                    new btreeLog().prepareInsLog(key, insPage);
                else
                    new btreeLog().writeInsLog(key, insPage);
            }
        }
        return where;
    }

    /**
     * Allocates a page next to srcPage, initializes it empty and copies the leaf, include-data,
     * end-page and control-page values from this page.
     */
    protected btreePage clonePage(btreePage srcPage, cacheIPageFactory factory) throws dbexcpException
    {
        btreePage newPage = (btreePage) srcPage.allocatePage(factory);
        newPage.prepareForModify();
        newPage.initialize();
        newPage.setLeafPageFlag(getLeafPageFlag());
        newPage.setIncludeDataFlag(getIncludeDataFlag());
        newPage.setEndPageFlag(getEndPageFlag());
        newPage.setControlPageId(getControlPageId());
        return newPage;
    }

    /**
     * The last key of a page is the largest it holds, so it separates this page from the page that
     * follows in the parent.
     */
    protected btreeKey getPropagatedKey() throws dbexcpException
    {
        btreeKey key = lastKey();
        key.setPageId(getPageId());
        return key;
    }

    /**
     * Marks this page as the end page. On an inner page the last entry is removed and inserted
     * again as the highest key at the same position, so the end page's last separator covers every
     * key above it.
     */
    void initRanges() throws dbexcpException
    {
        prepareForModify();
        setEndPageFlag(true);
        if (!getLeafPageFlag())
        {
            int pos = getNumberOfKeys() - 1;
            btreeKey bte = getKeyAt(pos);
            bte.extractKey();
            removeKeyAt(pos);
            bte.convertToHighestKey();
            try
            {
                insertHere(bte, pos, null, null);
            }
            catch (btreeException exc)
            {
                System.out.println("ConvertToEnd : Should not occur " + exc);
            }
        }
    }

    /**
     * Pins the control page and takes its reorg latch exclusively, keeping both.
     * releaseReorgLatchAndPages releases the latch and two pins: this one and the one it takes for
     * itself.
     */
    void getSpaceManager() throws dbexcpException,
                                         btreeException
    {
        cacheCorePage metabtree = btreeStatic.getControlPage(getControlPageId());
        metabtree.getReorgLatch(LATCH_EXCLUSIVE);
    }

    void createHeader() throws dbexcpException
    {
        m_Header = new btreePageHdr(usableRange);
    }

    /**
     * The control page is pinned again here to reach the latch, so two releases drop this new pin
     * and the pin left by getSpaceManager.
     */
    void releaseReorgLatchAndPages(transxnBase transaction) throws dbexcpException
    {
        cacheCorePage metabtree = btreeStatic.getControlPage(getControlPageId());
        metabtree.releaseReorgLatch();
        metabtree.releasePage();
        metabtree.releasePage();
    }

    void releaseReorgLatches() throws dbexcpException
    {
        releaseReorgLatchAndPages((transxnBase)null);
    }

    /**
     * Taking the reorg latch shared and releasing it at once blocks only while another thread
     * holds it exclusively, so this waits for a running reorganization to finish.
     */
    void waitForReorgLatch() throws dbexcpException
    {
        cacheCorePage metabtree = btreeStatic.getControlPage(getControlPageId());
        metabtree.getReorgLatch(LATCH_SHARED);
        metabtree.releaseReorgLatch();
        metabtree.releasePage();
    }

    /**
     * Non-blocking form of waitForReorgLatch: it returns false when the latch cannot be taken now,
     * and always releases the control page pin.
     */
    boolean tryReorgLatch() throws dbexcpException
    {
        cacheCorePage metabtree = btreeStatic.getControlPage(getControlPageId());
        try
        {
            if (metabtree.tryGetReorgLatch(LATCH_SHARED))
            {
                metabtree.releaseReorgLatch();
                return true;
            }
            return false;
        }
        finally
        {
            metabtree.releasePage();
        }
    }

    int getSplitCounter()
    {
        return splitCounter;
    }

    void incrementSplitCounter()
    {
        splitCounter++;
    }

    boolean isNotNewMedia()
    {
        if (!newMediaChecked)
        {
            mediaNotNew = !getCacheManager().isNewMedia();
            newMediaChecked = true;
        }
        return mediaNotNew;
    }

    /**
     * The page takes over the buffer, header range and areas of a page built by generateDummy;
     * later reads and writes go to those copied bytes.
     */
    void copyStateFrom(btreePage src)
    {
        super.replaceBufferRange(src);
        m_Header.replaceBufferRange(src.m_Header);
        usableRange = src.usableRange;
        keyArea = src.keyArea;
        offsets = src.offsets;
    }

    /**
     * Returns false when the key area has no free slot. Otherwise it records the slot's offset at
     * position, or at the searched position when position is negative, raises the key count and
     * shifts open scans.
     */
    boolean tryInsertKey(btreeKey key, int position, transxnBase transaction)
               throws dbexcpException
    {
        int pos = keyArea.putKey(key);
        if (pos <= 0)
            return false;
        if (position < 0)
            position = getKeyPosition(key);
        offsets.insertOffset(position, pos);
        m_Header.putNumberOfKeys((short) (getNumberOfKeys() + 1));
		ensureAreas();
		adjustPositions(position, key, transaction);
        return true;
    }

    /**
     * Redoes or undoes a key delete on this page. The key is removed here when found, unless
     * addToList is set and removing it would empty a non-root page. With addToList, a delete Clr
     * log entry is written; without it, the page LSN is set to the target's. A missing key without
     * addToList raises error 25033.
     */
    void redoDeleteKey(btreeKey key, boolean addToList, btreeLog lsnTarget)
               throws dbexcpException
    {
        boolean releaseLatchFlag = false;
        getLatch(LATCH_EXCLUSIVE);
        releaseLatchFlag = true;
        try
        {
            int pos = getKeyPosition(key);
            boolean found = keyMatchesAt(pos, key);
            if (found
                && (!addToList || (getNumberOfKeys() != 1) || (getRootPageFlag())))
            {
                btreeKey bteKey;
                prepareForModify();
                bteKey = getKeyAt(pos);
                if (addToList)
                {
                    btreeLog iLog = new btreeLog();
                    iLog.writeDelClrLog(bteKey, this, lsnTarget);
                }
                else
                    modifyLSN(lsnTarget.getLSN());
                removeKeyAt(pos);
                return;
            }
            // Falling through here, with the key found on a single-key non-root page, or not found
            // while addToList is set, sends the delete through the whole index by recDeleteKey
            // after the latch is released.
            if (!addToList && !found)
            {
                sessionManager sessMgr = sessionManager.getSessionManager();
                String txt1 = " Error in delete redo : Expected key " + key + " but got key " + getKey(pos) + " index first page " + getControlPageId() + " error in page " + getPageId();
                String txt2 = " Redo of delete and key not found in page ";
                dbexcpException dbe = new dbexcpException(25033, txt2);
                sessMgr.printErrorInfo(txt1, dbe);
                throw dbe;
            }
        }
        finally
        {
            if (releaseLatchFlag)
                releaseLatch();
        }
        btreeIndex bt = new btreeIndex(getControlPageId());
        bt.recDeleteKey(key, addToList, lsnTarget);
    }

    /**
     * Redoes or undoes a key insert. With addToList on a leaf, it goes straight through the index
     * by recInsertKey. Otherwise it tries this page, then once more after a compaction. If both
     * fail, it falls back to recInsertKey with a new log when none was given.
     */
    void redoInsertKey(btreeKey dataKey, boolean addToList, btreeLog lsTarget)
               throws dbexcpException
    {
        boolean res = false;
        boolean latched = false;
        if (addToList && getLeafPageFlag())
        {
            btreeIndex bt1 = new btreeIndex(getControlPageId());
            bt1.recInsertKey(dataKey, addToList, lsTarget);
            return;
        }
        try
        {
            getLatch(LATCH_EXCLUSIVE);
            latched = true;
            prepareForModify();
            res = tryInsertKey(dataKey, -1, null);
            if (!res)
            {
                rebuildPage(dataKey);
                res = tryInsertKey(dataKey, -1, null);
            }
            if (res)
            {
                if (addToList)
                {
                    btreeLog iLog = new btreeLog();
                    iLog.writeInsClrLog(dataKey, this, lsTarget);
                }
                else
                    modifyLSN(lsTarget.getLSN());
                return;
            }
        }
        finally
        {
            if (latched)
                releaseLatch();
        }
        if (lsTarget == null)
        {
            lsTarget = new btreeLog();
        }
        btreeIndex bt2 = new btreeIndex(getControlPageId());
        bt2.recInsertKey(dataKey, addToList, lsTarget);
    }

    /**
     * Removes num keys starting at pos; each removal shifts the next key into pos. It then sets
     * the page LSN and releases the caller's pin on this page.
     */
    void deleteKeyRange(short pos, short num, btreeLog lsTarget)
               throws dbexcpException
    {
        prepareForModify();
        for (int i = 0; i < num; i++)
            removeKeyAt(pos);
        modifyLSN(lsTarget.getLSN());
        releasePage();
    }

    /**
     * Rebuilds a page created by a split during redo: it sets its flags and control page id, then
     * inserts each logged key at its searched position.
     */
    void redoNewPageSplit(int rootPageId, collxnVector keyList,
                          boolean leafFlag, boolean includeDataFlag,
                          boolean endFlag, btreeLog lsTarget)
                   throws dbexcpException
    {
        btreeKey key;

        setLeafPageFlag(leafFlag);
        setIncludeDataFlag(includeDataFlag);
        setEndPageFlag(endFlag);
        setControlPageId(rootPageId);

        for (int i = 0; i < keyList.size(); i++)
        {
            try
            {
                key = (btreeKey) keyList.elementAt(i);
                insertHere(key, -1, null, null);
            }
            catch (btreeException exc)
            {
                System.out.println("redoNewPageSplit: should not occur " +
                    exc);
            }
        }
        modifyLSN(lsTarget.getLSN());
    }

    /**
     * Redoes a move of all keys of this page to the end of dstPage. If the first key is already
     * found in dstPage, the move is taken as done and the keys are only dropped here. Otherwise
     * they are appended after dstPage's keys and the move is logged. The dstPage pin taken here is
     * released at the end.
     */
    void redoMoveKeys(int dstPageId, boolean leafFlag,
                              boolean includeDataFlag, boolean endFlag)
                       throws dbexcpException
    {
        btreePage dstPage;

        int numSrcKeys = this.getNumberOfKeys();
        dstPage = btreeStatic.getPage(dstPageId);
        int numDstKeys = dstPage.getNumberOfKeys();

        dstPage.setLeafPageFlag(leafFlag);
        dstPage.setIncludeDataFlag(includeDataFlag);
        dstPage.setEndPageFlag(endFlag);

        if (numSrcKeys > 0)
        {
            btreeKey searchKey = this.getKeyAt(0);
            dtBoolean result = new dtBoolean();
            result.setBooleanValue(false);

            dstPage.getKeyPosition(searchKey, false, false, result);
            if (result.getBooleanValue() == true)
            {
                // the keys are already in the destination page
                for (int i = 0; i < numSrcKeys; i++)
                    this.removeKeyAt(0);
            }
            else
            {
                for (int i = 0; i < numSrcKeys; i++)
                    this.moveKey(0, numDstKeys + i, dstPage, null);
        		new btreeLog().writeMoveKeysLog(
                dstPage, this, numSrcKeys, numDstKeys);
            }
        }

        dstPage.releasePage();
    }

    /**
     * Descends to the leaf holding the key, with this page latched and the parent released, and
     * removes the key. It returns true only when this page became empty and was freed, telling the
     * parent to remove its entry for it; the parent does so after relatching exclusively.
     */
    private boolean deleteFromTree(btreeKey key, int tableId,
                                   boolean includeLockFlag,
                                   boolean heapCreated, btreeLog log,
                                   btreePage parent, short indexFieldCount,
                                   btreeTopAction topActionControl,
                                   boolean explicitXLock, boolean vacuous)
                            throws dbexcpException, btreeException
    {
        btreeKey child;
        btreePage nextPage;
        cacheCorePage nxtPage = null, prvPage = null;
        btreeControlPage metabtree = null;
		boolean retLatch = false, doUndoTableLock = false;
		boolean reorgLatched = false;
        collxnVector keyLocks = null;
        try
		{
            topActionControl.addToPathArray(this);
            latchThisAndReleaseParent(parent, true);
            retLatch = true;
            int ipos = getKeyPosition(key);
            walLSN oLSN = getLSN();
            if (!getLeafPageFlag())
            {
                // The child latches itself and releases this page, so retLatch is cleared before
                // the call.
                nextPage = getChildPage(ipos);
                retLatch = false;
                if (!nextPage.deleteFromTree(key, tableId, includeLockFlag,
                                            heapCreated, log, this,
                                            indexFieldCount, topActionControl,
                                            explicitXLock, vacuous))
                {
                    return false;
                }
                getLatch(LATCH_EXCLUSIVE);
                retLatch = true;
            }
            prepareForModify();

	        if (getLeafPageFlag())
    	    {
                // doUndoTableLock holds for a single-field key: one field when data is included,
                // and otherwise one field besides the extra field.
                doUndoTableLock = (includeLockFlag && !heapCreated) && ((getIncludeDataFlag() && (key.size() == 1)) ||
                    (!getIncludeDataFlag() && ((key.size() - 1) == 1)));

                keyLocks = acquireKeyLocks(tableId, ipos, true,
                    indexFieldCount, explicitXLock, key, !doUndoTableLock &&
                    (log == null));
            }
            // A delete that will empty a non-end leaf needs the reorg latch and exclusive latches
            // on the previous page, this page and the next page, taken in that order after this
            // latch is dropped.
            if (getLeafPageFlag() && (getNumberOfKeys() == 1) && !getEndPageFlag())
            {
                int prevPageId = getPreviousPageId();
                int nextPageId = getNextPageId();
                releaseLatch();
                retLatch = false;
                getSpaceManager();
                reorgLatched = true;
                prvPage = (btreePage)getPreviousPage(btreeStatic.m_PageFactory);
                prvPage.getLatch(LATCH_EXCLUSIVE);
                getLatch(LATCH_EXCLUSIVE);
                retLatch = true;
                // When the previous and next ids are equal, only one neighbour exists to latch, so
                // the next page is not fetched a second time.
                if (nextPageId != prevPageId)
                {
                    nxtPage = (btreePage)getNextPage(btreeStatic.m_PageFactory);
                    nxtPage.getLatch(LATCH_EXCLUSIVE);
                }
                // A neighbour id that no longer matches, or a changed path while the key is still
                // the last one, means the tree moved, and btreeException restarts the delete. If
                // another key arrived meanwhile, the reorg latch and neighbours are released,
                // because the page will not empty.
                if ((prevPageId != prvPage.getPageId()) || ((nxtPage != null) && (nextPageId != nxtPage.getPageId())))
                    throw new btreeException();
                if (getNumberOfKeys() == 1)
                {
                    if (topActionControl.isPathModified())
                        throw new btreeException();
                }
                else
                {
                    releaseReorgLatches();
                    reorgLatched = false;
                    prvPage.releaseLatchAndPage();
                    prvPage = null;
                    if (nxtPage != null)
                        nxtPage.releaseLatchAndPage();
                	nxtPage = null;
                }
            }
            // Any change since ipos was computed, including the relatching above, makes the
            // position searched again.
            if (!getLSN().equals(oLSN))
            {
                ipos = getKeyPosition(key);
                if (!getLeafPageFlag())
                    ipos = adjustPositionForEnd(ipos);
            }
            child = getKeyAt(ipos);
            // Removing an inner page's last entry would lose its separator. Instead, that entry
            // takes over the child page of the entry before it, and the earlier entry is removed.
            // For example, with entries A->p1, B->p2, HIGH->p3 and ipos 2, the page becomes A->p1,
            // HIGH->p2.
            if (!getLeafPageFlag() && (ipos != 0)
                && ((ipos == getNumberOfKeys() - 1)))
            {
                btreeKey outKey = getKeyAt(ipos - 1);

                int pageId = outKey.getPageId();
                if (!m_LogOff)
                    new btreeLog().writeDelLog(child,
                                                                        this,
                                                                        log);
                short offs = offsets.getOffset(ipos);
                btreeKeyField data = keyArea.getKey(offs);
                child.setPageId(pageId);
                child.putKey(data);
                if (!m_LogOff)
                    new btreeLog().writeInsLog(child,
                                                                        this,
                                                                        log);
                ipos--;
                child = outKey;
            }
            if (!m_LogOff)
            {
                if (getLeafPageFlag())
                    new btreeLog().writeDelLog(child,
                                                                        this,
                                                                        log);
                else
                    new btreeLog().writeDelLog(child,
                                                                        this,
                                                                        null);
            }
            removeKeyAt(ipos);
            // Statistics are updated only on a leaf and only outside log-driven calls, where log
            // is null.
            if (getLeafPageFlag() && (log == null))
                updateIndexControl(key, ipos, -1, keyLocks, doUndoTableLock, vacuous);
            // An empty non-end page is subtracted from the control page's counts and handed to
            // splitPage. Inner pages latch their neighbours here, in the order previous, this,
            // next.
            if ((getNumberOfKeys() == 0) && !getEndPageFlag())
            {
                metabtree = btreeStatic.getControlPageForModify(getControlPageId());
                metabtree.getLatch(LATCH_EXCLUSIVE);
                topActionControl.setTopAction();
                metabtree.adjustPageCounts(-1, getLeafPageFlag() ? -1 : 0);
                if (!m_LogOff)
                    new btreeLog().writeControlPageLog(metabtree, (byte) 4, -1, getLeafPageFlag() ? -1 : 0);
                metabtree.releaseLatchAndPage();
                metabtree = null;
                setTreeModFlag(true);
                if (!getLeafPageFlag())
                {
                    releaseLatch();
                    retLatch = false;
                    prvPage = (btreePage)getPreviousPage(btreeStatic.m_PageFactory);
                    prvPage.getLatch(LATCH_EXCLUSIVE);
                    getLatch(LATCH_EXCLUSIVE);
                    retLatch = true;
                    nxtPage = (btreePage)getNextPage(btreeStatic.m_PageFactory);
                    nxtPage.getLatch(LATCH_EXCLUSIVE);
                }
                prvPage.prepareForModify();
                splitPage();
                topActionControl.addFreedPage(getPageId());
                releaseLatch();
                retLatch = false;
                if (prvPage != null)
                {
                    prvPage.releaseLatchAndPage();
                    prvPage = null;
                }
                if (nxtPage != null)
                {
                    nxtPage.releaseLatchAndPage();
                    nxtPage = null;
                }
                return true;
            }
            else
            {
                releaseLatch();
                retLatch = false;
            }
        }
        catch (btreeException exc)
        {
	        if (explicitXLock)
    	        if (keyLocks != null)
        	        releaseKeyLock(tableId, keyLocks);
            throw exc;
        }
        finally
        {
            if (metabtree != null)
                metabtree.releaseLatchAndPage();
            if (prvPage != null)
              prvPage.releaseLatchAndPage();
            if (nxtPage != null)
                nxtPage.releaseLatchAndPage();
            // The root ends the top action begun during the descent and releases the reorg latch
            // and every page pinned on the path.
            if (getRootPageFlag())
            {
                if (topActionControl.isTopActionOn())
                {
                    topActionControl.endTopAction();
                    releaseReorgLatches();
					reorgLatched = false;
                }
	            topActionControl.releasePagesInPath();
            }
            if (!topActionControl.isTopActionOn() && reorgLatched)
                releaseReorgLatches();
            if (retLatch)
                releaseLatch();
        }
    	return false;
    }

    /**
     * Frees the key's slot in the key area, closes the gap in the offset array and shifts open
     * scans past pos.
     */
    private void removeKeyAt(int pos) throws dbexcpException
    {
        short adr = offsets.getOffset(pos);
        offsets.removeOffset(pos);
        keyArea.freeKey(adr);
        m_Header.putNumberOfKeys((short) (getNumberOfKeys() - 1));
		adjustPositions(pos, null, null);
    }

    /**
     * Returns false for an empty page or a position past the last key, so getKeyPosition's
     * past-the-end result never matches.
     */
    private boolean keyMatchesAt(int pos, btreeKey key) throws dbexcpException
    {
        int keyCount = getNumberOfKeys();
        if ((keyCount == 0) || (keyCount <= pos))
            return false;
        pos = key.compareTo(getKey(pos), isNotNewMedia());
        return pos == 0;
    }

    private btreePage getChildPage(int pos) throws dbexcpException
    {
        btreePage ret = btreeStatic.getPage(getChildPageId(pos));
        ret.m_LogOff = m_LogOff;
        return ret;
    }

    /**
     * Descends to the target leaf with latch coupling, inserts the key there and carries split
     * keys back up. It returns a separator key only when this page also split, so the caller must
     * insert it too.
     */
    private btreeKey insertIntoTree(btreeKey key, int tableId,
                                    boolean includeLockFlag,
                                    boolean heapCreated, btreeLog log,
                                    btreePage parent, transxnBase transaction,
                                    short indexFieldCount,
                                    btreeTopAction topActionControl,
                                    boolean explicitXLock)
                             throws dbexcpException, btreeException
    {
        btreeKey pageSplitKey;
        btreePage nextPage;
        pageSplitKey = null;
        nextPage = null;
        boolean releaseLatchFlag = false;
        collxnVector keyLocks = null;
        try
        {
            topActionControl.addToPathArray(this);
            // Leaves are latched exclusively and inner pages shared; a set tree-modification flag
            // throws btreeException here, before any change is made.
            latchThisAndReleaseParent(parent, true);
            releaseLatchFlag = true;
            if (getLeafPageFlag())
            {
                boolean duplicateKeyFound = false;
				boolean doTableLock = includeLockFlag && !heapCreated &&
                    ((getIncludeDataFlag() && (key.size() == 1)) ||
                     (!getIncludeDataFlag() && ((key.size() - 1) == 1)));

                // For a unique check on an index that includes data, the search itself reports an
                // equal key; otherwise, with includeLockFlag set, the neighbour keys returned by
                // acquireKeyLocks are compared below.
                boolean searchDuplicate = includeLockFlag && !heapCreated && getIncludeDataFlag();
                int ipos;
                if (searchDuplicate)
                {
                    dtBoolean foundFlag = new dtBoolean();
                    foundFlag.setBooleanValue(false);
                    ipos = getKeyPosition(key,
                                                                            false,
                                                                            false,
                                                                            foundFlag);
                    duplicateKeyFound = foundFlag.getBooleanValue();
                }
                else
                    ipos = getKeyPosition(key);
                keyLocks = acquireKeyLocks(tableId, ipos, false, indexFieldCount,
                    explicitXLock, key, !searchDuplicate || !doTableLock);
                if (includeLockFlag && !searchDuplicate)
                {
                    btreeKey nextKey = null, prevKey = null;
                    nextKey = (btreeKey) keyLocks.elementAt(2);
                    prevKey = (btreeKey) keyLocks.elementAt(3);
                    if (!getIncludeDataFlag())
                    {
                        // For example, with a key of 4 fields and an indexFieldCount of 2, a
                        // neighbour whose comparison has a magnitude of at least 3 counts as a
                        // duplicate, unless the key is null at field 2.
                        int keyColumnsNumber = key.size() + 1 - indexFieldCount;
                        if (	(nextKey != null) && ( Math.abs(key.compareTo(nextKey, isNotNewMedia())) >= keyColumnsNumber)
                               	||
                               	(prevKey != null) && ( Math.abs(key.compareTo(prevKey, isNotNewMedia())) >= keyColumnsNumber)
                           )

                            if( !key.isNull(indexFieldCount))
                                duplicateKeyFound = true;
                    }
                    else
                    {
                        if (	(nextKey != null) && (Math.abs(key.compareTo(nextKey, isNotNewMedia())) == 0) ||
                                (prevKey != null) && (Math.abs(key.compareTo(prevKey, isNotNewMedia())) == 0))
                        	if( ! key.isNull(0))
				                duplicateKeyFound = true;
                    }
                }
                if (duplicateKeyFound)
                {
                    String mesgArgs[] = { "", "" };
                    throw new dbexcpException(25222, mesgArgs);
                }
                btreeKey ret = insertHere(key, ipos, transaction, topActionControl);
                if (log == null)
            		updateIndexControl(key, ipos, 1, keyLocks, doTableLock, false);
                else if (log.getPageId() == 0)
                    log = null;
                // A non-null split key means balancedMove has already logged the insert, so no
                // leaf insert record is written here.
                if ((ret != null) && !ret.isNull(0))
                {
                    ;
                }
                else if (getLeafPageFlag())
                {
                    if (!m_LogOff)
                        new btreeLog().writeInsLog(key,
                                                                            this,
                                                                            log,
                                                                            transaction);
                }
                else
                {
                    if (topActionControl.isTopActionOn())
                    {
                        topActionControl.endTopAction();
                        if ((btreeLog.getDeferredLog() != null) && !m_LogOff)
                            btreeLog.getDeferredLog().writeDeferLog(log);
                        releaseReorgLatches();
                    }
                }
                releaseLatch();
                releaseLatchFlag = false;
                if (explicitXLock && (keyLocks != null))
                    releaseKeyLock(tableId, keyLocks);
                return ret;
            }
            // The LSN is recorded before the child is entered, so the position can be recomputed
            // if this page changes while it is unlatched.
            walLSN oLSN = getLSN();
            int ipos = getKeyPosition(key);
            nextPage = getChildPage(ipos);
            releaseLatchFlag = false;
            pageSplitKey = nextPage.insertIntoTree(key, tableId, includeLockFlag,
                                                   heapCreated, log, this,
                                                   transaction, indexFieldCount,
                                                   topActionControl,
												   explicitXLock);
            if (pageSplitKey != null)
            {
                getLatch(LATCH_EXCLUSIVE);
                releaseLatchFlag = true;
                // The parent's entry for the split child is rewritten to point to the new page,
                // which holds the upper keys, and the separator returned by the child is inserted
                // pointing to the child.
                int newPageId = pageSplitKey.getPageId();
                pageSplitKey.setPageId(nextPage.getPageId());
                if (oLSN.compareTo(getLSN()) != 0)
                    ipos = adjustPositionForEnd(getKeyPosition(key));
                btreeKey outKey = getKeyAt(ipos);
                if (!m_LogOff)
                    new btreeLog().writeDelLog(outKey, this, log);
                short offs = offsets.getOffset(ipos);
                btreeKeyField data = keyArea.getKey(offs);
                outKey.setPageId(newPageId);
                outKey.putKey(data);
                if (!m_LogOff)
                    new btreeLog().writeInsLog(outKey, this, log);
                // insertHerePropagate may split this page as well; its separator is then returned
                // to the next level up, and otherwise the separator's insert is logged here.
                btreeKey propagatedKey = insertHerePropagate(pageSplitKey, -1,
                                                      transaction, topActionControl);
                releaseLatch();
                releaseLatchFlag = false;
                if ((propagatedKey == null) && !m_LogOff)
                        new btreeLog().writeInsLog(pageSplitKey, this, log);
                pageSplitKey = propagatedKey;
            }
        }
        catch (btreeException exc)
        {
	        if (explicitXLock && (keyLocks != null))
    	        releaseKeyLock(tableId, keyLocks);
            throw exc;
        }
        finally
        {
            if (getRootPageFlag())
            {
                if (topActionControl.isTopActionOn())
                {
                    topActionControl.endTopAction();
                    if ((btreeLog.getDeferredLog() != null) && !m_LogOff)
                        btreeLog.getDeferredLog().writeDeferLog(log);
                    releaseReorgLatchAndPages(transaction);
                }
                topActionControl.releasePagesInPath();
            }
            if (releaseLatchFlag)
                releaseLatch();
        }
        return pageSplitKey;
    }

    /**
     * A negative offset means the slot holds no key, and error 25033 is raised. Leaf keys carry
     * data when the include-data flag is set, and inner keys carry a child page id.
     */
    private btreeKey getKeyAt(int pos) throws dbexcpException
    {
        short adr = offsets.getOffset(pos);
        if (adr < 0)
        {
            sessionManager sessMgr = sessionManager.getSessionManager();
            String txt1 = " Key not found by locateKey() method in page " + getPageId() + " in index with first page = " + getControlPageId() + ". ";
            String txt2 = " Key not found by locateKey() method. ";
            dbexcpException dbe = new dbexcpException(25033, txt2);
            sessMgr.printErrorInfo(txt1, dbe);
            throw dbe;
        }
        return keyArea.locateKey(adr, getIncludeDataFlag() && getLeafPageFlag(),
                                            !getLeafPageFlag());
    }

    /**
     * Reads into caller-supplied objects rather than creating a key, which getKeyPosition relies
     * on for its probes.
     */
    private void fetchKey(int pos, btreeKey key, btreeKeyField field) throws dbexcpException
    {
        keyArea.readKey(offsets.getOffset(pos), getIncludeDataFlag() &&
                        getLeafPageFlag(), !getLeafPageFlag(), key, field);
    }

    /**
     * Locks the key range around the given position and returns a vector
     * holding the lock buffer, the lock state, the next key and the previous key.
     */
    private collxnVector acquireKeyLocks(int tableId, int ipos, boolean isDelete,
                                     short indexFieldCount,
                                     boolean explicitXLock,
                                     btreeKey key,
									 boolean lockOnlyNeighbours)
                                		      throws dbexcpException,
                                             btreeException
    {
        btreePage nextPage, prevPage;
        btreeKey nextKey = null, prevKey = null;
        nextPage = prevPage = null;
        boolean nextPageLatched, prevPageLatched;
        nextPageLatched = prevPageLatched = false;
        int numKeys = getNumberOfKeys();
        walLSN oLSN = getLSN();
        walLSN prevPageOLSN = null;

		boolean doTableLock = explicitXLock;
		boolean hasNextKey = false;
        lockManager lockMgr = lockManager.getLockManager();
        if (tableId == 0)
            doTableLock = false;
        try
        {
            // A delete locks the key after the deleted one, and an insert locks the key now at the
            // insert position. Past the last key, the first key of the next leaf is used, latched
            // shared.
            int pos = isDelete ? ipos + 1 : ipos;
            if (pos < numKeys)
	        {
	        	hasNextKey = true;
                nextKey = getKey(pos);
	        }
            else if (!getEndPageFlag())
            {
                nextPage = btreeStatic.getPage(getNextPageId());
                nextPage.getLatch(LATCH_SHARED);
                nextPageLatched = true;
                if (nextPage.getLeafPageFlag() && (nextPage.getNumberOfKeys() > 0))
	               nextKey = nextPage.getKey(0);
            }

            bufferRange tblLockBuffer = null;
            int tblLS = -1;
            if (explicitXLock)
            {
				if (nextKey != null)
                {
                    tblLockBuffer = nextKey.generateLockKeyBuffer(indexFieldCount);
                }
                else
                {
   	                // With no next key, the lock buffer of a row pointer (0, 0) stands in as the
   	                // next-key lock.
   	                tblLockBuffer = new tableRowPointer(0,0).getBuffer();
                }
                lockKey keyLock = new lockKey(tableId, getControlPageId(),
                                        key.generateLockKeyBuffer(indexFieldCount));

                boolean retry = true;
                while (retry && (tableId != 0))
                {
                	int keyLS = -1;
                	retry = false;
                	// A delete whose key is already locked waits for that lock with every latch
                	// dropped. It then relatches and throws btreeException if the page changed,
                	// releasing the key lock when the result was 1.
                	if (isDelete && lockMgr.isKeyLocked(getCurrentTransaction(), keyLock))
                	{
                        releaseLatch();
                		if ((nextPage != null) && nextPageLatched)
                		{
		                	prevPageOLSN = nextPage.getLSN();
        		        	nextPage.releaseLatch();
		                	nextPageLatched = false;
                 		}
						try
						{
                        	keyLS = lockMgr.getRowLock(getCurrentTransaction(), keyLock,
                            		    (byte) 5, true, false);
						}
						finally
						{
		                    getLatch(LATCH_EXCLUSIVE);
						}
                        if (oLSN.compareTo(getLSN()) != 0)
                        {
	         	            if (keyLS == 1)
		                        lockMgr.releaseLock(getCurrentTransaction(), keyLock, (byte) 5);
                            throw new btreeException();
						}
                	}
					// An insert whose next key lies on this page skips the next-key lock when no
					// lock is held on it.
					if (!isDelete && hasNextKey)
					{
	                    if (!lockMgr.isRowLocked(new lockKey(tableId,
	                                    getControlPageId(), tblLockBuffer)))
    	                	break;
					}
					// First a non-waiting request. A result of 5 takes the waiting path: latches
					// are dropped, any key lock is released, and the request waits.
					tblLS = lockMgr.getRowLock(getCurrentTransaction(),
                            	new lockKey(tableId, getControlPageId(),
                            	tblLockBuffer), (byte) 5, false, false);
                    if (tblLS == 5)
                    {
                        releaseLatch();
                        boolean restart = false;
                        boolean keyReleased = false;
						try
						{
                    	    if ((nextPage != null) && nextPageLatched)
                        	{
                            	prevPageOLSN = nextPage.getLSN();
                            	nextPage.releaseLatch();
                            	nextPageLatched = false;
                        	}

                        	if (keyLS == 1)
                        	{
	                            lockMgr.releaseLock(getCurrentTransaction(), keyLock,
    	                            		    (byte) 5);
                                keyLS = -1;
                                keyReleased = true;
                			}
                    		tblLS = lockMgr.getRowLock(
                        			getCurrentTransaction(),
                            		new lockKey(tableId,
                            		getControlPageId(),
                            		tblLockBuffer),
                            		(byte) 5, true, false);
                    		// After waiting, the released key lock is requested again without
                    		// waiting; a result of 5 gives up the next-key lock and restarts the
                    		// loop.
                    		if (keyReleased && ((keyLS = lockMgr.getRowLock(
    	                        		getCurrentTransaction(), keyLock,
        	                            (byte) 5, false, false)) == 5))
                			{
	                            lockMgr.releaseLock(getCurrentTransaction(),
	                                    new lockKey(tableId, getControlPageId(), tblLockBuffer),
	                                    (byte) 5);
	                            retry = true;
	                            restart = true;
                            }
                   		}
                    	finally
                    	{
	                        getLatch(LATCH_EXCLUSIVE);
                   		}
                   		if (restart)
                   		    continue;
                        // After relatching, a changed page undoes the locks taken and throws. A
                        // changed next page is checked again, and if its first key now gives a
                        // different lock buffer, the locks are released and the loop retries with
                        // the new buffer.
                        if (oLSN.compareTo(getLSN()) != 0)
                        {
	                        if (tblLS == 1)
    	                        lockMgr.releaseLock(getCurrentTransaction(),
        	            	            new lockKey(tableId, getControlPageId(), tblLockBuffer),
                	                    (byte) 5);
							if (keyLS == 1)
    	                        lockMgr.releaseLock(getCurrentTransaction(), keyLock,
        	            	                (byte) 5);
                            throw new btreeException();
                        }
                        if ((nextPage != null))
                    	{
                    		if (nextPage.getPageId() != getNextPageId())
                    		{
                    			nextPage.releasePage();
	             	    	  	nextPage = btreeStatic.getPage(getNextPageId());
                            }
                        	nextPage.getLatch(LATCH_SHARED);
            	            nextPageLatched = true;
                	        if (prevPageOLSN.compareTo(nextPage.getLSN()) != 0)
                    	    {
                    		    if (nextPage.getLeafPageFlag() && (nextPage.getNumberOfKeys() > 0))
                        	   		nextKey = nextPage.getKey(0);
                        		bufferRange newLockBuffer;
                        		if (nextKey != null)
                            		newLockBuffer = nextKey.generateLockKeyBuffer(indexFieldCount);
	                            else
                    	   		   newLockBuffer = new tableRowPointer(0,0).getBuffer();
                        		if (tblLockBuffer.compareTo(newLockBuffer) != 0)
                        		{
                        		    retry = true;
                           		    if (tblLS == 1)
	                               		lockMgr.releaseLock(getCurrentTransaction(),new lockKey(tableId, getControlPageId(),tblLockBuffer),(byte) 5);
    	                	        if (keyLS == 1)
            	                   		lockMgr.releaseLock(getCurrentTransaction(),keyLock,(byte) 5);
            	                	tblLockBuffer = newLockBuffer;
	                	    	}
                    		}
	                    }
                    }
                }
            }
            if (nextPage != null)
            {
                if (nextPageLatched)
                    nextPage.releaseLatch();
                nextPage.releasePage();
                nextPage = null;
            }
            // Only the previous key is looked up here: from this page, or from the last key of the
            // previous leaf when the position is 0 and the page is not the root.
            if (lockOnlyNeighbours)
            {
                if (ipos > 0)
                	prevKey = getKey(ipos - 1);
    	        else if (!getRootPageFlag())
	            {
    	            prevPage = btreeStatic.getPage(getPreviousPageId());
            	    if (prevPage.getLeafPageFlag())
                	{
                    	// The previous page is latched ahead of this one when it cannot be latched
                    	// at once; a change to this page meanwhile releases the next-key lock and
                    	// throws.
                    	if (!prevPage.tryGetLatch(LATCH_SHARED))
	                    {
    	                    releaseLatch();
        	                prevPage.getLatch(LATCH_SHARED);
            	            prevPageLatched = true;
                	        getLatch(LATCH_EXCLUSIVE);
                    	    if (oLSN.compareTo(getLSN()) != 0)
                        	{
                            	prevPage.releaseLatchAndPage();
	                            prevPageLatched = false;
    	                        prevPage = null;
        	                	lockMgr.releaseLock(getCurrentTransaction(),
            	                            	new lockKey(tableId, getControlPageId(), tblLockBuffer), (byte) 5);
                	            throw new btreeException();
                    	    }
                    	}
                    	if (prevKey == null)
                    	{
                        	prevPageLatched = true;
                        	if (prevPage.getNumberOfKeys() > 0)
	                            prevKey = prevPage.getKey(prevPage.getNumberOfKeys() - 1);
    	                }
        	        }
            	}
            }
            // The vector holds four entries: lock buffer (only when doTableLock), Byte 5 when the
            // next-key request returned 1 and 0 otherwise, next key, previous key.
            collxnVector ret = new collxnVector(4);
            ret.addElement(doTableLock ? tblLockBuffer : null);
            ret.addElement((tblLS == 1) ? (new Byte((byte) 5)) : (new Byte((byte) 0)));
            ret.addElement(nextKey);
        	ret.addElement(prevKey);
            return ret;
        }
        finally
        {
            if (nextPage != null)
            {
                if (nextPageLatched)
                    nextPage.releaseLatch();
                nextPage.releasePage();
            }
            if (prevPage != null)
            {
                if (prevPageLatched)
                    prevPage.releaseLatch();
                prevPage.releasePage();
            }
        }
    }

    private void releaseKeyLock(int tableId, collxnVector keyLocks)
    {
        // A lock is released only when acquireKeyLocks recorded a buffer and the value 5 in the
        // second entry.
        if (keyLocks.elementAt(0) != null)
        {
            byte lockSt = ((Byte)keyLocks.elementAt(1)).byteValue();
            if (lockSt == 5)
       		{
                    lockManager.getLockManager().releaseLock(getCurrentTransaction(),
                            new lockKey(tableId, getControlPageId(),
                            	(bufferRange)keyLocks.elementAt(0)), lockSt);
            }
        }
    }

    private int getKeyStorageSize(int pos) throws dbexcpException
    {
        return keyArea.getKeyStorageSize(offsets.getOffset(pos));
    }

    /**
     * Inserts the key into the other page with no transaction and no top action; originalKey's
     * complemented flags are copied onto it first.
     */
    private void copyKey(int fromPos, int toPos, btreePage page, btreeKey originalKey)
                  throws dbexcpException
    {
        try
        {
            btreeKey key = getKeyAt(fromPos);
            if (originalKey != null)
                originalKey.copyComplimentedFlags(key);
            page.insertHere(key, toPos, null, null);
        }
        catch (btreeException exc)
        {
            System.out.println("copyKey:should not occur" + exc);
        }
    }

    /**
     * Builds only the missing areas, offsets first, because the key area begins after the header
     * and the offset array and so needs offsets.getLength.
     */
    private void ensureAreas() throws dbexcpException
    {
        if (offsets == null)
            offsets = new btreeOffsets(usableRange,
                                                                   m_Header.sizeOf(),
                                                                   getNumberOfKeys());
        if (keyArea == null)
        {
            keyArea = (btreeKeyArea)
                              usableRange.duplicate(new btreeKeyAreaFactory());
            keyArea.seekRelative(m_Header.sizeOf() + offsets.getLength());
        }
    }

    /**
     * Compacts the page: an empty copy of this page gets every key again in order, its offsets are
     * written to its bytes, and then this page adopts the copy.
     */
    private void rebuildPage(btreeKey key) throws dbexcpException
    {
        btreePage dummy = new btreePage(getPageId(), true);
        dummy.generateDummy(this, false);
        for (int i = 0; i < getNumberOfKeys(); i++)
            copyKey(i, i, dummy, key);
        dummy.onSynchronize(1);
        copyStateFrom(dummy);
    }

    /**
     * Returns true when the tree-modification flag was set, after releasing this latch and the
     * parent's. If the reorg latch was free, the flag is cleared first; otherwise the thread waits
     * for the reorganization. The caller then restarts from the top.
     */
    private boolean handleTreeModification(btreePage parent) throws dbexcpException
    {
        if (getTreeModFlag())
        {
            boolean thisPageLatched = true;
            boolean parentLatched = (parent != null);
            try
            {
                if (tryReorgLatch())
                {
                    setTreeModFlag(false);
                    releaseLatch();
                    thisPageLatched = false;
                    if (parent != null)
                    {
                        parent.releaseLatch();
                        parentLatched = false;
                    }
                }
                else
                {
                    releaseLatch();
                    thisPageLatched = false;
                    if (parent != null)
                    {
                        parent.releaseLatch();
                        parentLatched = false;
                    }
                    waitForReorgLatch();
                }
            }
            finally
            {
                if (thisPageLatched)
                    releaseLatch();
                if (parentLatched)
                    parent.releaseLatch();
            }
            return true;
        }
        return false;
    }

    private transxnBase getCurrentTransaction()
    {
        return transxnManager.getTxnManager().getCurrentTransaction();
    }

    private cacheManager getCacheManager()
    {
        return cacheManager.getCacheManager();
    }

    private transxnManager getTxnManager()
    {
        return transxnManager.getTxnManager();
    }

    /**
     * The header is synced first, because rebuilding the areas in mode 0 reads its key count and
     * size. Mode 0 also clears the tree-modification flag on the page just read.
     */
    private void onSynchronize(int mode) throws dbexcpException
    {
        m_Header.synchronizeDataBlock(mode);
        switch(mode)
        {
        case 1:
            if (offsets != null)
                offsets.put();
            break;

        case 0:
            offsets = null;
            keyArea = null;
			ensureAreas();
            setTreeModFlag(false);
            break;
        }
    }

    /**
     * During a top action with an unknown position, a separator flagged duplicate must land at the
     * last position. The old last key is then removed and reinserted as the highest key before the
     * separator goes in. A separator that would land past the end also turns the current last key
     * into the highest key.
     */
    private btreeKey insertHerePropagate(btreeKey key, int pos, transxnBase transaction, btreeTopAction topActionControl)
                          throws dbexcpException, btreeException
    {
        if (topActionControl != null && topActionControl.isTopActionOn() && pos == -1)
        {
            pos = getKeyPosition(key);
            if (key.isDuplicateKey())
            {
                if (pos != getNumberOfKeys() - 1)
                {
                    String txt1 = " Duplicate key found but it is not the last key ";
                    String txt2 = " Unexpected error in btreeKey.insertHerePropagate() ";
                    dbexcpException dbe = new dbexcpException(25033, txt2);
                    sessionManager.getSessionManager().printErrorInfo(txt1, dbe);
                    sessionManager.getSessionManager().printErrorInfo(" This key: " + key.toString() + " PageId: " + getPageId());
                    sessionManager.getSessionManager().printErrorInfo(" Position: " + pos + " NumKeys: " + getNumberOfKeys());
                    throw dbe;
                }
		        btreeKey DupKey = getKeyAt(pos);
		        if (!m_LogOff)
	                new btreeLog().writeDelLog(
		                    DupKey, this, null);
                removeKeyAt(pos);
                DupKey.convertToHighestKey();
                tryInsertKey(DupKey, pos, transaction);
                if (!m_LogOff)
                    new btreeLog().writeInsLog(DupKey, this);
                key.clearDuplicateKey();
            }
            else if (pos == getNumberOfKeys())
            {
                --pos;
		        btreeKey DupKey = getKeyAt(pos);
		        if (!m_LogOff)
	                new btreeLog().writeDelLog(DupKey, this, null);
                removeKeyAt(pos);
                DupKey.convertToHighestKey();
                tryInsertKey(DupKey, pos, transaction);
                if (!m_LogOff)
                    new btreeLog().writeInsLog(DupKey, this);
            }
        }
        return insertHere(key, pos, transaction, topActionControl);
    }

    protected void setLogOff(boolean l)
    {
        m_LogOff = l;
    }

    /**
     * Maps a position one past the last key to the last key. For databases created at version 5.4
     * or later, that case raises error 25033 instead.
     */
    private int adjustPositionForEnd(int pos)
	         throws dbexcpException
    {
        if (pos != getNumberOfKeys())
            return pos;
        --pos;
        syscatDatabases database = syscatStatic.getDatabase(
            sessionManager.getSessionManager().
            getCurrentDatabase().getDatabaseName().toUpperCase());
        int majorVersion = database.getCreationMajorVersion();
        int minorVersion = database.getCreationMinorVersion();
        if ((majorVersion > 5) || ((majorVersion == 5) && (minorVersion >= 4)))
        {
            String txt1 = " Index with first page = " +
                getControlPageId() + " is not organized properly on page " +
                getPageId() + ". ";
            String txt2 = " Index is not organized properly. ";
            dbexcpException dbe = new dbexcpException(
                25033, txt2);
            sessionManager.getSessionManager().
                printErrorInfo(txt1, dbe);
            throw dbe;
        }
        return pos;
    }

    /**
     * Updates the key statistics in the control page of the index after a key
     * was inserted into or deleted from this leaf page.
     *
     * @param key inserted or deleted key value
     * @param pos position of the insertion or deletion
     * @param deltaKeys change of the number of keys
     * @exception dbexcpException unexpected error occurs
     */
    private void updateIndexControl(btreeKey key, int pos, int deltaKeys,
                    collxnVector keyLocks, boolean doTableLock, boolean vacuous)
                    throws dbexcpException
    {
        // matchDepth is 1 with a table lock, or when neither neighbour exists; otherwise it is the
        // larger of compareToAndIndex against the previous and next keys. A depth of 0 or less
        // skips the counter update, and a vacuous delete then skips the control page entirely.
        // Otherwise the control page's counter at depth minus one changes by deltaKeys, and the
        // change is logged.
        int matchDepth = 1;
        if (!doTableLock)
        {
            boolean mediaNotNew = !getCacheManager().isNewMedia();
            int nextCompare = -1;
            int prevCompare = -1;
            btreeKey nextKey = (btreeKey) keyLocks.elementAt(2);
            btreeKey prevKey = (btreeKey) keyLocks.elementAt(3);
            if (prevKey != null)
                prevCompare = key.compareToAndIndex(prevKey, mediaNotNew);
            if (nextKey != null)
                nextCompare = key.compareToAndIndex(nextKey, mediaNotNew);
            matchDepth = (nextCompare == -1) && (prevCompare == -1) ? 1 :
                Math.max(prevCompare, nextCompare);
	    }
        if (vacuous && (matchDepth <= 0))
    	    return;
    	btreeControlPage metabtree = null;
        try
        {
            metabtree = btreeStatic.getControlPageForModify(getControlPageId());
            metabtree.getLatch(LATCH_EXCLUSIVE);
            if (!vacuous)
            {
                metabtree.initRanges();
	        }
	        if (matchDepth > 0)
            {
    		    metabtree.incUpdSF(matchDepth - 1, deltaKeys);
                if (!m_LogOff)
			        new btreeLog().writeControlPageLog(metabtree,
			            (byte) 1, matchDepth - 1, deltaKeys);
            }
        }
        finally
        {
            if (metabtree != null)
                metabtree.releaseLatchAndPage();
        }
    }

    /**
     * Checks the layout of the key area; done for page 22 only.
     */
    private void checkAreaConsistency() throws dbexcpException
    {
        if (getPageId() != 22)
            return;
        // The key area must fill exactly what the header and offsets leave free. Each key is then
        // checked against its storage size and read once more.
        if (keyArea.getLength() != usableRange.getLength() -
            offsets.getLength() - m_Header.sizeOf())
        {
            String txt1 = " Index area mismatch: index area= " + usableRange.getLength() + " Key area= " + keyArea.getLength() +
                " Offsets= " + offsets.getLength() + " Header= " + m_Header.sizeOf() + " Index first page: " + getControlPageId() + " Error in page: " + getPageId();
            dbexcpException dbe = new dbexcpException(25033, " Index area mismatch ");
            sessionManager.getSessionManager().printErrorInfo(txt1, dbe);
            throw dbe;
        }
        for (int i = 0; i < getNumberOfKeys(); i++)
        {
            short adr = offsets.getOffset(i);
            keyArea.checkKey(adr, getKeyAt(i).getStorageSize());
            getKeyAt(i);
        }
    }

    public void latchThisAndReleaseParent(btreePage parentPage, boolean latchLastExclusive)
	       throws dbexcpException, btreeException
    {
        // Only a leaf is latched exclusively when latchLastExclusive is set; inner pages are
        // always latched shared. The parent is released only after this latch is held, so no other
        // thread can change the path between the two pages.
        byte mode = latchLastExclusive ? (getLeafPageFlag() ? LATCH_EXCLUSIVE : LATCH_SHARED) : LATCH_SHARED;
        getLatch(mode);
        if (handleTreeModification(parentPage))
            throw new btreeException();
        if (parentPage != null)
            parentPage.releaseLatch();
    }

    private void copyBufferTo(bufferRange dstBuffer)
    {
        dstBuffer.putBuffer(0, usableRange);
    }
}
