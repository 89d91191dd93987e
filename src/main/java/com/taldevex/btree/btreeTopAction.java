package com.taldevex.btree;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.spmgr.spmgrSpaceManager;
import com.taldevex.transxn.transxnManager;

/**
 * This class is a wrapper for calling TopAction functionality
 * of transxnManager. It is used to centralize
 * all TopAction calls. It also keeps the pages on the path
 * of a btree operation and frees deleted pages.
 */
public class btreeTopAction {

    /**
     * flag to check if the top action was set and is up
     */
    private boolean m_TopActionOn;

    /**
     * Array of pages. This gives the path to the leaf page
     */
    private btreePage[] m_PathArray;

    /**
     * Array of page's modification count
     */
    private int[] m_PageModCountArray;

    /**
     * number of elements in the array
     */
    private int m_ArrayCount;

    /**
     * the ids of freed pages
     */
    private int[] m_freedPageIds;

    /**
     * number of elements in the m_freedPageId array
     */
    private int m_FreedPageCount = 0;

    /**
     * Creates a top action for a tree of the given depth
     */
    btreeTopAction(int treeDepth) {
        m_TopActionOn = false;
        //get the length of latched array
        m_PathArray = new btreePage[2 * treeDepth];
        // Both arrays start at twice the tree depth and stay the same length, so a page and its
        // recorded split counter share an index.
        m_PageModCountArray = new int[2 * treeDepth];
        m_ArrayCount = 0;
    }

    /**
     * checks if the top action was set and is up
     * @return boolean 
     */
    public boolean isTopActionOn() {
        return m_TopActionOn;
    }

    /**
     * Calls to top action of transxnManager
     */
    public void setTopAction() throws dbexcpException {
        // Nested calls start no second top action; a single endTopAction ends it.
        if (m_TopActionOn) {
            //already on do nothing
            return;
        }
        transxnManager.getTxnManager().setTopAction();
        m_TopActionOn = true;
    }

    /**
     * Calls endTopAction of transxnManager
     */
    public void endTopAction() throws dbexcpException {
        if (m_TopActionOn) {
            cacheCorePage corePage = null;
            try {
                //call to free space manager logic, frees pages
                corePage = freeDeletedPages();
                // Pages are freed before the transaction manager ends the top action, while the
                // top page is latched. The latch is released even if ending fails.
                transxnManager.getTxnManager().endTopAction();
            } finally {
                if (corePage != null) {
                    corePage.releaseLatch();
                }
            }
            m_TopActionOn = false;
        }
    }

    /**
     * add the page to an internal array
     */
    public void addToPathArray(btreePage bPage) {
        if (bPage == null) {
            return;
        }
        // Capacity doubles, for example from 6 to 12, and both arrays grow together.
        if (m_ArrayCount >= m_PathArray.length) {
            //double the size and copy the array
            int initLength = m_ArrayCount * 2;

            btreePage[] tmpArray = new btreePage[initLength];
            System.arraycopy(m_PathArray, 0, tmpArray, 0, m_ArrayCount);
            m_PathArray = tmpArray;

            int[] tmpCount = new int[initLength];
            System.arraycopy(m_PageModCountArray, 0, tmpCount, 0, m_ArrayCount);
            m_PageModCountArray = tmpCount;
        }

        m_PathArray[m_ArrayCount] = bPage;
        // The split counter at the moment of adding is the baseline isPathModified compares
        // against.
        m_PageModCountArray[m_ArrayCount] = bPage.getSplitCounter();
        m_ArrayCount++;
    }

    /**
     * Add a page id to the freed page list
     *
     * @param pageId int pageId of the page
     */
    public void addFreedPage(int pageId) {
        if (m_freedPageIds == null) {
            // Holds at most 30 ids.
            m_freedPageIds = new int[30];
        }
        m_freedPageIds[m_FreedPageCount++] = pageId;
    }
    /**
     * Check whether modification has happened on the path pages
     *
     * @return boolean true if modification has happened
     */
    public boolean isPathModified() {
        // Scans the full capacity; empty slots are skipped.
        int count = m_PathArray.length;
        for (int i = 0; i < count; i++) {
            if (m_PathArray[i] != null) {
                if (m_PathArray[i].getSplitCounter() !=
                    m_PageModCountArray[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Releases the path pages from the array, except the first one.
     */
    public void releasePagesInPath() throws dbexcpException {
        int count = m_PathArray.length;
        // Index 0 is skipped, so the first path page stays with the caller.
        for (int i = 1; i < count; i++) {
            if (m_PathArray[i] != null) {
                m_PathArray[i].releasePage();
            }
        }
    }

    /**
     * Adds the old pages to the freespace vector and gets an 
     * exclusive latch on the top page
     *
     * @return the latched topPage
     */
    public btreePage freeDeletedPages() throws dbexcpException {

        // The freed pages are the last m_FreedPageCount entries of the path array. For example,
        // with 5 path pages and 2 freed, entries 4 and 3 are freed, and entry 4 is the latched top
        // page.
        if (m_FreedPageCount == 0) {
            return null;
        }

        //just latch the target page
        btreePage topPage = m_PathArray[m_ArrayCount - 1];
        topPage.getLatch((byte) 2);

        for (int i = 1; i <= m_FreedPageCount; i++) {
            spmgrSpaceManager.getSpaceManager().freePage(
                m_PathArray[m_ArrayCount - i]);
        }

        return topPage;
    }

}
