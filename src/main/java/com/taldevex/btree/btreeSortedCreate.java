/*
 * Builds a btree bottom-up from keys that arrive in ascending order, filling one page at a time
 * and starting a new page when the current one is full. Each tree level is one btreeSortedCreate.
 * When a page fills, its propagated key goes to a parent instance for the next level up, created
 * on first need, so the levels form a chain through m_parent and all share one counters object.
 * Callers add keys with addKey and finish with endSortedKeyCreate, which closes each level in turn
 * upward, marks the topmost page as root and asks the transaction manager to flush the registered
 * pages. releaseResources frees the pages every level still holds when a build is abandoned.
 */
package com.taldevex.btree;

import com.taldevex.backup.backupManager;
import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
 * This class has the entry point for sorted creation of one btree
 */
public class btreeSortedCreate
                                                implements dbexcpConstants {

    private btreePage m_firstPage;
    private btreeSortedCreate m_parent = null;
    private btreePage m_currentPage = null;
    private int m_rootPageId;

    /**
     * Running totals for the whole tree; the parent-level constructor takes this object by
     * reference, so every level updates the same counts.
     */
    private class btreeSortedCounters {
        // Total Number of Entries
        int m_entryCount;

        // Total Leaf pages
        int m_leafPageCount;

        // Total Internal Pages
        int m_internalPageCount;

        // ControlPage Id
        int m_controlPageId;

        private btreeSortedCounters() {
            m_entryCount = 0;
            m_leafPageCount = 0;
            m_internalPageCount = 0;
            m_controlPageId = 0;
        }
    }

    private btreeSortedCounters m_counters = null;
    private btreeKey m_firstKey = null;
    private int m_currentKeyIndex;
    private int m_pageSize;

    /**
     * Constructor for building only one Btree
     */
    public btreeSortedCreate(int pageSize, boolean includeData) throws dbexcpException {
        // Starts a top action, allocates and initializes the control page and the first leaf page,
        // registers both for flush, and links the first page into the control page before
        // releasing the control page.
        m_pageSize = pageSize;

        // Initialize counters;
        m_counters = new btreeSortedCounters();

        // Start a topaction for creating the control page and the first page
        transxnBase transxnBase = sessionManager.getCurrentSession().
            getCurrentTransaction();
        transxnBase.setTopAction();

        // Create the Control Page and set counters
        btreeControlPage bControlPage =
            btreeStatic.allocateControlPage(pageSize);
        this.registerFlushPage(bControlPage.getPageId(),
                bControlPage.getInternalPageType());

        bControlPage.prepareForModify();
        bControlPage.initialize();

        m_counters.m_controlPageId = bControlPage.getPageId();

        // Set the current Page
        m_firstPage = btreeStatic.allocatePage(pageSize);
        m_currentPage = m_firstPage;
        new btreeLog().logControlPageCreate(transxnBase, bControlPage);
        
        this.registerFlushPage(m_firstPage.getPageId(),
                m_firstPage.getInternalPageType());

        m_currentPage.prepareForModify();
        m_currentPage.initialize();

        // Insert the firstPage in the control
        bControlPage.insertPageBefore(m_currentPage);
        bControlPage.releasePage();

        // The current page starts as a leaf page, neither root nor end page
        m_currentPage.setIncludeDataFlag(includeData);
        m_currentPage.setRootPageFlag(false);
        m_currentPage.setLeafPageFlag(true);
        m_currentPage.setEndPageFlag(false);

        // set control page id
        m_currentPage.setControlPageId(m_counters.m_controlPageId);

        m_counters.m_entryCount++;
        m_counters.m_leafPageCount++;
        m_counters.m_internalPageCount++;

    }

    /**
     * Constructor for building the parent level of a btree
     */
    public btreeSortedCreate(btreePage btreePage,
            btreeSortedCounters sc, int pageSize)
                                                    throws dbexcpException {

        // Builds the next level up: its first page is an internal page that inherits the
        // include-data flag and control page id from the child level's first page, and it shares
        // the child's counters.
        m_counters = sc;
        m_pageSize = pageSize;

        // Set the current Page
        m_firstPage = btreeStatic.allocatePage(pageSize);
        m_currentPage = m_firstPage;
        this.registerFlushPage(m_firstPage.getPageId(),
                m_firstPage.getInternalPageType());

        m_currentPage.prepareForModify();
        m_currentPage.initialize();
        m_currentPage.insertPageBefore(btreePage);

        // The current page is an internal page, neither root nor end page
        m_currentPage.setIncludeDataFlag(btreePage.getIncludeDataFlag());
        m_currentPage.setRootPageFlag(false);
        m_currentPage.setLeafPageFlag(false);
        m_currentPage.setEndPageFlag(false);

        // set control page id
        m_currentPage.setControlPageId(btreePage.getControlPageId());

        m_counters.m_entryCount++;
        m_counters.m_internalPageCount++;

    }

    // ControlPageBtree
    public btreeSortedCreate(btreeControlPage btreeControlPage)
            throws dbexcpException {
        // Sets up counters holding only the control page id and leaves both page fields null, so
        // the first setCurrentPage call releases nothing and adopts its page as the first page.
        m_pageSize = btreeControlPage.getBytes().length / 1024;

        // Initialize the counters with the control page id
        m_counters = new btreeSortedCounters();

        m_counters.m_controlPageId = btreeControlPage.getPageId();

    }

    public void addKey(btreeKey key) throws dbexcpException {

        // The first key ever added is kept because propagateToParent copies its complemented flags
        // onto every key sent upward.
        if (m_firstKey == null) {
            m_firstKey = key;
            m_currentKeyIndex = 0;
        }
        // Insert fails only when current page is full
        if (m_currentPage.tryInsertKey(key, m_currentKeyIndex, null)) {
            m_currentKeyIndex++;
            return;
        }

        // New Page is required
        m_currentKeyIndex = 0;

        // Propagate to parent
        this.propagateToParent();

        // Set the current Page    
        btreePage newPage = m_currentPage.clonePage(m_currentPage,
                btreeStatic.m_PageFactory);
        this.registerFlushPage(newPage.getPageId(),
                newPage.getInternalPageType());

        // By definition, key will always be inserted now
        if (!newPage.tryInsertKey(key, m_currentKeyIndex, null))
            throw new dbexcpException(81000);

        // The first page stays held until the build ends because the parent level was built from
        // it, so only pages after it are released here.
        if (m_currentPage != m_firstPage) {
            m_currentPage.releasePage();
        }
        m_currentPage = newPage;

        m_currentKeyIndex++;

        m_counters.m_entryCount++;

        // Leaf pages are counted here; internal-level pages are counted in the parent-level
        // constructor.
        if (m_currentPage.getLeafPageFlag())
            m_counters.m_leafPageCount++;

    }

    public void endSortedKeyCreate() throws dbexcpException {

        // A level that has a parent sends its last page's key up before closing, so the parent
        // ends up with an entry for each of this level's pages.
        if (m_parent != null) {
            this.propagateToParent();
        }

        // Ranges for last page
        m_currentPage.initRanges();

        // Make counter changes on disk if leaf
        if (m_currentPage.getLeafPageFlag()) {
            btreeControlPage bControlPage =
                btreeStatic.getControlPage(m_counters.m_controlPageId);

            bControlPage.prepareForModify();

            bControlPage.setEntryCount(m_counters.m_entryCount);
            bControlPage.setLeafPageCount(m_counters.m_leafPageCount);
            bControlPage.setInternalPageCount(m_counters.m_internalPageCount);

            bControlPage.releasePage();
        }

        // Current Page becomes the rootPage
        if (m_parent == null) {
            m_currentPage.setRootPageFlag(true);
            m_currentPage.putType((byte) 6);
            m_rootPageId = m_currentPage.getPageId();

            m_currentPage.releasePage();
            cacheManager.getCacheManager().forceWrite(m_currentPage);
            m_currentPage = btreeStatic.getRootPage(m_rootPageId);
            m_firstPage = m_currentPage;

        } else {
            // Parents finish recursively, so the root id moves down the chain from the top level
            // to the leaf level.
            m_parent.endSortedKeyCreate();
            m_rootPageId = m_parent.getRootPageId();
        }
        m_currentPage.releasePage();

        // Skipping the first page when it is the current page stops the same page from being
        // released twice.
        if (m_currentPage != m_firstPage)
            m_firstPage.releasePage();

        m_firstPage = null;
        m_currentPage = null;

        // Flush the pages
        transxnBase trxn = sessionManager.getCurrentSession().
                        getCurrentTransaction();
        
        transxnManager.getTxnManager().condFlushPages(trxn);
        
        
    }

    /**
     * Releases this level's held pages, with the same guard against a double release, then repeats
     * the step up through every parent level.
     */
    public void releaseResources() throws dbexcpException {
        if (m_currentPage != null) {
            m_currentPage.releasePage();
        }
        if (m_firstPage != null) {
            if (m_currentPage != m_firstPage)
                m_firstPage.releasePage();
        }

        m_firstPage = null;
        m_currentPage = null;

        if (m_parent != null)
            m_parent.releaseResources();
    }

    public btreeControlPage getControlPage() throws dbexcpException {
        return btreeStatic.getControlPage(
                m_counters.m_controlPageId);
    }

    public int getRootPageId() {
        return m_rootPageId;
    }

    public int getControlPageId() {
        return m_counters.m_controlPageId;
    }

    /**
     * Adopts an existing page as the current page; a non-root page also gets its propagated key
     * sent to a parent level, which is counted as an internal page.
     */
    void setCurrentPage(btreePage page) throws dbexcpException {
        if (m_currentPage != m_firstPage) {
            m_currentPage.releasePage();
        }

        m_currentPage = page;
        if (m_firstPage == null)
            m_firstPage = page;

        m_currentPage.setControlPageId(m_counters.m_controlPageId);

        m_counters.m_entryCount++;
        m_counters.m_leafPageCount++;

        if (m_currentPage.getNumberOfKeys() > 0)
            m_firstKey = m_currentPage.getKey(0);

        if (!m_currentPage.getRootPageFlag()) {
            this.propagateToParent();
            m_counters.m_internalPageCount++;
        }

        m_counters.m_entryCount++;
        this.registerFlushPage(page.getPageId(),
                page.getInternalPageType());
    }

    /**
     * Requires m_firstKey to be set by addKey or setCurrentPage. The parent is created on the
     * first call with this level's first page; later calls reuse it.
     */
    private void propagateToParent() throws dbexcpException {
        btreeKey bKey = m_currentPage.getPropagatedKey();
        m_firstKey.copyComplimentedFlags(bKey);
        if (m_parent == null) {
            m_parent = 
				new btreeSortedCreate(m_firstPage,
                    m_counters,
                    m_pageSize);
        }

        m_parent.addKey(bKey);
    }

    /**
     * Add the page id to the associated flush vector and the
     * backup vector
     */
    private void registerFlushPage(int iPageId, int iPageType)
            throws dbexcpException {
        transxnBase trx = sessionManager.getCurrentSession().
                        getCurrentTransaction();
        trx.addFlushPage(iPageId);
        backupManager.getBackupManager().AddPageIdToRFBackup(iPageId, iPageType);
        
    }

}
