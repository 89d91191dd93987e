package com.taldevex.table;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * This is used to store table pages along with
 * flags indicating whether the page is latched or not.
 */
public class tablePageVector extends collxnVector
{
    /**
     * internal class used to wrap a table page and
     * flags indicating whether the page is latched or not.
     */
    class PageEntry
    {
    	// page to be latched
        tableRowPage page;
        
        // flag indicating page latched
	boolean latched;
        
        // flag indicating page reorg latched
        boolean reorgLatched;

        /**
         * Both flags start as false.
         */
        PageEntry(tableRowPage n)
        {
            this.page = n;
        }

        final tableRowPage getPage()
        {
            return page;
        }

        final boolean isLatched()
        {
            return latched;
        }

        final void setLatched(boolean latched)
        {
            this.latched = latched;
        }

        final boolean isReorgLatched()
        {
            return reorgLatched;
        }

        final void setReorgLatched(boolean reorgLatched)
        {
            this.reorgLatched = reorgLatched;
        }
    }
    
    /**
     * Set a page in the vector
     */
    void setPage(int index, tableRowPage p)
    {
        // Growing the vector leaves null at any skipped index. Callers must skip these nulls, as
        // the loops below do, since getPage would fail on them.
        if (size() <= index)
        {
            setSize(index +1);
        }

        // A new entry starts with both flags cleared, even when it replaces one at the same index.
        setElementAt(new PageEntry(p),index);
    }

    /**
     * Get the tableRowPage at a index in the vector
     */
    tableRowPage getPage(int index)
    {
        return ((PageEntry)elementAt(index)).getPage();
    }

    /**
     * Returns true if the page at the specified index
     * is latched, else false
     */
    boolean isLatched(int index)
    {
        return ((PageEntry)elementAt(index)).isLatched();
    }

    /**
     * Returns true if the page at the specified index
     * is reorg latched, else false
     */
    boolean isReorgLatched(int index)
    {
        return ((PageEntry)elementAt(index)).isReorgLatched();
    }

    /**
     * Sets the latch flag to the value passed in  
     */
    void setLatched(int index, boolean flag)
    {
        ((PageEntry)elementAt(index)).setLatched(flag);
    }

    /**
     * Sets the reorg latch flag to the value passed in  
     */
    void setReorgLatched(int index, boolean flag)
    {
        ((PageEntry)elementAt(index)).setReorgLatched(flag);
    }

    /**
     * Latch the page if it is not already latched
     * and also take its reorg latch
     */
    void latchPage(int index, byte type)
    {
        // The reorg latch is only taken together with a new page latch. A page that is already
        // latched is left as is.
        if (!isLatched(index))
        {
        	getPage(index).getLatch(type);
            setLatched(index, true);

		    // take the reorg latch too
		    reorgLatchPage(index);
        }
    }

    /**
     * do a reorg latch
     */
    void reorgLatchPage(int index)
    {
        if (!isReorgLatched(index))
        {
            getPage(index).getReorgLatch((byte) 1);
            setReorgLatched(index, true);
        }
    }

    /**
     * Unlatch the page at the specified index.
     * This simply calls page.releaseLatch() on the page
     */
    void unlatchPage(int index)
    {
        if (isLatched(index))
        {
        	getPage(index).releaseLatch();
            setLatched(index, false);
        }
    }

    /**
     * reorg unlatch the page. 
     */
    void unlatchReorgPage(int index)
    {
        if (isReorgLatched(index))
        {
            getPage(index).releaseReorgLatch();
            setReorgLatched(index, false);
        }
    }
    
    /**
     * Latch all the pages from index 1 on
     */
    void latchAll(byte type)
    {
        // Index 0 is never latched here.
        for (int i = 1; i < size(); i++)
        {
            if (elementAt(i) != null)
            {
                latchPage(i, type);
            }
        }
    }

    /**
     * release the latches on the pages; index 0 is included
     * only when rewind is set
     */
    void unlatchAll(boolean rewind)
    {
        // Index 0 is released only when rewind is set.
        for (int i = rewind?0:1; i < size(); i++)
        {
            if (elementAt(i) != null)
            {
                unlatchPage(i);
            }
        }
    }

    /**
     * release all reorg latches on the pages
     */
    void unlatchAllReorg()
    {
        for (int i = 0; i < size(); i++)
        {
            if (elementAt(i) != null)
            {
                unlatchReorgPage(i);
            }
        }
    }

    /**
     * release all latches and all reorg latches and 
     * release the pages
     */
    void releaseAll()
                    	throws dbexcpException
    {
        // Page latches are released first, then reorg latches, and only then the pages themselves.
        // The entries are dropped at the end.
        releaseLatches();
        
        unlatchAllReorg();
        
        for (int i = 0; i < size(); i++)
        {
            if (elementAt(i) != null)
            {
                getPage(i).releasePage();
            }
        }
        
        setSize(0);
    }

    /**
     * release latches of all the latched pages
     */
    void releaseLatches()
    {
        for (int i = 0; i < size(); i++)
        {
            if (elementAt(i) != null)
            {
                // The latched flags are not cleared here. releaseAll drops all entries afterwards.
                if (isLatched(i))
                {
                    getPage(i).releaseLatch();
                }
            }
        }
    }
}
