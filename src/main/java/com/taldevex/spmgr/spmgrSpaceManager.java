package com.taldevex.spmgr;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.dpage.dpageDataPageFactory;
import com.taldevex.file.fileIdMap;
import com.taldevex.file.fileIdMapManager;
import com.taldevex.session.sessionManager;
import com.taldevex.table.tableRowHeaderPage;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
 * This class is used to manage space in database files.
 */
public class spmgrSpaceManager
{

  /**
   * Factories are shared by all instances and built once in the static block.
   */
  private static spmgrFreeListHeaderPageFactory freeListHeaderPageFactory;
  private static dpageDataPageFactory           dataPageFactory;

  /**
   * Header loaded by the current operation; it is released and cleared to null before each public
   * operation returns.
   */
  private spmgrFreeListHeaderPage freeListHeaderPage;

  static {
    freeListHeaderPageFactory = new spmgrFreeListHeaderPageFactory();
    dataPageFactory = new dpageDataPageFactory();
  }

  /**
   * Get the space manager of the current database.
   * @return space manager
   * @exception dbexcpException an unexpected database error occurred
   */
  public static spmgrSpaceManager getSpaceManager()
    throws dbexcpException
  {
    // Get the space manager associated with the current database.
    return sessionManager.getCurrentDatabase()
                         .getSpaceManager();
  }

  /**
   * Given a data page factory, allocate a data page.
   * @param pageFactory page factory
   * @param groupPageId group page id to allocate from
   * @param group0Allocate perform allocation for group 0 pages
   * @return data page
   * @exception dbexcpException database exception
   */
  public synchronized dpageDataPage allocatePage(
        cacheIPageFactory pageFactory,
        int groupPageId,
        boolean group0Allocate
      )
    throws dbexcpException
  {
    // Allocate free page
    return allocateFreePage(
        pageFactory,
        groupPageId,
        group0Allocate);
  }

  /**
   * Allocate another page in the current page's chain.
   * @param currentPage current page to allocate after
   * @param pageFactory page factory
   * @return new page
   * @exception dbexcpException database error
   */
  public synchronized dpageDataPage allocatePage(
      dpageDataPage currentPage,
      cacheIPageFactory pageFactory
    )
    throws dbexcpException
  {
    // Now allocate the page.
    dpageDataPage page = allocateFreePage(
        pageFactory, currentPage.getPageId(), true);

    // Now add this page to the chain.
    transxnBase txn = getCurrentTransaction();
    // check whether we are under a top action.
    boolean TA = false;
    // A top action is started only when none is open, so the nested helpers that use the same
    // check do not end the caller's top action.
    if (txn.getTopActionLSN() == null) {
        TA = true;
        txn.setTopAction();
    }
    
    // Does the current page represent an empty chain?
    if (currentPage.getPageId() == currentPage.getPreviousPageId()) {
      // Yes, add the pages as a new pair.
      linkPagePair(currentPage, page);
    }
    else {
      // No, insert the page after the current page.
      insertPageAfter(currentPage, page);
    }

    // Ends only the top action started here.
    if (TA) {
        // end it
        txn.endTopAction();
    }

    return page;
  }

  /**
   * Free a page.
   * @param page to free
   * @exception dbexcpException an unexpected database error occurred
   */
  public synchronized void freePage(dpageDataPage page)
      throws dbexcpException
  {
    // Load the header for the chain that this page belongs to.
    loadHeaderForPage(page);

    // The header must be loaded before the top action because unlinkPage reads freeListHeaderPage.
    transxnBase txn = getCurrentTransaction();
    // check whether we are under a top action.
    boolean TA = false;
    if (txn.getTopActionLSN() == null) {
        TA = true;
        txn.setTopAction();
    }

    // If this page still belongs to a chain, remove it.
    unlinkPageFromChain(page); 

    // Append the page to the free list.
    unlinkPage(page);

    // The header release follows the end of the top action so the relinking is done before the
    // header page is let go.
    if (TA) {
        // end it
        txn.endTopAction();
    }

    // Release the chain header.
    freeListHeaderPage.releasePage();
    // Cleared so a later call cannot use a released header.
    freeListHeaderPage = null;
  }

  /**
   * Free a page chain. This will split the pageChain from its chain
   * before appending the chain to the free list.
   *
   * @param firstFreeListMemberPage first page of the chain to be put on the free list
   * @param lastFreeListMemberPage last page of the chain to be put on the free list
   * @exception dbexcpException an unexpected database error occurred
   */
  public synchronized void freePageChain(
        dpageDataPage firstFreeListMemberPage,
        dpageDataPage lastFreeListMemberPage
      )
      throws dbexcpException
  {
    // Load the header for the chain that this page belongs to.
    loadHeaderForPage(firstFreeListMemberPage);

    transxnBase txn = getCurrentTransaction();
    // check whether we are under a top action.
    boolean TA = false;
    if (txn.getTopActionLSN() == null) {
        TA = true;
        txn.setTopAction();
    }

    // Close the gap in the old chain before the range is relinked onto the free list; the reverse
    // order would overwrite the range ends that unlinkPageRange reads.
    unlinkPageRange(
        firstFreeListMemberPage,
        lastFreeListMemberPage);  
                           
    unlinkPageChain(
        firstFreeListMemberPage,
        lastFreeListMemberPage);
                           
    if (TA) {
        // end it
        txn.endTopAction();
    }

    // Release the chain header.
    freeListHeaderPage.releasePage();
    // Cleared so a later call cannot use a released header.
    freeListHeaderPage = null;
  }

    /**
     * Free a page chain, from the given page to its previous page.
     * This will split the pageChain from its chain before
     * appending the chain to the free list.
     *
     * @param firstFreeListMemberPage first page of the chain to be put on the free list
     */
    public void freePageChain (dpageDataPage firstFreeListMemberPage)
	throws dbexcpException
    {
	// In a circular chain the previous page of the first page is the last, so this frees the whole
	// chain from the given page.
	dpageDataPage lastFreeListMemberPage = (dpageDataPage) getCacheManager().getPage(firstFreeListMemberPage.getPreviousPageId(),
											 dataPageFactory);
	freePageChain(firstFreeListMemberPage,
		      lastFreeListMemberPage);
	// Only the page fetched here is released; the caller keeps its first page.
	lastFreeListMemberPage.releasePage();
    }

  /**
   * Defer the freeing of a free list (page chain) until the end of
   * the current transaction.
   * Note that this code does special processing if there's a previous 
   * page chain, in which case it vertically splits the free list.
   * @param rowheaderPage table row header page
   * @param previousFreeListHeadPageId first page of the previous free list, or 0
   * @param nextFreeListTailPageId last page of the previous free list
   * @param rootPageId root page id written to the log
   */
  public void deferToTxnFreeTablePage(
        tableRowHeaderPage rowheaderPage,
        int previousFreeListHeadPageId,
        int nextFreeListTailPageId,
        int rootPageId
     )
    throws dbexcpException
  {
    // Create a log record and log for the deferred free list.
    int firstFreeListMemberPageId = rowheaderPage.getNextPageId();
    // The row header's next and previous ids are read before splitPage resets them to itself.
    int lastFreeListMemberPageId  = rowheaderPage.getPreviousPageId();
    spmgrLog spmgrLog = new spmgrLog();
    spmgrLog.writeToTxnDeferFreePageLog(
        rowheaderPage, lastFreeListMemberPageId, firstFreeListMemberPageId, rootPageId);

    // Declare action to be a top action.
    transxnBase txn = getCurrentTransaction();
    // check whether we are under a top action.
    boolean TA = false;
    if (txn.getTopActionLSN() == null) {
        TA = true;
        txn.setTopAction();
    }


    // Split the free list.
    splitPage(rowheaderPage);

    // 0 means there is no previous free list to splice in.
    if (previousFreeListHeadPageId != 0) {
	// There's both a previous free list and the current free list.
	dpageDataPage firstPage = getDataPage(previousFreeListHeadPageId);
	dpageDataPage lastPage  = getDataPage(nextFreeListTailPageId);

	// Both ends are latched before the split changes their links.
	firstPage.prepareForModify();
	lastPage.prepareForModify();

	splitPageChain(firstPage,
		       lastPage);

	// The row header becomes the link between the previous list's tail and head, so both lists
	// become one chain through it.
	rowheaderPage.modifyPrevNextPageIds(nextFreeListTailPageId,
					    previousFreeListHeadPageId);
	
	firstPage.modifyPreviousPageId(rowheaderPage.getPageId());
	lastPage.modifyNextPageId(rowheaderPage.getPageId());

	firstPage.releasePage();
	lastPage.releasePage();
    }

    // Ends only the top action started here.
    if (TA) {
        // end it
        txn.endTopAction();
    }

    // Defer the free list to the end of the transaction.
    deferToTxnFreePageChain(rowheaderPage);
  }

  /**
   * Defer the freeing of a page chain until the end of the
   * current transaction. 
   *
   * @param firstFreeListMemberPage first page in
   *                                page chain to be deferred.
   * @return none
   */
   public void deferToTxnFreePageChain(
         dpageDataPage firstFreeListMemberPage
       )
     throws dbexcpException
   {
     // The last page of the circular chain is the first page's previous page.
     int lastFreeListMemberPageId =
           firstFreeListMemberPage.getPreviousPageId();

     // check for existing free list.
     transxnBase  txn = getCurrentTransaction();
     // A non-zero id means this transaction already holds a deferred free list to merge with.
     int existingFreeListFirstPageId = txn.getDeferPageId(firstFreeListMemberPage.getPageId());

     if (existingFreeListFirstPageId != 0) {
       dpageDataPage existingFreepagePage, existingFreepagesTailPage, lastFreeListMemberPage;
       existingFreepagePage = getDataPage(existingFreeListFirstPageId);
       existingFreepagesTailPage = getDataPage(existingFreepagePage.getPreviousPageId());
       lastFreeListMemberPage = getDataPage(lastFreeListMemberPageId);
       existingFreepagePage.prepareForModify();
       lastFreeListMemberPage.prepareForModify();
       existingFreepagesTailPage.prepareForModify();
       firstFreeListMemberPage.prepareForModify();
       // Here the top action opens after the pages are latched, unlike in the other methods.
       boolean TA = false;
       if (txn.getTopActionLSN() == null) {
           TA = true;
           txn.setTopAction();
       }

       // append old free list to end of new
       existingFreepagePage.modifyPreviousPageId
              (lastFreeListMemberPage.getPageId());
       // The four links join the two circles: the new chain runs first, then the old list, and its
       // tail wraps back to the new head.
       lastFreeListMemberPage.modifyNextPageId
              (existingFreepagePage.getPageId());
       existingFreepagesTailPage.modifyNextPageId
              (firstFreeListMemberPage.getPageId());
       firstFreeListMemberPage.modifyPreviousPageId
              (existingFreepagesTailPage.getPageId());

       if (TA) {
           // end it
           txn.endTopAction();
       }

       // The new first page stays with the caller and is not released here.
       existingFreepagePage.releasePage();
       lastFreeListMemberPage.releasePage();
       existingFreepagesTailPage.releasePage();
     }
     else {
       // just set the free list in the transaction.
       txn.setDeferPageId(firstFreeListMemberPage.getPageId());
     }

     // Create a log record and write it.
     spmgrLog spgrMgrLog = new spmgrLog();
     // The log always records the new chain's first and last ids, whether or not it was merged.
     spgrMgrLog.writeToTxnDeferFreePageChainLog(
          firstFreeListMemberPage, lastFreeListMemberPageId
      );
  }

    /**
     * Defer the freeing of a page chain until the end of the
     * current transaction.
     *
     * @param firstFreeListMemberPage first page in
     *                                page chain to be deferred.
     * @param lastFreeListMemberPage last page in page chain to be deferred.
     * @return none
     */
  public void deferToTxnFreePageChain(
        dpageDataPage firstFreeListMemberPage,
        dpageDataPage lastFreeListMemberPage
      )
    throws dbexcpException
  {
	// This variant starts no top action of its own; the splits and relinks it calls do their own
	// top-action check.
	transxnBase  txn = getCurrentTransaction();

	// Split the chain away from its current chain, and add it
	// to this transaction's free list.

	// create the new free list
	splitPageChain(firstFreeListMemberPage,
		       lastFreeListMemberPage);

	// Append it to this transaction's free list.
	int existingFreeListFirstPageId = txn.getDeferPageId(firstFreeListMemberPage.getPageId());
	// Same merge as in the one-page variant: the new chain goes ahead of the existing deferred
	// list.
	if (existingFreeListFirstPageId != 0) {
	    dpageDataPage freepagePage, fixepagePage;
	    freepagePage = getDataPage(existingFreeListFirstPageId);
	    fixepagePage = getDataPage(freepagePage.getPreviousPageId());
	    
	    freepagePage.prepareForModify();
	    // lastFreeListMemberPage and firstFreeListMemberPage belong to the caller and are not
	    // released here.
	    lastFreeListMemberPage.prepareForModify();
	    fixepagePage.prepareForModify();
	    firstFreeListMemberPage.prepareForModify();
	    
	    // append old free list to end of new
	    freepagePage.modifyPreviousPageId(lastFreeListMemberPage.getPageId());
	    // After these links the deferred list's first page id is unchanged, so setDeferPageId is
	    // needed only when no list exists.
	    lastFreeListMemberPage.modifyNextPageId(freepagePage.getPageId());
	    fixepagePage.modifyNextPageId(firstFreeListMemberPage.getPageId());
	    firstFreeListMemberPage.modifyPreviousPageId(fixepagePage.getPageId());
	    
	    freepagePage.releasePage();
	    fixepagePage.releasePage();
	} else {
	    // No deferred list yet: this chain becomes it.
	    txn.setDeferPageId(firstFreeListMemberPage.getPageId());
	}
    }



  /**
   * Vertically split a page from a page chain. Upon return, the split
   * page will represent a new chain.
   *
   * @param splitPage page to split from its chain
   * @exception dbexcpException an unexpected database error occurred
   */
  public void splitPage(dpageDataPage splitPage)
    throws dbexcpException
  {
    // Removing the page and self-linking it happen in one top action.
    transxnBase txn = getCurrentTransaction();
    // check whether we are under a top action.
    boolean TA = false;
    if (txn.getTopActionLSN() == null) {
        TA = true;
        txn.setTopAction();
    }

    // Remove the page from the chain it's currently attached to.
    unlinkPageFromChain(splitPage);

    // This chain now only consists of a single page.
    splitPage.prepareForModify();
    // A page whose previous and next ids are its own id is a one-page chain.
    splitPage.modifyPrevNextPageIds(splitPage.getPageId(), 
                                    splitPage.getPageId());

    if (TA) {
        // end it
        txn.endTopAction();
    }
  }

  /**
   * Vertically split a page chain into two page chains.
   * 
   * @param firstPage first page in child page chain.
   * @param lastPage last page in child page chain.
   * @return none.
   */
  public void splitPageChain(
        dpageDataPage firstPage, dpageDataPage lastPage
      )
    throws dbexcpException
  {
    // Both neighbours are fetched before the early return, so the finally block always has pages
    // to release.
    dpageDataPage previousPage = getDataPage(firstPage.getPreviousPageId());
    dpageDataPage nextPage = getDataPage(lastPage.getNextPageId());
    try {
      // If the previous page of first is last, the range is already the whole chain and nothing
      // changes.
      if (firstPage.getPreviousPageId() == lastPage.getPageId()) {
          return;
      }

      // All four pages are latched before any link is changed.
      previousPage.prepareForModify();
      nextPage.prepareForModify();
      firstPage.prepareForModify();
      lastPage.prepareForModify();

      transxnBase txn = getCurrentTransaction();
      // check whether we are under a top action.
      boolean TA = false;
      if (txn.getTopActionLSN() == null) {
          TA = true;
          txn.setTopAction();
      }

      // Neighbours are linked past the range, then the range ends close into their own circle.
      // Example: chain 1-2-3-4-5 split at 2..4 leaves 1-5 and 2-3-4.
      previousPage.modifyNextPageId(nextPage.getPageId());
      nextPage.modifyPreviousPageId(previousPage.getPageId());
      firstPage.modifyPreviousPageId(lastPage.getPageId());
      lastPage.modifyNextPageId(firstPage.getPageId());

      if (TA) {
          // end it
          txn.endTopAction();
      }
    }
    finally {
      // Only the two neighbours fetched here are released; first and last belong to the caller.
      previousPage.releasePage();
      nextPage.releasePage();
    }
  }

  /**
   * Insert a page before another in the chain.
   *
   * @param insertAfterPage page to insert before
   * @param pageToInsert page to be inserted in the chain
   * @return none
   */
  public void insertPageBefore(dpageDataPage insertAfterPage, 
                               dpageDataPage pageToInsert)
    throws dbexcpException
  {
    // Despite its name, insertAfterPage is the page the new page goes before.
    int xPageId = insertAfterPage.getPageId();
    int yPageId = pageToInsert.getPageId();
    int pPageId = insertAfterPage.getPreviousPageId();

    // Get P.
    dpageDataPage pPage = (dpageDataPage)getCacheManager().getPage(pPageId,
                                                                   dataPageFactory);
    // Latch the pages.
    insertAfterPage.prepareForModify();
    pageToInsert.prepareForModify();
    pPage.prepareForModify();

    // Fix up ptrs.
    transxnBase txn = getCurrentTransaction();
    // check whether we are under a top action.
    boolean TA = false;
    if (txn.getTopActionLSN() == null) {
        TA = true;
        txn.setTopAction();
    }

    // The new page goes between the old previous page P and X: P -> Y -> X.
    pageToInsert.modifyPreviousPageId(pPageId);
    pageToInsert.modifyNextPageId(xPageId);
    insertAfterPage.modifyPreviousPageId(yPageId);
    pPage.modifyNextPageId(yPageId);

    if (TA) {
        // end it
        txn.endTopAction();
    }

    // Only P, fetched here, is released.
    pPage.releasePage();
  }

    /**
     * Get the size of a database file.
     *
     * @param fileId Id of the file for which size is required.
     * @return size of the database file
     * @exception dbexcpException an unexpected database error occurred
    */
    public long getDatabaseFileSize(int fileId)
	throws dbexcpException {
	int  pageId;
	spmgrFreeListHeaderPage freeListHead;

	// The free list header of a file is at group page offset 2.
	pageId = fileIdMapManager.getFileIdMapManager().constructPSGroupPageIdFor(fileId, 2);
	int freeListHeadPageId = pageId;

	// get the free list header page
	freeListHead =  (spmgrFreeListHeaderPage) getCacheManager().getPage(freeListHeadPageId, freeListHeaderPageFactory);
	try {
	    // The result is the header's group page count times fileId times 1024; the multiplication
	    // is done in the int or long type of the count.
	    return freeListHead.getDatabaseGroupPageCount() * fileId * 1024;
	}
	finally {
	    // The header is released even when reading the count throws.
	    freeListHead.releasePage();
	}
    }

    /**
     * Append a page chain to the free list.
     * @param firstPage first page of the chain
     * @param lastPage  last page of the chain
     * @return none
     */
    private void unlinkPageChain(dpageDataPage firstPage,
 			         dpageDataPage lastPage)
	throws dbexcpException {
	// Uses the header loaded by the caller; freeListHeaderPage must not be null here.
	cacheManager cacheMgr = getCacheManager();

	spmgrFreeListHeaderPage freeListHead = freeListHeaderPage;

        // Note the previous page.
        int oPageId = freeListHead.getPreviousPageId();

	// A header whose previous id is its own id heads an empty free list.
	if (freeListHead.getPageId() == oPageId) {
	    // Freeing up pages into an empty chain.

	    // Insert the first and last pages.
	    insertPageBetween(freeListHead, firstPage, lastPage);
	} else {
	    // The tail of the free list is the header's previous page.
	    dpageDataPage o = (dpageDataPage)cacheMgr.getPage(oPageId,
							      dataPageFactory);

	    // Append a new chain to the old chain.
	    insertChainAfterTail(freeListHead, o, firstPage, lastPage);
	    // Only the tail, fetched here, is released.
	    o.releasePage();
	}
    }

    /**
     * Append the page to the free list in the database.
     * @param page page to be freed
     * @return none
     */
    private void unlinkPage(dpageDataPage page)
	throws dbexcpException {

	// Uses the header loaded by the caller; freeListHeaderPage must not be null here.
	cacheManager cacheMgr = getCacheManager();

	// get free list from head node
	spmgrFreeListHeaderPage freeListHead = freeListHeaderPage;

	// The header's previous page is the tail of the circular free list.
	int oPageId = freeListHead.getPreviousPageId();

	// check to see if the current free page chain is empty.
	if (freeListHead.getPageId() == oPageId) {
	    // chain is empty

	    // Link the head and the page as a pair.
	    linkPagePair(freeListHead, page);
	} else {
	    // Free list is not empty. 
	    // Get the last page in list.
	    dpageDataPage o = (dpageDataPage)cacheMgr.getPage(oPageId,
							      dataPageFactory);

	    // Append the page to the free list pointed to by 'head'. 
	    insertPageAfterTail(freeListHead, o, page);

	    // Only the tail is released; the freed page belongs to the caller.
	    o.releasePage();
	}
    }

  /**
   * Generic function for allocation of pages from group files. 
   *
   * @param pageFactory page factory
   * @param groupPageId group page id
   * @param group0Allocate perform allocation for group 0 pages
   * @return data page
   * @exception dbexcpException database error occurred
   */
  private dpageDataPage allocateFreePage(
        cacheIPageFactory pageFactory,
        int groupPageId,
        boolean group0Allocate
      )
    throws dbexcpException
  {
      // At most two passes: first try to recycle from the free list, then take a new page id.
      int allocationAttempt = 0;
      int freePageId = 0;
      dpageDataPage freePage = null;

      // set once a top action was started here.
      boolean TA = false;
      // transaction
      transxnBase txn = null;

      // Load the free list header corresponding to
      // the specified id.
      selectFreeListHeader(groupPageId,
                           group0Allocate);

      // do not loop forever.
      boolean recycleFailed = false;
      // The second pass always takes a new page, because recycleFailed is set when
      // recycling fails.
      while (allocationAttempt++ < 2) {

      // Take a new page if the free list has none or recycling failed.
      if (recycleFailed == true || 
          hasNoFreePages() == true) {

        // get a new pageId from the free list header.
        freePageId = takeFreePageId(); 

        // A new page id comes from the header and needs no top action, so TA stays false on this
        // path.
        freePage = (dpageDataPage) getCacheManager().getNewPage(freePageId,
                                                               pageFactory);

        // Log the allocated page id.
        new spmgrLog().writeAllocatedPageIdLog(
            freeListHeaderPage, freePageId);

        // break out.
        break;
      }

      // create a top action for switching free list
      // pages.
      txn = getCurrentTransaction();
      // TA is set before recycling is tried; a failed try leaves TA true, so a new page taken on
      // the next pass is logged with writeRecycledPageAllocateLog.
      TA = true;
      txn.setTopAction();

      // Get first freepage.
      freePageId = takeRecycledPageId();
      // 0 means the first free page could not be latched at once.
      if (freePageId != 0) {
         freePage = (dpageDataPage) getCacheManager().getRecycledPage(
             freePageId,
             pageFactory);
         // Leaves the loop with the recycled page while the top action is still open.
         break;
      } else {
         // Unable to immediately recycle page. 
         // Take a new page on the next attempt.
         recycleFailed = true;
      }
 
      }

      // latch the page.
      freePage.prepareForModify();
      
      // if a top action was started, log the allocation with it.
      if (TA) {
        // The allocation log record is written through the transaction that holds the top action.
        new spmgrLog().writeRecycledPageAllocateLog(txn, freePage);
      }
      else {
          // No top action was started, so the page allocate log is written without one.
          new spmgrLog().writePageAllocateLog(freePage);
      }

      // Initialize the page as the begin and end of a chain.
      freePage.initialize(freePageId, freePageId);

      // Release the header and return the page.
      freeListHeaderPage.releasePage();
      // The header was loaded by selectFreeListHeader and is released here on every normal return.
      freeListHeaderPage = null;
      return freePage;    
  }

  /**
   * Must a new page be taken instead of recycling one from the
   * free list?
   * @return boolean
   */
  private boolean hasNoFreePages()
    throws dbexcpException
  {
    // The free list counts as empty when the header's previous page id is at or below its default
    // SCB page id.
    boolean hasNoPages = false;

    // Compare the header's previous page id with its default SCB page id.
    if (freeListHeaderPage.getPreviousPageId() <=                       freeListHeaderPage.getDefaultSCBPageId()) {
      // Both outcomes are set explicitly.
      hasNoPages = true;
    }
    else {
      hasNoPages = false;
    }

    // Return the result.
    return hasNoPages;
  }

  
  /**
   * Get a data page from the cache.
   * @return data page
   * @exception dbexcpException cache manager was not able to load the page.
   */
  private dpageDataPage getDataPage(int pageId)
    throws dbexcpException
  {
    // Get a data page corresponding to the pageId, using the
    // data page factory.
    return (dpageDataPage) getCacheManager().getPage(pageId,
                                                     dataPageFactory);
  }

  // misc util stuff

  private void loadHeaderForPage(cacheCorePage pageBelongsToChainWithHeader)
    throws dbexcpException
  {
    // get page zero of the file. Look in fileIdMap for this.
    int pageId = fileIdMap.getFileZeroPageZeroId(pageBelongsToChainWithHeader.getPageId());

    // free list header page is at page 2
    pageId += 2;
      
    // Load up the free list header on this page id
    freeListHeaderPage = (spmgrFreeListHeaderPage)
        getCacheManager().getPage(pageId,
                                  freeListHeaderPageFactory);
  }

  /**
   * Group 0 header: page 2 from page zero of the file that holds groupPageId.
   */
  private void loadFreeListHeader(
        int groupPageId)
    throws dbexcpException
  {
      // get page zero of the file.
      int pageId = fileIdMap.getFileZeroPageZeroId(groupPageId);

      // free list header page is at page 2
      pageId += 2;

      // Load up the free list header on this page id.
      freeListHeaderPage = (spmgrFreeListHeaderPage)
          getCacheManager().getPage(pageId,
                                    freeListHeaderPageFactory);
  }

  /**
   * Leaves the loaded header in freeListHeaderPage; the caller must release it.
   */
  private void selectFreeListHeader(
        int groupPageId,
        boolean group0Allocate
      )
    throws dbexcpException
  {
    // Are we allocating from group 0?
    if (group0Allocate) {
      // Yes, and we'll use the specified free list header.
      loadFreeListHeader(groupPageId);
    }
    else {
      // No, construct the free list header page id from
      // the group pageId
      int groupFreeListHeaderPageId = 
            fileIdMapManager.getFileIdMapManager().constructPSGroupPageIdFor(
                groupPageId, 2);
      
      // Load the header for this group
      freeListHeaderPage = (spmgrFreeListHeaderPage) 
          getCacheManager().getPage(
              groupFreeListHeaderPageId,
              freeListHeaderPageFactory);
    }
  }

  /**
   * Takes a fresh page id from the header, not a recycled one.
   */
  private int takeFreePageId()
    throws dbexcpException
  {
    // The id comes straight from the header page.
    return freeListHeaderPage.takeNewPageId();
  }

  /**
   * Link two pages into a chain (i.e. circular linked list).
   * @param page1 a cache page.
   * @param page2 a cache page.
   * @return none
   */
  private void linkPagePair(dpageDataPage page1, dpageDataPage page2)
    throws dbexcpException
  {
    // Latch both pages.
    page1.prepareForModify();
    // Both pages are latched before either link is written.
    page2.prepareForModify();

    // Link the two pages.
    page1.modifyPrevNextPageIds(page2.getPageId(), page2.getPageId());

    // Link the two pages.
    page2.modifyPrevNextPageIds(page1.getPageId(), page1.getPageId());
  }

  /**
   * Insert a page after another in the chain.
   *
   * @param insertAfterPage page to insert after
   * @param pageToInsert page to be inserted in the chain
   * @return none
   */
  private void insertPageAfter(dpageDataPage insertAfterPage,
                               dpageDataPage pageToInsert)
    throws dbexcpException
  {
    // The current successor is fetched so the new page can go between it and insertAfterPage.
    dpageDataPage nextPage = 
          (dpageDataPage) getCacheManager().getPage(
             insertAfterPage.getNextPageId(),
             dataPageFactory);
    
    // Latch all pages.
    insertAfterPage.prepareForModify();
    // All three pages are latched before any pointer changes.
    pageToInsert.prepareForModify();
    nextPage.prepareForModify();

    // Rearrange the ptrs.
    insertAfterPage.modifyNextPageId(pageToInsert.getPageId());
    // The new page takes insertAfterPage as previous and the old successor as next.
    pageToInsert.modifyPrevNextPageIds(
        insertAfterPage.getPageId(),
        nextPage.getPageId()
    );
    nextPage.modifyPreviousPageId(pageToInsert.getPageId());
   
    // Only the successor, fetched here, is released.
    nextPage.releasePage();
  }

  /**
   * Append another page after the tail of the chain.
   * @param head head of the chain
   * @param tail tail of the chain
   * @param page to insert
   * @return none
   */
  private void insertPageAfterTail(dpageDataPage head,
                                   dpageDataPage tail,
                                   dpageDataPage page)
    throws dbexcpException
  {
    // Put pages latches.
    head.prepareForModify();
    // The new tail links back to head, keeping the list circular.
    tail.prepareForModify();
    // Latched with head and tail before any link changes.
    page.prepareForModify();

    // Now fixup ptrs
    head.modifyPreviousPageId(page.getPageId());
    tail.modifyNextPageId(page.getPageId());
    // Head and tail now both point at the new page.
    page.modifyPrevNextPageIds(tail.getPageId(), head.getPageId());
  }

  /**
   * Link a chain of pages into the empty chain of the head.
   * @param head head of the empty chain
   * @param firstChainPage first page of the chain to insert
   * @param lastChainPage last page of the chain to insert
   * @return none
   */
  private void insertPageBetween(dpageDataPage head,
                                 dpageDataPage firstChainPage,
                                 dpageDataPage lastChainPage)
    throws dbexcpException
  {
    // get the latches
    head.prepareForModify();
    // Requires head to be an empty self-linked chain; its old links are overwritten.
    firstChainPage.prepareForModify();
    // Latched with head and the first page before any link changes.
    lastChainPage.prepareForModify();

    // Now fixup ptrs
    head.modifyPrevNextPageIds(lastChainPage.getPageId(),
                               firstChainPage.getPageId());
    // The inserted range goes between head and itself, so head ends up alone with it in a circle.
    firstChainPage.modifyPreviousPageId(head.getPageId());
    lastChainPage.modifyNextPageId(head.getPageId());
  }

  /**
   * Append another chain of pages after the tail of the chain.
   * @param head head of the chain
   * @param tail tail of the chain
   * @param firstChainPage to insert
   * @param lastChainPage to insert
   * @return none
   */
  public void insertChainAfterTail(dpageDataPage head,
                                    dpageDataPage tail,
                                    dpageDataPage firstChainPage,
                                    dpageDataPage lastChainPage)
    throws dbexcpException
  {
    // Put pages latches.
    head.prepareForModify();
    // Latches are taken before the top action starts.
    tail.prepareForModify();
    firstChainPage.prepareForModify();
    lastChainPage.prepareForModify();


    // The relinking is wrapped in a top action unless one is already open.
    transxnBase txn = getCurrentTransaction();
    // check whether we are under a top action.
    boolean TA = false;
    if (txn.getTopActionLSN() == null) {
        TA = true;
        txn.setTopAction();
    }

    // Now fixup ptrs
    head.modifyPreviousPageId(lastChainPage.getPageId());
    // The four links splice the chain between the old tail and the head, keeping the list
    // circular.
    tail.modifyNextPageId(firstChainPage.getPageId());
    firstChainPage.modifyPreviousPageId(tail.getPageId());
    lastChainPage.modifyNextPageId(head.getPageId());

    // Ends only the top action started here.
    if (TA) {
        // end it
        txn.endTopAction();
    }
  }

  /**
   * Remove a page from its page chain. 
   * If the page to remove is the only page in its chain, or is not
   * linked at all, then do nothing. The removed page's own
   * next/previous pointers are not changed.
   * @param pageToRemove page to remove from its chain
   * @exception dbexcpException an  database error occurred
   */
  private void unlinkPageFromChain(dpageDataPage pageToRemove)
    throws dbexcpException {
    // Note x's previous and next.
    cacheManager cacheMgr = getCacheManager();
    
    // The removed page's own links stay as they are; the callers reset them afterwards if needed.
    int pPageId = pageToRemove.getPreviousPageId();
    int nPageId = pageToRemove.getNextPageId();

    // A one-page chain has no neighbour to relink.
    if (pPageId == nPageId && pageToRemove.getPageId() == pPageId) {
        // Page is the only member of the chain, don't modify ptrs.
        return;
    }
    // Previous and next ids both 0 mean the page is in no chain.
    if (pPageId == 0 && nPageId == 0) {
        return;
    }

    // This identity check depends on the cache returning the same object for the same page id.
    dpageDataPage pPage = (dpageDataPage) cacheMgr.getPage(
        pPageId, dataPageFactory);

    // If the previous page and the page to remove are the same,
    // there is nothing to relink.
    if (pPage != pageToRemove) {
      // P equal to N means the chain had two pages, so P is left alone in its own circle.
      if (pPageId == nPageId) {
        // P is the only other member of the chain,
        // so link P to itself.
        selfLinkPage(pPage);
      } else {
         // Remove page from chain.
         dpageDataPage nPage = (dpageDataPage) cacheMgr.getPage(
             nPageId, dataPageFactory);
          
         // Fix the links between P and N to exclude X.
         linkPages(pPage, nPage);
         
         // Release N.
         nPage.releasePage();
      }
    }
    // P is released on every path past the early returns.
    pPage.releasePage();
  }

  /**
   * Unlink a range of pages from its chain, by linking the page
   * before the range to the page after it.
   * If the range makes up the whole chain, then do nothing.
   * @param firstChainPage first page of the range
   * @param pageToRemove last page of the range
   * @return none
   */
  private void unlinkPageRange(dpageDataPage firstChainPage,
                               dpageDataPage pageToRemove)
    throws dbexcpException
  {
    // pageToRemove here is the last page of the range.
    cacheManager cacheMgr = getCacheManager();
    
    // Note the previous and next pages.
    int pPageId = firstChainPage.getPreviousPageId();
    // P and N are fetched even when the range is the whole chain, so both releases below always
    // have a page to release.
    int nPageId = pageToRemove.getNextPageId();
    dpageDataPage pPage = (dpageDataPage)
            cacheMgr.getPage(pPageId, dataPageFactory);
    // The identity check below depends on the cache returning the same object for the same page
    // id.
    dpageDataPage nPage = (dpageDataPage)
            cacheMgr.getPage(nPageId, dataPageFactory);

    // Does the range make up the whole chain?
    if (pPageId != pageToRemove.getPageId()) {
      // P equal to N means one page is left outside the range.
      if (pPage == nPage) {
        // Only one page remains in the chain.
        selfLinkPage(pPage);
      } else {
        // Fix the links between P and N.
        linkPages(pPage, nPage);
      }
    }

    // Both neighbours are released on every path.
    pPage.releasePage();
    nPage.releasePage();
  }

  /**
   * Removes the first page after the header from the free list; 0 means no page could be taken.
   */
  private int takeRecycledPageId()
    throws dbexcpException
  {
    // Prep work.
    cacheManager cacheMgr = getCacheManager();

    // Note the page ids on the header's 'next' and 'prev' ptrs.
    int oPageId = freeListHeaderPage.getPreviousPageId();
    // N is the first free page and O is the last.
    int nPageId = freeListHeaderPage.getNextPageId();

    // Get the page indicated by nPageId.
    dpageDataPage nPage = (dpageDataPage)
          cacheMgr.getPage(nPageId, dataPageFactory);

    // Try to latch this page.
    if (nPage.tryGetLatch((byte) 2) == false) {
      // Couldn't immediately get a latch on the free list page. 
      // Release the N page
      nPage.releasePage();

      // Allocation attempt failed.
      return 0;
    }

    // Extract the next page's next.
    nPage.releaseLatch();
    // The latch only tests that N is free now; it is let go before N's next id is read.
    int rPageId = nPage.getNextPageId();

    // Remove N from the free list.
    if (nPageId == oPageId) {
      // N was the only page; modify the head.
      selfLinkPage(freeListHeaderPage);
    } else {
      // Modify page R.
      dpageDataPage rPage = (dpageDataPage) cacheMgr.getPage(rPageId, dataPageFactory);
      
      // Link page R after the head.
      linkPages(freeListHeaderPage, rPage);
      // Only R, fetched here, is released; the header stays loaded.
      rPage.releasePage();
    }

    // The first page of the free list has been removed from it.
    // Return it as the newly allocated page.
    int pageId2 = nPage.getPageId();

    // Only the page id is returned; the caller loads the page again with getRecycledPage.
    nPage.releasePage();
    
    // return this page
    return pageId2;
  }

  /**
   * Link two pages together.
   * @param page1 linked page
   * @param page2 linked page
   */
  private void linkPages(dpageDataPage page1, dpageDataPage page2)
    throws dbexcpException 
  {
    // Latch the pages.
    page1.prepareForModify();
    // Both pages are latched before either link is written.
    page2.prepareForModify();

    // Link page2 after page1.
    page1.modifyNextPageId(page2.getPageId());
    // Only page1's next id and page2's previous id change.
    page2.modifyPreviousPageId(page1.getPageId());
  }

  /**
   * Link a page to itself.
   * @param page page to link
   * @return none
   */
  private void selfLinkPage(dpageDataPage page)
    throws dbexcpException
  {
    // Grab a latch on the page.
    page.prepareForModify();

    // Set the next and prev pages to be page itself.
    page.modifyNextPageId(page.getPageId());
    // Sets next and previous separately; together they mark a one-page or empty chain.
    page.modifyPreviousPageId(page.getPageId());
  }

  // get the local transaction manager.

  private transxnManager getTxnManager() 
  {
    // Returns the shared transaction manager.
    return transxnManager.getTxnManager();
  }

  // get the cache manager

  private cacheManager getCacheManager() {
    // Returns the shared cache manager.
    return cacheManager.getCacheManager();
  }

  // get the current transaction.
  private transxnBase getCurrentTransaction() {
      // Returns the transaction of the current thread's context.
      return transxnManager.getTxnManager().getCurrentTransaction();
  }

}
