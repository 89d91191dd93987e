/*
 * Keeps one fixed-capacity page cache for the whole process, shared by every open database, plus a
 * table of dirty pages; both are keyed by database id and page id. Per-database parts such as
 * files, the WAL, space and checkpoint managers are left to subclasses. Callers get pinned pages
 * through getPage, getNewPage, getRecycledPage or getPageZero, which retry fetchPageOnce until a
 * non-busy page is found. On a miss the page is built by its factory and read or initialized from
 * the database file outside the cache lock. Pages become dirty through prepareForModify and leave
 * through forceWrite, the flush methods, or collectVictims with writeAndEvict, which the
 * cacheWriter thread is woken to run.
 */
package com.taldevex.cache;

import com.taldevex.backup.backupManager;
import com.taldevex.btree.btreeControlPageFactory;
import com.taldevex.btree.btreePageFactory;
import com.taldevex.btree.btreeRootPageFactory;
import com.taldevex.ckpoint.ckpointManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnLRUHashtable;
import com.taldevex.collxn.collxnLongToObjHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.database.databaseManager;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.dbga.dbgaProcessIniProps;
import com.taldevex.dcbpg.dcbpgDCBPageFactory;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.dpage.dpagePageZero;
import com.taldevex.dpage.dpagePageZeroFactory;
import com.taldevex.file.fileDatabaseFile;
import com.taldevex.file.fileIdMap;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.lob.lobPageFactory;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.spmgrFreeListHeaderPageFactory;
import com.taldevex.spmgr.spmgrSpaceManager;
import com.taldevex.syscat.syscatHeaderPageFactory;
import com.taldevex.syscat.syscatPageSizeMap;
import com.taldevex.table.tableControlPageFactory;
import com.taldevex.table.tablePageStatInfo;
import com.taldevex.table.tableRowExtentPageFactory;
import com.taldevex.table.tableRowHeaderPageFactory;
import com.taldevex.tools.toolsWarning;
import com.taldevex.wal.walLSN;
import com.taldevex.wal.walManager;

import java.io.EOFException;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.util.Date;
import java.util.Vector;

public abstract class cacheManager implements cacheConstants, dbexcpConstants, cachePageTypes
{
 /**
  * Single background writer shared by all databases; startCacheWriter creates it, and it is woken
  * when the cache passes the high water mark or fills up.
  */
 private static cacheWriter writer;
 /**
  * All cached pages of all databases, keyed by pageKey; its size is what is compared against
  * cacheMaxSize and the water marks.
  */
 private static collxnLRUHashtable pageTable;
 /**
  * Dirty pages, keyed like pageTable, each mapped to a cacheDirtyObject holding the page and the
  * WAL dirty-page LSN taken when the page first became dirty.
  */
 private static collxnLongToObjHashtable dirtyTable;
 private static final int retryLimit = 3;
 private static int    cacheMaxSize;
 private static int    highWaterMark;
 private static int	lowWaterMark;
 private static int    virtualReads            =    0;
 private static int    virtualWrites           =    0;
 private static int    physicalReads           =    0;
 private static int    physicalWrites          =    0;
 private static boolean pageStatLogging        =    false;
 private static PrintWriter pageStatWriter;
 private static String javaVersion;
 /**
  * Fetch modes passed to fetchPage: modeGet reads existing contents, while modeNew and
  * modeRecycled start the page empty without reading the file.
  */
 private static int  modeGet                   =    0;
 private static int  modeNew                   =    1;
 private static int  modeRecycled              =    2;
 /**
  * Created on the first size-limit violation and run on its own thread; shutdownCache calls exit
  * on it.
  */
 private static toolsWarning warning        =    null;
 private static dbgaProcessIniProps processProps = dbgaMain.setProcessProps();

 /**
  * Limit in megabytes, set by setDbSize; zero turns checkRestrictedVersionSize off.
  */
 private static int dbSizeMb;

 static
 {
  // Capacity is the first prime strictly above cache.size, and the water marks are percentages of
  // that capacity. Example: cache.size 1000, cache.hwm 80 and cache.lwm 50 give cacheMaxSize 1009,
  // highWaterMark 807 (80720/100) and lowWaterMark 504 (50450/100).
  cacheMaxSize         = nextPrimeAbove(
	 processProps.getIntValue("cache.size"));

  highWaterMark        = cacheMaxSize *
     processProps.getIntValue("cache.hwm") / 100;

  lowWaterMark  = cacheMaxSize * processProps.getIntValue("cache.lwm") / 100;

  javaVersion          = System.getProperty("java.version");

  pageTable             =      new collxnLRUHashtable(cacheMaxSize);

  dirtyTable            =      new  collxnLongToObjHashtable(cacheMaxSize);

  // The buffer pool is sized to the gap between capacity and the low water mark, 505 in the
  // example above.
  cacheBufPoolMgr.createBufferPool(cacheMaxSize - lowWaterMark);
 }

 /**
  * The current session's database object serves as the cache manager, so instance methods act on
  * that database's dbid, files and WAL.
  */
 public static cacheManager getCacheManager()
 {
		 return sessionManager.getCurrentDatabase();
 }
 
 public final int getDbVersion()
 {
  return 3;
 }
 
 public static dbgaProcessIniProps getProcessIniProps()
 {
	 return processProps;
 }

 public static void setDbSize()
 {
	 dbSizeMb           =  getProcessIniProps().getIntValue("database_size");
 }

 public void checkRestrictedVersionSize() throws dbexcpException
 {
	 // Converts megabytes to bytes; for example, 100 MB gives 104857600. A limit of 0 returns at
	 // once.
	 long size = (long) dbSizeMb * 1024 * 1024;
	 if (size == 0)
		 return;

	 long totSpaceUsed = 0;

	 syscatPageSizeMap sizeMapTable = new syscatPageSizeMap();

		// Adds up the file size for each page size listed in the catalog's page size map and fails
		// as soon as the running total passes the limit.
		collxnIEnumerator e = sizeMapTable.selectRowArray(0).elements();
		while (e.hasMoreElements())
		{
   				syscatPageSizeMap map = (syscatPageSizeMap) e.nextElement();
   				int pageSize = map.getPageSize();
				totSpaceUsed += getSpaceManager().getDatabaseFileSize(pageSize);

				if (totSpaceUsed > size)
				{
					// warning is static, so the warning object and its thread are created only
					// once per process; later violations only throw.
					if (warning == null)
					{
						warning = new toolsWarning();

						Runnable runnable = new Runnable()
						{
							public void run()
							{
								cacheManager.getWarning().go();
							}
						};
						new Thread(runnable, "PBWarning").start();
					}

					Object[] args = new Object[1];
					args[0]  = new Integer(dbSizeMb);  

					// The exception carries the configured limit in megabytes.
					throw new dbexcpException(50011, args);
				}
		}
 }

 /**
  * Returns a snapshot copy of the dirty entries, so callers can write pages without holding either
  * table lock. Both locks are taken pageTable first, which is the same order used wherever
  * setDirty runs under the pageTable lock.
  */
 public final collxnIEnumerator getDirtyPageList() throws dbexcpException
 {
	 // Create a vector
	 collxnVector temp =
			   new collxnVector(dirtyTable.size());

	 synchronized (pageTable)
	 {
		 synchronized (dirtyTable)
		 {
			 collxnIEnumerator elem = dirtyTable.elements();

			 // Copy all pages in the dirty list to the temp vector.
			 // This process is done to avoid keeping the lock on the
			 // whole dirty list while writing out the dirty pages
			 // during check point.
			 while (elem.hasMoreElements())
			 {
				 temp.addElement(elem.nextElement());
			 }
		 }
	 }

	 return temp.elements();
 }

 public final cacheCorePage getPage(int pageId, cacheIPageFactory factory)
	throws dbexcpException
 {
  return fetchPage(pageId, factory, modeGet,false);
 }
 
 /**
  * Any cached copy of this page is discarded, and its dirty entry is carried over to a new empty
  * page built by factory.
  */
 public final cacheCorePage getRecycledPage(int pageId, cacheIPageFactory factory)
	throws dbexcpException
 {
  return fetchPage(pageId, factory, modeRecycled,false);
 }
  
 public final cacheCorePage getNewPage(int pageId, cacheIPageFactory factory)
     throws dbexcpException
 {
  return fetchPage(pageId, factory, modeNew,false);
 }
 
 /**
  * The only public route to page id 0; with dbCreate the page is started empty instead of read.
  */
 public cacheCorePage getPageZero(int pageId, cacheIPageFactory factory,
                                                boolean dbCreate)
 throws dbexcpException
 {
        int mode = (dbCreate)?modeNew:modeGet;
 	return fetchPage(pageId, factory, mode,true);
  
 }
 
 public void writePageZeroForNewFile(int pageId)  throws dbexcpException
 {
		// Does nothing unless the low 20 bits of pageId are zero.
		if ((pageId & 0xFFFFF) != 0)
			return;

		// The page is built directly by the factory and is not entered into the cache; forceWrite
		// still clears any dirty entry for its key.
		dpagePageZero pageZero = (dpagePageZero)createPage(pageId, new dpagePageZeroFactory());

		// Page Version
		pageZero.putDbVersion(getDbVersion());

		// The page size is stored in kilobytes, so 4096 bytes is stored as 4.
		pageZero.putFilePageSize((pageZero.getPageSize()/1024));
		
		// Write page data
		this.forceWrite(pageZero);
 }

	/**
	 * Calls fetchPageOnce up to 3000 times. A null result means the cache was full, or a busy
	 * cached page could not be converted, so the writer is woken and, while the cache is at
	 * capacity, the caller waits for room. A busy page is waited on through its monitor, then the
	 * pin that fetchPageOnce took is dropped and the lookup repeats. Exception 50000, carrying the
	 * capacity, is thrown when the last attempt returned null.
	 */
	private final cacheCorePage fetchPage(int pageId, cacheIPageFactory factory,int mode,boolean fetchPageZero)
 throws dbexcpException
 {
  cacheCorePage cacheCorePage = null;

  // Page id 0 is rejected unless the call came through getPageZero.
  if (pageId == 0 && !fetchPageZero)
  {
			String errStr = "Cache manager page zero is a reserved page. ";
   dbexcpException excp = new dbexcpException(25033,
					 errStr);

			sessionManager.getSessionManager();
			sessionManager.printErrorInfo(
				errStr, excp);

   throw excp;
  }

  // Retry until a page that is not busy is obtained or the attempts run out.
  for (int i = 0; i < 3000; i++)
  {
   cacheCorePage = fetchPageOnce(pageId, factory,mode);

   if (cacheCorePage == null)
   {
    // The cache is full: wake the cache writer so it can make some room.
    writer.setHaveWork(true);
    Thread.yield(); // Give page cache a chance to do some work.
   
    if ( getCacheSize() >= cacheMaxSize )
      writer.testAndWaitForMakeRoom();
   }   
   else if(cacheCorePage.isBusy())
   {
			// Busy is checked again under the page monitor, so a notifyAll from the loading code
			// in fetchPageOnce between the first check and wait is not missed.
			synchronized(cacheCorePage)
			{
				if(cacheCorePage.isBusy())
				{
					try
					{
						cacheCorePage.wait();
					}
					catch(InterruptedException ex)
					{
					}
				}
			}
			// fetchPageOnce acquired this page, so that pin is dropped before retrying to keep the
			// reference count balanced.
			cacheCorePage.release();
   }
   else
   {
    break; // Not busy
   }
  }// end for loop.
  if (cacheCorePage == null)
  {
   dumpCacheState();

   Object   args[] = new Object[1];
   args[0]         =   Integer.toString(cacheMaxSize);

   throw    new   dbexcpException(50000, args);
  }
  
  return cacheCorePage;
 } // end fetchPage

	/**
	 * Performs one lookup or insertion under the pageTable lock and returns the page acquired, or
	 * null when the caller must retry. A hit is returned as is unless the mode or a page type
	 * mismatch forces the cached copy out. On a miss a page is made by the factory and registered
	 * as cached. For modeGet without saved contents it is flagged as loading and read only after
	 * the pageTable lock is released, so file I/O does not block other lookups.
	 */
	private final cacheCorePage fetchPageOnce(int pageId, cacheIPageFactory factory,int mode)
     throws dbexcpException
 {
  cacheCorePage cacheCorePage = null;
  boolean pageInitializationRequired = false;

  try
  {
   synchronized(pageTable)
   {
    byte[]              savedDataBlock                     = null;
    cacheDirtyObject    savedDirtyObject                   = null;
    int                 savedPageSize                      = 0;
    int                 savedRefCount                      = 0;

    cacheCorePage = getCachedPage(pageId);

    if (cacheCorePage != null)
    {
     // Hits count as virtual reads and increment statistic 0.
     virtualReads++;

     // Increment Buffer Cache Statistic Counter
     cacheStat.incDecStat(0,1);

     synchronized (cacheCorePage)
    	{
			// BasicPage Reuse check

      if (mode == modeRecycled)
      {
       /* We know the caller plans to reuse the page, so we have to set it
        * to non-dirty before it is retrieved by another caller.  Do not
        * further modify this page.
        */
       if (isDirty(cacheCorePage))
       {
        // get the dirty object
        savedDirtyObject = (cacheDirtyObject)dirtyTable
            .get(pageKey(cacheCorePage));
       }

       // Mark page not dirty
       setDirty(cacheCorePage, false);

			// setCachedNew removes the page from the table without releasing its buffer; the dirty
			// entry saved above is moved to the replacement page further down.
			setCachedNew(cacheCorePage, false);

       // This page is discarded, so don't return it
       cacheCorePage = null;
      }
   		// PageType Reusability check
      else if (factory.getPageType() != cacheCorePage.getPageType())
      {
       /* For a new page of another type, write the cached page out of
        * the pool, as if it had not been found in cache.
        */
       if (mode == modeNew)
       {
	     try
		 {
						// Write out page
						getDatabaseFile(pageId).writePage(cacheCorePage);
	     }
	     catch (IOException ex)
	     {
			String errMsg = ioErrorPrefix
				("cacheManager: pageLocal: convert page type for " + pageId);

			dbexcpException fixedExcp = new dbexcpException(
				   50001, "cacheManager: " + ex.getMessage());

			// Setting the intrinsic Fatal Error
			sessionManager.getCurrentDatabase().condSetFatalError(fixedExcp);

			sessionManager.getSessionManager();

			sessionManager.printDebugInfo(
					errMsg + ex.getMessage());

			throw fixedExcp;
	     }
        // Mark not dirty and not in cache
        setDirty(cacheCorePage, false);
        // The cached copy was just written to disk, so setCached also releases its buffer.
        setCached(cacheCorePage, false);

        // This page is completely discarded, do not return it
        cacheCorePage = null;
       } 
       else if (!isPageTypeCompatible(
					cacheCorePage.getPageType(), factory.getPageType()))
       {
        // A busy page cannot have its contents copied, so null is returned and fetchPage waits for
        // it and retries.
        if (cacheCorePage.isBusy())
        {
         return null;
        }

        /* Keep the cached contents so that they can be copied into the
         * page made with the requested factory below.
         */
        // Save the page data
        cacheCorePage.synchronizeDataBlock(1);
        // The saved bytes, page size, reference count and dirty entry are copied into the
        // replacement page built below, so no file read is needed.
        savedDataBlock = cacheCorePage.getBytes();

        // Save off page valus
        savedDirtyObject =
            (cacheDirtyObject)dirtyTable.get(pageKey(cacheCorePage));

        savedPageSize = cacheCorePage.getPageSize();
        savedRefCount   =   cacheCorePage.getRefCount();

        // Mark not dirty and not in cache
        setDirty(cacheCorePage, false);
        setCachedNew(cacheCorePage, false);

        // This page is discarded, do not return it
        cacheCorePage = null;
       }
      }
     } // end of synchronized(cacheCorePage)
    }
    // A hit whose type differs but is compatible reaches here unchanged and is returned. A null
    // here means a miss or a discarded hit.
    if (cacheCorePage == null)
    {
     // Each miss, including a discarded hit, counts as a physical read. Statistic 3 receives the
     // cache size, or the full capacity once above the high water mark: with capacity 1009, mark
     // 807 and 850 pages, 1009 is recorded.
     physicalReads++;

     // Increment Buffer Physical Reads Count
     cacheStat.incDecStat(1,1);

     // Increment Buffer Cache Count
     cacheStat.incDecStat(3,((getCacheSize() >
         highWaterMark)?(long)cacheMaxSize:getCacheSize()));

     // Above the high water mark the writer is woken, but fetching continues until the table is
     // completely full.
     if (getCacheSize() > highWaterMark && writer != null)
     {
      if (writer.getApproxHaveWork() == false)
     	 writer.setHaveWork(true);
     }

     // At exactly capacity nothing is inserted; returning null makes fetchPage wait for the writer
     // to evict pages.
     if (getCacheSize() == cacheMaxSize)
     {
	      // pageTable is full, need to flush someting so that
      // new pages may be added.
      return null;
     }
     cacheCorePage = createPage(pageId, factory);

     if (mode == modeRecycled
      || mode == modeNew)
     {
      /* In the case of reused or new pages, we will not be planning on
       * reading the contents of the page, so go ahead and put in the
       * right settings immediately.
       */
      cacheCorePage.synchronizeDataBlock(2);
     }
     else
     {
      // Contents saved from an incompatible-type cached page are copied in. If the page's internal
      // type is still 0, it is stamped with the factory's type and marked dirty so the stamp
      // reaches disk.
      if (savedDataBlock != null)
      {
       System.arraycopy(savedDataBlock, 0,
           cacheCorePage.getBytes(), 0,
           savedDataBlock.length);

       cacheCorePage.setPageSize(savedPageSize);
       cacheCorePage.setRefCount(savedRefCount);

       // copied from the cached page, so don't need to write
       cacheCorePage.synchronizeDataBlock(0);

    	// Set the page type and dirty bit
			if (cacheCorePage.getInternalPageType() == 0)
			{
				cacheCorePage.putType((byte) cacheCorePage.getPageType());

				setDirty(cacheCorePage, true);
      }
   }
      else
      {
				// The page has to be read or initialized once the cache lock is released.
				pageInitializationRequired = true;

				// The loading flag makes other fetchers wait; the read itself happens in
				// readPageOrInit after the pageTable lock is released.
				cacheCorePage.setLoading(true);
			}
     }

    // Moves the saved dirty entry, with its original LSN, onto the replacement page; transferDirty
    // casts both pages to dpageDataPage.
    if (savedDirtyObject != null)
    {
     transferDirty(cacheCorePage, savedDirtyObject);
    }

    // Mark cached
    setCached(cacheCorePage, true);
   }

   // Set the referenced bit weight
   cacheCorePage.acquire();
  }

  // The read runs under the page's own monitor only. If readPageOrInit returns the same object,
  // loading is cleared and waiters are woken.
  if (pageInitializationRequired == true)
  {
	   cacheCorePage cacheTempPage = null;
	   // Initialize the page if it doesn't exist.
	   synchronized(cacheCorePage)
	   {
		 cacheTempPage = readPageOrInit(pageId, cacheCorePage, factory);

		 if(cacheCorePage == cacheTempPage)
		 {
		  cacheCorePage.setLoading(false);
		  cacheCorePage.notifyAll();
		  pageInitializationRequired = false;
		 } 
	  }
   
	  // readPageOrInit returned a different object, either re-read with the on-disk type's factory
	  // or newly built. The placeholder is unpinned and uncached, the new page is cached and
	  // pinned in its place, and waiters on the placeholder are woken so that they retry and find
	  // the new page.
	  if(cacheCorePage != cacheTempPage)
	  {
		synchronized(pageTable)
		{
		 cacheCorePage.release();
		 setCached(cacheCorePage, false);
		 setCached(cacheTempPage, true);
		 cacheTempPage.acquire();

		 synchronized(cacheCorePage)
		 {
		  cacheCorePage.setLoading(false);
		  cacheCorePage.notifyAll();
		 }
		 pageInitializationRequired = false;
		 cacheCorePage = cacheTempPage;
		}
	  } 
   }
   return cacheCorePage;
  }
  finally
  {
   // If an exception escaped while the page was loading, the flag is still cleared and waiters are
   // notified, so they do not wait forever.
   if (pageInitializationRequired == true)
   {
    synchronized(cacheCorePage)
    {
	 cacheCorePage.setLoading(false);
	 cacheCorePage.notifyAll();
    }
   }
  }
 } // end fetchPageOnce

 /**
  * Maps a page type number read from disk to the factory for that kind of page. Unlisted types,
  * such as 1, 2, 9 and 13, give null, and readPageOrInit then starts a new page with the caller's
  * factory.
  */
 private  cacheIPageFactory pageFactoryForType(final int pageType)
 {
  cacheIPageFactory factory = null;

  switch  (pageType)
  {
   case   3:
    {
     factory   =  new dcbpgDCBPageFactory();
     break;
    }

   case   4:
	{
	 factory   =  new spmgrFreeListHeaderPageFactory();
     break;
	}

   case   5:
    {
     factory   = new btreePageFactory();

     break;
    }

   case   6:
    {
     factory   =  new  btreeRootPageFactory();
     break;
    }

   case   7:
    {
     factory = new syscatHeaderPageFactory();
     break;
    }

   case   8:
    {
     factory   =  new tableControlPageFactory();
     break;
    }

   case   10:
    {
     factory   =  new tableRowHeaderPageFactory();
     break;
    }
	
   case   11:
    {
     factory   =  new tableRowExtentPageFactory();
     break;
    }
	
   case   12:
    {
     factory   =  new  btreeControlPageFactory();
     break;
    }

   case   14:
    {
     factory   =  new lobPageFactory();
     break;
    }

   case   15:
    {
     factory   =  new dpagePageZeroFactory();
     break;
    }

   default:
   	break;
  }

  return   factory;

 } // end pageFactoryForType

 /**
  * Fetches page zero with modeGet, clears its create-in-progress field and writes it at once
  * instead of waiting for a flush, then releases it.
  */
 public final void setDbCreateFinished()  throws dbexcpException
 {
  dpagePageZero pageZero = (dpagePageZero)getPageZero(0,
    new dpagePageZeroFactory(),false);

  pageZero.putDbCreateInProgress(0);

  forceWrite(pageZero);

  pageZero.releasePage();
 }

 /**
  * Page zero is refused here (50003); the shown code changes it by writing it directly with
  * forceWrite. Marking a page dirty records the WAL LSN only on the first change.
  */
 public final void prepareForModify(cacheCorePage page) throws dbexcpException
 {
  if (page == null)
  {
   throw new dbexcpException(50002);
  }

  if (page.getPageId() == 0)
  {
   dbexcpException excp = new dbexcpException(50003);

   sessionManager.getSessionManager();
   sessionManager.printErrorInfo(
		"PageZeroNotAllowed error", excp);

   throw excp;
  }

  setDirty(page, true);

  virtualWrites += 1;
 }

 /**
  * A null page throws 50002; otherwise one pin is dropped.
  */
 public final void releasePage(cacheCorePage page) throws dbexcpException
 {
  if (page != null)
  {
   page.release();
  }
  else
  {
   throw new dbexcpException(50002);
  }
 }

	/**
	 * Writes the page synchronously and removes its dirty entry. During boot pass 0, a non-zero
	 * page that the WAL manager reports as not flushable causes all of that database's log records
	 * to be written first, so the log is ahead of the data.
	 */
	public final void forceWrite(cacheCorePage page)
	  throws dbexcpException
	{
	  try
	  {
		walManager walMgr = getWalManagerFor(page.getDbid());
		if (getBootPass() == 0 && page.getPageId() != 0
			&& walMgr.pageFlushable(page) == false){
		   walMgr.writeAllLogRecords(true);
		}
		synchronized (pageTable)
		{
		 // Write page data
		 getDatabaseFile(page.getPageId()).writePage(page);

		 // Mark page not dirty
		 setDirty(page, false);
		}
	  }
	  catch (IOException ex)
	  {
		// An I/O failure sets a fatal error on the current session's database and is rethrown as
		// 50001.
		String errMsg = ioErrorPrefix("cacheManager: forceWrite " +
		page.getPageId() + " ");

		dbexcpException fixedExcp = new dbexcpException(
			  50001, "cacheManager: " + ex.getMessage());

		// Setting the intrinsic Fatal Error
		 sessionManager.getCurrentDatabase().condSetFatalError(fixedExcp);

		sessionManager.getSessionManager();

		sessionManager.printDebugInfo(
			   errMsg + ex.getMessage());

		throw fixedExcp;
	  }
	}

 public final void writeAllBuffers() throws dbexcpException
 {
  flushDirtyPages(false);
 }
 
	/**
	 * Writes about 5% of the dirty pages without evicting them. With 100 dirty entries, the first
	 * 5 enumerated are sampled; with fewer than 20, the array is empty and writeAndEvict does
	 * nothing.
	 */
	static final void flushDirtySample()
	throws dbexcpException
	{
	 int dirtyPages = dirtyTable.size() / 20;
	 int sampleSize = 0;
	 cacheCorePage[] samplePages = new cacheCorePage[dirtyPages];
	 synchronized (dirtyTable)
	 {
	  collxnIEnumerator elem = dirtyTable.elements();

	  while (elem.hasMoreElements() && sampleSize < dirtyPages)
	  {
	   cacheDirtyObject dirtyObject = (cacheDirtyObject) elem.nextElement();
	   //get only first 5% of dirty pages;
	   samplePages[sampleSize++] =
		dirtyObject.getPage();
	  }
	 }
	 writeAndEvict(samplePages,false);
	}

 /**
  * This database's dirty pages are written before the checkpoint is taken.
  */
 public final void writeAllBuffersAndCheckpoint() throws dbexcpException
 {
  flushDirtyPages(false);
  getCheckPointManager().checkPoint(false);
 }

 /**
  * Efficiencies use integer arithmetic: 30 virtual and 10 physical reads give 100 - 3000/40 = 25.
  * Any exception is printed and null is returned.
  */
 public final String toString()
 {
  try
  {
   StringBuffer buf = new StringBuffer();

   buf.append("*** cacheManager...\n");
   buf.append("There are ");
   buf.append(pageTable.size());
   buf.append(" entries in the cache, of which ");
   buf.append(dirtyTable.size());
   buf.append(" are dirty.\n");

   collxnIEnumerator elem = pageTable.elements();

   while (elem.hasMoreElements())
   {
    cacheCorePage p = (cacheCorePage) elem.nextElement();

    buf.append("Page: ");
    buf.append(p.getPageId());
    buf.append(" ... type: ");
    buf.append(p.getPageType());
	buf.append((isDirty(p))?" ... DIRTY\n":" ... CLEAN\n");
   }
   buf.append("\n");
   buf.append("vr: " + virtualReads + ", pr: " + physicalReads);
   buf.append(", vw: " + virtualWrites + ", pw: " + physicalWrites);
   buf.append("\n");

   if (virtualReads > 0 || physicalReads > 0)
   {
    buf.append("read efficiency: " + (100 - 100 * virtualReads
          / (virtualReads + physicalReads)));
   }

   if (virtualWrites > 0 || physicalWrites > 0)
   {
    buf.append(", write efficiency: " +
         (100 - 100 * virtualWrites / (virtualWrites +
          physicalWrites)));
   }

   return buf.toString();
  }
  catch (Exception e)
  {
   e.printStackTrace();

   return null;
  }
 }

 public static final void dumpStats()
 {
  System.out.println("\n Virtual Reads: " + virtualReads + ", Physical Reads: " +
      physicalReads);
 }

	public static String getJavaSpecificationVersion()
	{
		return javaVersion;
	}

	public collxnVector getAllDatabaseFileNames() 
 throws dbexcpException
 {
  return    getCacheContext().getDatabaseFileNames();
 }
 
 /**
  * Makes up to 11 passes (pass 0 through 10) over the given page ids. Each page is pinned under
  * the pageTable lock and written only when its latch is obtained, it is still dirty, no one but
  * this caller holds it (refcount at most 1) and it is flushable. Pages left dirty go on a hot
  * list that becomes the next pass's input, and the loop stops as soon as a pass leaves none.
  */
 public collxnVector flushDirtyBuffers(collxnVector pageIds)
    throws dbexcpException
 {
  cacheCorePage cacheCorePage = null;
  collxnVector              hotPages                =  null;
  int                       pass                    =  0;

  boolean holdsLatch = false;
  // Loop cntl
  while ((pass++) <= 10)
  {
   collxnIEnumerator   pageIt                 =  pageIds.elements();

   while (pageIt.hasMoreElements())
   {
    Integer pageId           =   (Integer)pageIt.nextElement();
	holdsLatch = false;

    // force the page out
    synchronized (pageTable)
    {
     // makeKey uses this instance's dbid, so the ids refer to this database's pages.
     cacheCorePage = getCachedPage(pageId.intValue());

     if (cacheCorePage != null)
     {
      cacheCorePage.acquire();
     }
    }
    if (cacheCorePage != null)
    {
     if (isDirty(cacheCorePage))
     {
      holdsLatch = cacheCorePage.tryGetLatch((byte) 1);

      // wal protocol
      if (cacheCorePage.flushableNew() == false)
       // cover the (tiny) window when page was cleaned and now dirty
      {
       // All of this database's log records are written before a page that is not yet flushable is
       // tried.
       getWalManager().writeAllLogRecords(true);
      }

      boolean pageCleaned = false;
      try
      {
       if (holdsLatch)
       {
        synchronized (cacheCorePage)
        {
			 // recheck meaning we lost race to cleaner above, current caller
         // took the latch and cleaned page
         if (isDirty(cacheCorePage)
               && cacheCorePage.getRefCount() <= 1
               && cacheCorePage.flushableNew())
         {
          getDatabaseFile(cacheCorePage.getPageId()).writePage(cacheCorePage);
	 
          cacheCorePage.setMarkedDirty(false);
          pageCleaned = true;
         }
        }
       }
      }
      catch (IOException ex)
      {
       // unexpected
       if (holdsLatch) // shouldn't be, but for safety
       {
        cacheCorePage.releaseLatch();
        holdsLatch = false;
       }

       dbexcpException excp = new dbexcpException(50001, ex.toString());

       databaseManager.getDatabaseManager().getDatabase(cacheCorePage.getDbid()).
	   condSetFatalError(excp);

       String errMsg = ioErrorPrefix("cacheManager: flushDirtyBuffers1");

       sessionManager.getSessionManager();

       sessionManager.printDebugInfo(
			errMsg + ex.getMessage());

       cacheCorePage.release();
       throw excp;
      }

      if (pageCleaned == true)
      {
       // The dirty entry is removed only if no one dirtied the page again after the write.
       if (!isDirty(cacheCorePage))
       {
        setDirty(cacheCorePage, false);
       }
       physicalWrites = physicalWrites + 1;

       // Increment Buffer Physical Writes Count
       cacheStat.incDecStat(2,1);
      }

      if (pageCleaned == false && isDirty(cacheCorePage))
      { // save page in hotlist
       if (hotPages == null)
       {
        hotPages = new collxnVector();
       }

       hotPages.addElement(pageId);

       // Without the latch, the page is flagged with setFlushASAP and retried in the next pass.
       if (holdsLatch == false)
       {
        cacheCorePage.setFlushASAP();
       }
      }

      if (holdsLatch)
      {
       holdsLatch = false;
       cacheCorePage.releaseLatch();
      }
     }
     // Drops the pin taken at lookup, for clean and dirty pages alike.
     cacheCorePage.release();
    } // if
   } // for

   if (hotPages == null)
   {
    break;
   }

   pageIds              =  hotPages;        // resubmit with hot pages
   hotPages             =  null;
  } // while

  if (hotPages != null)
  {
   // emit warning to diagnostics
   StringBuffer msgbuf = new StringBuffer(100);
   msgbuf.append("Warning - unflushed pages: ");
   for (int i = 0; i < hotPages.size(); i++)
   {
    msgbuf.append(hotPages.elementAt(i));
    msgbuf.append(" ");
   }
   sessionManager.getSessionManager();
   sessionManager.printErrorInfo(msgbuf.toString());
  }  

  return hotPages;
}

	/**
	 * Debug listing printed under the pageTable lock; a dbexcpException is ignored.
	 */
	public static void listCachePages()
	{

		try
		{
			synchronized (pageTable)
			{
				collxnIEnumerator e = pageTable.elements();

				while (e.hasMoreElements())
				{
					cacheCorePage p = (cacheCorePage) e.nextElement();
					System.out.println(" cache page " + p.hashCode() + "  " + "  " + p.getPageId() + "  " + p.isMarkedDirty() + "  " + p.getRefCount());
				}
			}
		}
		catch (dbexcpException exe)
		{
		}
	}

	public static void dumpCleanPages() throws dbexcpException
	{
	 collectVictims(true);
	}

	/**
	 * Picks pages until the cache would fall to the low water mark. Unpinned clean pages are
	 * uncached at once, pinned clean pages are touched so they count as recently used, and dirty
	 * pages are returned in an array for writeAndEvict. With forAllDbs true, each page of the
	 * current session's database is instead dropped without being written, pages of other
	 * databases are skipped, and null is returned.
	 */
	private static cacheCorePage[] collectVictims(boolean forAllDbs)
	  throws dbexcpException
	{
	 boolean cleanAll = false;
	 int pagesToCollect = getCacheSize() - lowWaterMark;
	 int dbid = -1;
	 if (forAllDbs)
	 {
	  cleanAll = true;
	  dbid = sessionManager.getCurrentDatabase().getDbid();
	  pagesToCollect = cacheMaxSize;
	 }

	 if (pagesToCollect <= 0)
	  return null;

	 cacheCorePage[] cacheCorePages = null;
	 int arrayIndex = -1;
	 synchronized (pageTable)
	 {
	  collxnIEnumerator e = pageTable.elements();

	  // Walk the enumerator
	  while (e.hasMoreElements())
	  {
	   cacheCorePage buf = (cacheCorePage) e.nextElement();

	   // dbid stays -1 unless forAllDbs is set, so the normal mode looks at pages of every
	   // database.
	   if (dbid != -1 && dbid != buf.getDbid())
	   {
		continue;
	   }
	   else if (cleanAll)
	   {
		// Mark page not dirty
		setDirty(buf, false);
	
		// Mark not cached
		setCached(buf, false);
		continue;
	   }

	   if (isDirty(buf))
	   {
		if (cacheCorePages == null)
		 cacheCorePages = new cacheCorePage[pagesToCollect + 1];
		cacheCorePages[++arrayIndex] = buf;
	   }
	   else
	   {
		if (buf.getRefCount() > 0)
		{
		 touchPage(buf);
		}
		else
		{
		 setCached(buf, false);
		}
	   }

	   // The counter is tested after each page is handled, so at most pagesToCollect + 1 pages are
	   // examined, matching the array length. Example: 700 cached and a mark of 504 give 196, so
	   // up to 197 pages.
	   if (pagesToCollect-- <= 0)
	   {
		break;
	   }
	  }
	 }
	 return cacheCorePages;
	}

	/**
	 * Writes and evicts the victims. If pages were held back because their logs were not yet
	 * written, the logs of every database are flushed and the same array is tried once more.
	 */
	static final void evictUnusedPages()
	throws dbexcpException
	{
	 Vector removedElements = new Vector();

	 cacheCorePage[] cacheCorePages = collectVictims(false);
	 if (cacheCorePages != null)
	 {
	 	if (writeAndEvict(cacheCorePages,true) !=0)
		{
     flushLogs(-1);
     writeAndEvict(cacheCorePages,true);
		}
	 }
	}

	/**
	 * Adding records the WAL dirty-page LSN only when the page is not already dirty, so repeated
	 * calls keep the LSN of the first change; clearing always removes the entry. The page flag and
	 * the table entry change together under the dirtyTable lock.
	 */
	static final void setDirty(cacheCorePage page, boolean dirty)
	{
	 synchronized (dirtyTable)
	 {
	  if (dirty)
	  {
	   if (!isDirty(page))
	   {
		walLSN dirtyPageLSN = databaseManager.getDatabaseManager().getDatabase(page.getDbid())
		 .getWalManager().getDirtyPageLSN();
		dirtyTable.put(pageKey(page), new cacheDirtyObject(page, dirtyPageLSN));
		page.setMarkedDirty(true);
	   }
	  }
	  else
	  {
	   dirtyTable.remove(pageKey(page));
	   page.setMarkedDirty(false);
	  }
	 }
	}

	/**
	 * Moves an existing dirty entry onto a replacement page. The new page takes the old page's LSN
	 * and previous and next page links, and the entry keeps its original dirty-page LSN. Both
	 * pages must be dpageDataPage instances.
	 */
	static final void transferDirty(cacheCorePage page, cacheDirtyObject dirtyObject)
	{
	 synchronized (dirtyTable)
	 {
	  cacheCorePage victim = dirtyObject.getPage();
	  page.setMarkedDirty(true);
	  page.modifyLSN(victim.getLSN());
	  ((dpageDataPage) page).setPreviousPageId(((dpageDataPage) victim).getPreviousPageId());
	  ((dpageDataPage) page).setNextPageId(((dpageDataPage) victim).getNextPageId());
	  dirtyObject.setPage(page);
	  dirtyTable.put(pageKey(page), dirtyObject);
	 }
	}

	private static final boolean isDirty(cacheCorePage page)
	{
	 return page.isMarkedDirty();
	}

	public static final int getCacheSize()
	{
	 int size;
	 synchronized (pageTable)
	 {
	  size = pageTable.size();
	 }
	 return size;
	}

	public static final int getVirtualReads()
	{
	 return virtualReads;
	}

	public static final int getVirtualWrites()
	{
	 return virtualWrites;
	}

	public static final int getPhysicalReads()
	{
	 return physicalReads;
	}

	public static final int getPhysicalWrites()
	{
	 return physicalWrites;
	}

	public static final void resetVirtualReads()
	{
	 virtualReads = 0;
	}

	public static final void resetVirtualWrites()
	{
	 virtualWrites = 0;
	}

	public static final void resetPhysicalReads()
	{
	 physicalReads = 0;
	}

	public static final void resetPhysicalWrites()
	{
	 physicalWrites = 0;
	}

	/**
	 * Removing a page that has no buffer does nothing; otherwise the page's buffer is released.
	 */
	public static final void setCached(cacheCorePage page, boolean cached)
	{
	 synchronized (pageTable)
	 {
	  if (cached)
	  {
	   pageTable.put(pageKey(page), page);
	   page.setHasBuffer(true);
	  }
	  else
	  {
	   if (!page.hasBuffer())
	   {
		return;
	   }
	   pageTable.remove(pageKey(page));
	   page.releaseBuffer();
	   page.setHasBuffer(false);
	  }
	 }
	}

	/**
	 * Like setCached, but removal neither checks hasBuffer nor releases the buffer; fetchPageOnce
	 * uses it when a cached page's contents or dirty entry move to a replacement.
	 */
	public static final void setCachedNew(cacheCorePage page, boolean cached)
	{
	 synchronized (pageTable)
	 {
	  if (cached)
	  {
	   pageTable.put(pageKey(page), page);
	   page.setHasBuffer(true);
	  }
	  else
	  {
	   pageTable.remove(pageKey(page));
	   page.setHasBuffer(false);
	  }
	 }
	}

	// Look the page up so that it counts as recently used.
	private static final void touchPage(cacheCorePage page)
	{
	 synchronized (pageTable)
	 {
	  pageTable.getPage(page);
	 }
	}

	public cacheWriter getCacheWriter()
	{
	 return writer;
	}

	/**
	 * The key is built with this instance's dbid.
	 */
	private final cacheCorePage getCachedPage(int pageId)
	{
	 cacheCorePage page;
	 synchronized (pageTable)
	 {
	  page = pageTable.getPage(makeKey(pageId));
	 }
	 return page;
	}

	public abstract boolean isNewDatabase();

	public abstract fileDatabaseFile getDatabaseFile(int pageId) throws dbexcpException;

	public abstract void syncDataPages() throws dbexcpException;

	public abstract boolean isNewMedia();

	public abstract boolean isReadOnlyMedia();

	public abstract boolean getUseNewIOSync();

	public abstract int getDefaultPageSizeInK();

	public abstract int getDefaultPageSize();

	public abstract int getMediaDbVersion();

	public abstract void closeConPool() throws dbexcpException;

	public abstract boolean isConPoolRegistered();

	public abstract boolean isShutdownCalled();

	public abstract void shutdownCalled(boolean called);

	public abstract cacheContext getCacheContext();

	public abstract int getBootPass();

	public abstract int getDbid();

	public abstract ckpointManager getCheckPointManager();

	public abstract spmgrSpaceManager getSpaceManager();

	public abstract walManager getWalManager();

	public abstract backupManager getBackupManager();

	/**
	 * After a fatal error, all of the current database's cached pages are dropped without being
	 * written and the cache is shut down. Then, with several databases, only the current
	 * database's pages are dropped (collectVictims(true)); a single database stops the writer and
	 * clears the whole cache.
	 */
	protected void closeDatabase() throws dbexcpException
	{
	 if (sessionManager.getCurrentDatabase().getFatalError() != null)
	 {
		removeAllPagesForDb(sessionManager.getCurrentDatabase().getDbid());
		shutdownCache();
	 }
	 if (!databaseManager.isSingleDb())
		collectVictims(true);
	 else
		// Stop the cache writer thread and shutdown the cache
		shutdownCache();
	 if (pageStatLogging)
		pageStatWriter.close();
	}

	/**
	 * writer is static, so the thread is started once per process and shared by later databases.
	 */
	protected void startCacheWriter()
	{
	 // if cache writer is already up then
	 // this is a multi db case.
	 if (writer == null)
	 {
	  writer = new cacheWriter();
	  writer.setName("PBCacheWriter");
	  writer.start();
	  if (pageStatLogging)
	  {
	   try
	   {
		pageStatWriter =
		 new PrintWriter(
		  filePrivilegedAccess.createOutputStream("PointBasePageStat.log",
		    true), true);
	   }
	   catch (IOException ioe)
	   {
	   }
	  }
	 }
	}

	/**
	 * Writes the log first, then holds the backup sync latch for the whole flush and releases it
	 * in finally. Each flushable dirty page of this database is checked again under its monitor
	 * and written. Its dirty entry is removed even if that check found it already clean, and with
	 * dbClose the page also leaves the cache.
	 */
	private void flushDirtyPages(boolean dbClose) throws dbexcpException
	{
	  cacheCorePage cacheCorePage = null;
	  collxnIEnumerator enum1 = null;
	  int currentDbid = getDbid();
	  int noOfPages = 0;

	  getWalManager().writeAllLogRecords(true);
	  backupManager.getBackupManager().getBackupSyncLatch();

	  // Flush all dirty pages.
	  try
	  {
		do
		{
		 noOfPages = 0;
		 synchronized (pageTable)
		 {
		  enum1 = getDirtyPageList();
		  while (enum1.hasMoreElements())
		  {
		   cacheDirtyObject dirtyObject = (cacheDirtyObject) enum1.nextElement();
		   cacheCorePage = dirtyObject.getPage();
		   // Dirty pages of other databases stay in the dirty table.
		   if (cacheCorePage.getDbid() != currentDbid)
		   {
			continue;
		   }
		   if (cacheCorePage.flushable() == false)
		   {
			continue;
		   }
		   if (isDirty(cacheCorePage))
		   {
			synchronized (cacheCorePage)
			{
		 	 if (isDirty(cacheCorePage))
			 {
			  getDatabaseFile(cacheCorePage.getPageId()).writePage(cacheCorePage);
			 }
			}
			setDirty(cacheCorePage, false);
			physicalWrites = physicalWrites + 1;
			// Increment Buffer Physical Writes Count
			cacheStat.incDecStat(2,1);

			noOfPages++;

			if (dbClose)
			{
			 setCached(cacheCorePage, false);
			}
		   }
		  }
		 }
		}
		while (enum1.hasMoreElements());
	  }
	  catch (IOException ioe)
	  {
		// cacheCorePage is the page whose write failed, so the fatal error is set on that page's
		// database.
		dbexcpException fixedExcp = new dbexcpException(50001,
		 ioe.toString());

		// Setting the intrinsic Fatal Error
		databaseManager.getDatabaseManager().getDatabase(cacheCorePage.getDbid()).
		 condSetFatalError(fixedExcp);

		String errMsg = ioErrorPrefix("cacheManager: flushDirtyBuffers");
		sessionManager.getSessionManager();

		sessionManager.printDebugInfo(
		 errMsg + ioe.getMessage());

		throw fixedExcp;
	  }
	  finally
	  {
		backupManager.getBackupManager().releaseBackupSyncLatch();
	  }
	}

	/**
	 * Drops each page of dbid without writing it; pinned pages are reported on standard output but
	 * dropped anyway.
	 */
	private void removeAllPagesForDb(int dbid) throws dbexcpException
	{
	 System.out.println(" removeAllPages for " + dbid + " called ");
	 synchronized (pageTable)
	 {
	  collxnIEnumerator elem = pageTable.elements();
	  while (elem.hasMoreElements())
	  {
	   cacheCorePage cacheCorePage = (cacheCorePage)elem.nextElement();
	   if (cacheCorePage.getDbid() == dbid)
	   {
		if (cacheCorePage.getRefCount() > 0)
		{
		 System.out.println(" page " + cacheCorePage.getPageId() +
		  " refcount " + cacheCorePage.getRefCount());
		}
		// Mark page not dirty
		if (isDirty(cacheCorePage))
		 setDirty(cacheCorePage, false);

		// Mark not cached
		setCached(cacheCorePage, false);
	   }
	  }
	 }
	}

	/**
	 * The writer is stopped and joined before the tables are cleared, so it is no longer working
	 * on them; if join is interrupted, writer is left set.
	 */
	private void shutdownCache()
	{
	 // Signal the buffer manager thread that it's time to shutdown and wait
	 // around for that to happen
	 if (writer != null)
	 {
	  writer.setStopWork();
	  writer.setHaveWork(true);

	  try
	  {
	   writer.join();
	   writer = null;
	  }
	  catch (InterruptedException ie)
	  {
	  }
	 }

	 synchronized (pageTable)
	 {
	  pageTable.clear();
	 }

	 synchronized (dirtyTable)
	 {
	  dirtyTable.clear();
	 }

	 // destroy buffer pool manager
	 cacheBufPoolMgr.destroyBufferPool();

	 if (warning != null)
	 {
	  warning.exit();
	 }
	}

	private int countCachedPages()
	{
	 return pageTable.size();
	}

	/**
	 * The dbid goes in the high 32 bits and the page id in the low bits: dbid 2 and page 5 give
	 * 0x0000000200000005, so the same page id in two databases gives different keys.
	 */
	private static final long pageKey(cacheCorePage page)
	{
	 return (((long)page.getDbid()) << 32) | page.getPageId();
	}


	private final long makeKey(int pageId)
	{
	 return (((long)getDbid()) << 32) | pageId;
	}

	/**
	 * Makes two passes over an array whose non-null pages come first, clearing each slot it
	 * visits. Clean pages are skipped, and pages that are not flushable are dropped from the list
	 * when they are pinned or have no buffer. The remaining unflushable pages are moved to the
	 * front for the second pass; before the first of them in a pass, its database's logs are
	 * flushed. Flushable dirty pages are written through their own database's file; if they are
	 * still clean afterwards, their dirty entry is removed and, with evictPages and no pins, they
	 * leave the cache. Returns the number retained by the last pass.
	 */
	private static int writeAndEvict(cacheCorePage[] pages, boolean evictPages)
	  throws dbexcpException
	{
	 if (pages == null)
	  return 0;

	 int retained = 0;
	 cacheCorePage cacheCorePage = null;

	 // do write dirty pages
	 final int lastIndex = pages.length - 1;

	 // 2 pass write pages
	 int pass = 0; // do two passes over pages
	 // Example: with [A dirty and flushable, B dirty, unflushable and unpinned, C clean], pass 1
	 // writes A, moves B to slot 0 and skips C, leaving 1 retained; pass 2 sees only B and then a
	 // null.
	 while (pass < 2)
	 {
	  ++pass; // inc pass count

	  retained = 0;

	  // write dirty pages

	  int pagesCleaned = 0;
	  int index = -1;

	  while (index < lastIndex)
	  {
	   // get the page in the array
	   cacheCorePage = pages[++index];

	   // skip over null pages
	   if (cacheCorePage == null)
	   {
		// The first null ends the pass, because retained pages are packed at the front.
		break; // no more non null ones left
	   }

	   try
	   {
		boolean cleaned = false;

		synchronized (cacheCorePage)
		{
		 pages[index] = null;

		 if (isDirty(cacheCorePage) == false)
		 {
		  continue; // not dirty, exit sync and go for next one
		 }
		 // check if page is flushable
		 if ((cacheCorePage.hasBuffer() == false)
			|| (cacheCorePage.flushable() == false))
		 { // not flushable
		  if (cacheCorePage.getRefCount() != 0
			  || cacheCorePage.hasBuffer() == false)
		  {
		   pages[index] = null;

		   continue;
		  }
		  // Flush any pending logs
		  if (retained == 0)
		  {
		   flushLogs(cacheCorePage.getDbid());
		   try
		   {
			Thread.sleep(1);
		   }
		   catch (Exception ignore){}
		  }
		  pages[index] = null;
		  // retained never exceeds index, so this lands on a slot already visited and cleared.
		  pages[retained++] = cacheCorePage;

		  // keep for possible eviction
		  continue;
		 }

		 // have a dirty page at this point ... write it
		 databaseManager.getDatabaseManager().getDatabase(cacheCorePage.getDbid()).
		  getDatabaseFile(cacheCorePage.getPageId()).writePage(cacheCorePage);

		 cacheCorePage.setMarkedDirty(false);
		 physicalWrites = physicalWrites + 1;

		 // Increment Buffer Physical Writes Count
		 cacheStat.incDecStat(2,1);

		 pagesCleaned++;
		 cleaned = true;

		 // null out element
		 pages[index] = null;
		} // sync
		if (cleaned == true)
		{
		 // remove from dirty collection and maybe evict
		 synchronized (pageTable)
		 {
		  if (isDirty(cacheCorePage) == false)
		  {
		   setDirty( cacheCorePage, false );
		   if (evictPages == true)
		   {
			if (cacheCorePage.getRefCount() == 0)
			{
			 setCached(cacheCorePage, false);
			}
		   }
		  }
		 }
		} // if
	   }
	   catch (IOException ioe)
	   {
		// An I/O error sets a fatal error on the page's database and is logged but not thrown; the
		// loop goes on with the next page.
		dbexcpException fixedExcp = new dbexcpException(50001,
		 ioe.toString());

		// Setting the intrinsic Fatal Error.
		databaseManager.getDatabaseManager().getDatabase(cacheCorePage.getDbid()).
		 condSetFatalError(fixedExcp);

		String errMsg = ioErrorPrefix("cacheManager: writeDirtyPages");

		sessionManager.getSessionManager();

		sessionManager.printDebugInfo(errMsg + ioe.getMessage());
	   }
	  }
  
	 } // while (pass < 2)
	 return retained;
	}

	/**
	 * -1 covers ids 0 up to, but not including, getLastDbid(); otherwise the range is just dbid. A
	 * database whose backup sync latch cannot be taken at once is skipped.
	 */
	private static void flushLogs(int dbid)
	  throws dbexcpException
	{
	  // -1 flushes the logs of all databases
	  int fromDbid = 0;
	  int toDbid = databaseManager.getLastDbid();

	  if (dbid != -1)
	  {
	   fromDbid = dbid;
	   toDbid = dbid+1;
	  }

	  database database = null;
	  
	  for (int i = fromDbid; i < toDbid; i++)
	  {
		database = databaseManager.getDatabaseManager().getDatabase(i);
		// lock the backup latch to synchronize tx against db backup
		if (database.getBackupManager().tryGetBackupSyncLatch())
		{
		  try
		  {
		   getWalManagerFor(i).writeAllLogRecords(true, false, null);
		  }
		  finally
		  {
		   database.getBackupManager().releaseBackupSyncLatch();
		  }
		}
	  }
	}

	/**
	 * Accepts the same type, or any type when expected is 2; expected 5 also accepts 6, the types
	 * that pageFactoryForType maps to btreePageFactory and btreeRootPageFactory.
	 */
	private boolean isPageTypeCompatible(int current_type, int expected_type)
	{
		 boolean ok = false;

		 if (current_type == expected_type || expected_type == 2)
		 {
			ok = true;
		 }
		 else if (expected_type == 2 && 
				  current_type != 1)
		 {
			ok = true;
		 }
		 else if (expected_type == 5 && 
				  current_type == 6)
		 {
			ok = true;
		 }

		 return ok;
	}

 /**
  * Builds the page and records its factory but does not cache it; a null factory throws 50005.
  */
 private final cacheCorePage createPage(int pageId, cacheIPageFactory factory)
    throws dbexcpException
 {
  cacheCorePage    cacheCorePage           =  null;

  if (factory == null)
  {
   throw new dbexcpException(50005);
  }

  cacheCorePage =   factory.makePage(pageId);

  cacheCorePage.setPageFactory(factory);

  return cacheCorePage;
 }
 
 /**
  * Returns the first number strictly above minimum that passes isProbablePrime(5); for 1000, the
  * values 1001, 1003, 1005 and 1007 fail and 1009 is returned.
  */
 private static final int nextPrimeAbove(int minimum)
 {
  while (new BigInteger((new Integer(++minimum)).toString()).isProbablePrime(5) == false)
  {
  }

  return minimum;
 }

 private static walManager getWalManagerFor(int dbid)
 {
  return databaseManager.getDatabaseManager().getDatabase(dbid).getWalManager();
 }

	/**
	 * Writes to pageStatWriter, which startCacheWriter opens only when pageStatLogging is set: a
	 * timestamped count, then one stat line for each removed page of internal type 10 or 11, the
	 * types mapped to the table row header and row extent factories.
	 */
	private static void dumpRemovedPages(collxnVector removedElements)
	{
		try
		{
			StringBuffer statmsg = new StringBuffer();
			statmsg.append(new Date(System.currentTimeMillis()));
			statmsg.append("  Cache Max Size ");
			statmsg.append(cacheMaxSize);
			statmsg.append(" Number of Buffers removed from cache ");
			statmsg.append(removedElements.size());
			pageStatWriter.println(statmsg.toString());

			collxnIEnumerator elem = removedElements.elements();

			while (elem.hasMoreElements())
			{
				cacheCorePage cacheCorePage = (cacheCorePage)elem.nextElement();
				int pageType = cacheCorePage.getInternalPageType();
				if (pageType == 10
					|| pageType == 11)
				{
					tablePageStatInfo pageStatInfo = new tablePageStatInfo(
						cacheCorePage);
					pageStatWriter.println(pageStatInfo.toString());
				}
			}
		}
		catch (dbexcpException exe)
		{
		}
	}

 /**
  * Runs just before fetchPage throws 50000. Under the pageTable lock, prints cache totals and one
  * line per cached page giving dbid.pageId, type, refcount, flushable, dirty and transaction id.
  */
 private void dumpCacheState()
  throws dbexcpException
 {
  cacheCorePage cacheCorePage;
  synchronized (pageTable)
  {
   sessionManager.printErrorInfo(" cache Max size " + 
    cacheMaxSize + " current cache size: " +   getCacheSize() + " dirty pages: " +   dirtyTable.size() +
    " cache Writer: " + writer.getApproxHaveWork());

   collxnIEnumerator pageTableElements = pageTable.elements();

   while (pageTableElements.hasMoreElements())
   {
    cacheCorePage = (cacheCorePage)pageTableElements.nextElement();
    if (cacheCorePage == null)
     {
      sessionManager.printErrorInfo("End");
      break;
     }

    sessionManager.printErrorInfo("pageId  " + cacheCorePage.getDbid() + "." + cacheCorePage.getPageId() + " type " +
     cacheCorePage.getPageType() + " refcount " + cacheCorePage.getRefCount() + " flushable " + cacheCorePage.flushable() +
     " dirty " + cacheCorePage.isMarkedDirty() + " transaction id " + cacheCorePage.getTxnId());
   }
  }
 }

	private static String ioErrorPrefix(String mthd)
	{
		return mthd + "   IOEXCEPTION: ";
	}

 /**
  * Reads pageId into the placeholder and returns either it or a replacement page. fetchPageOnce
  * calls it while holding the placeholder's monitor but not the pageTable lock, so the nested
  * fetches below can use the cache.
  */
 private cacheCorePage readPageOrInit(int pageId, cacheCorePage cacheCorePage, cacheIPageFactory factory)
  throws dbexcpException
 {
  cacheCorePage cacheTempPage = cacheCorePage;
  try
  {
    try
    {
	 getDatabaseFile(pageId).readPage(cacheTempPage);
	
	 // A differing, non-zero on-disk type is accepted only when compatible, and is not checked
	 // when the factory type is 15, the type mapped to dpagePageZeroFactory.
	 if (cacheTempPage.getInternalPageType() != factory.getPageType()
		&& cacheTempPage.getInternalPageType() != 0
		&& factory.getPageType() != 15)
	 {
      // Page types that are not compatible are a coding error.
      if (isPageTypeCompatible(cacheTempPage.getInternalPageType(), factory.getPageType()) == false)
      {
       String msgBuffer[] = new String[1];

       msgBuffer[0] = "Page factory not matching page type ";

       dbexcpException excp = new dbexcpException(25033, msgBuffer);

       sessionManager.printErrorInfo(msgBuffer[0]
        + "page internal type: " +
        cacheTempPage.getInternalPageType() +
        " factory type: " + factory.getPageType(), excp);

        cacheTempPage.release();

       throw excp;
      }

      // Re-read the page with the factory of the type found on disk.
      cacheIPageFactory useFactory = pageFactoryForType(cacheTempPage
       .getInternalPageType());

      // A compatible mismatch is read again into a page built by the factory for the type found on
      // disk.
      if (useFactory != null)
      {
       cacheTempPage = createPage(pageId, useFactory);
       getDatabaseFile(pageId).readPage(cacheTempPage);
      }
      else
      {
       // No factory for that type: start a new page with the caller's factory.
       cacheTempPage = createPage(pageId, factory);
       cacheTempPage.synchronizeDataBlock(2);
      }
     }
    }
    catch (EOFException ex)
    {
     /* The page lies beyond the end of the file.  If the file is empty,
      * initialize its page zero and free list header page first.
      */
	 try
	 {
	  // A read past the end of an empty file first sets up the group's page zero and page 2; if
	  // the requested page is one of these, it is returned directly and the other is released.
	  long length = getDatabaseFile(pageId).length();
	  if (length == 0)
	  {
	   dpagePageZero pageZero = null;
	
		   // When the low 16 bits of pageId are zero, the placeholder itself is that page zero and
		   // must have been built as a dpagePageZero; otherwise page zero is fetched through
		   // getPageZero as new.
		   if ((pageId & 0xFFFF) == 0)
		   {
			pageZero = (dpagePageZero)cacheTempPage;
		   }
		   else
		   {
			// Otherwise use the page zero of the page's group
			pageZero = (dpagePageZero)getPageZero(new fileIdMap(
			 pageId).constructPSGroupPageIdFor(0), new dpagePageZeroFactory(), true);
		   }
		
		   pageZero.putDbVersion(getDbVersion());

		   pageZero.putFilePageSize((pageZero.getPageSize()/1024));

		   // Force write the PageZero
		   this.forceWrite(pageZero);
		   
		   dpageDataPage freeListPage = null;
		
		   // Page 2 of the group is the free list header page
		   if ((pageId & 0xFFFF) == 2)
		   {	   
			if (factory instanceof spmgrFreeListHeaderPageFactory)
			{
			 freeListPage = (dpageDataPage)cacheTempPage;
			}
			else
			{
			 freeListPage = (dpageDataPage)createPage(pageId,
			  new spmgrFreeListHeaderPageFactory());
			}

			// Initialize the free list page
			freeListPage.synchronizeDataBlock(2);
		   }
		   else
		   {
			// Fetched as a new page through the cache and pinned; it is released below.
			freeListPage = (dpageDataPage)getNewPage(
			 new fileIdMap(
			 pageId).constructPSGroupPageIdFor(2), 
			new spmgrFreeListHeaderPageFactory());
		   }

		   // write the freelist page to disk.
		   forceWrite(freeListPage);

		   // Return the requested page if it is one of the two just written.
		   if (pageId == pageZero.getPageId())
		   {
			freeListPage.releasePage();
	
			return pageZero;
		   }
		   if (pageId == freeListPage.getPageId())
		   {
			pageZero.releasePage();	
			
			return freeListPage;
		   }

		   // Release the pages.
		   pageZero.releasePage();	
		   freeListPage.releasePage();
	   } // if length

	}
	 catch(IOException e)
	 {
		// I/O errors during this setup are only logged, and the requested page is still started
		// empty below.
		String errMsg = ioErrorPrefix("cacheManager: pageLocal: get new database file ");
		sessionManager.getSessionManager();

		sessionManager.printErrorInfo(
					   errMsg + e.getMessage());
	 }

		// Start the page as new, except for page type 2.
		if (cacheTempPage.getPageType() != 2)
		{
        // A page past the end of the file is started empty unless its type is 2; pages returned
        // above skip this.
        cacheTempPage.synchronizeDataBlock(2);
		}
   }
   }
   catch (IOException ioe)
   {
    // Other I/O errors set a fatal error on the current database and throw 50001.
    String errMsg = ioErrorPrefix("cacheManager: pageLocal: create page "
      + pageId + " ");

    dbexcpException fixedExcp = new dbexcpException(50001,
      "cacheManager: " + ioe.getMessage());

    // Setting the intrinsic Fatal Error
    sessionManager.getCurrentDatabase().condSetFatalError(fixedExcp);

    sessionManager.getSessionManager();

    sessionManager.printDebugInfo(
	   errMsg + ioe.getMessage());

    throw fixedExcp;
   }

   // A page whose stored id is 0 is given the requested id, unless fileIdMap reports the requested
   // id as its own page zero.
   if (cacheTempPage.getPageId() == 0 &&
    fileIdMap.getPageZeroId(pageId) != pageId)
   {
    // A page zero read for another page: give it the requested id.
    cacheTempPage.setPageId(pageId);
   }

   // Any other id mismatch is logged, and both the returned page and the placeholder get the
   // requested id, so the keys used when they are cached or uncached match the request.
   if (cacheTempPage.getPageId() != pageId)
   {
    sessionManager.getSessionManager();

    sessionManager.printErrorInfo("INTERNAL ERROR: " +
						"Page number of page read from the database file (" +
						cacheTempPage.getPageId() + ") does not match the page number requested (" +
						pageId + ")." );

    cacheTempPage.setPageId(pageId);
    cacheCorePage.setPageId(pageId);
   }
  

  return cacheTempPage;
 }
 /**
  * Read by the warning thread started in checkRestrictedVersionSize.
  */
 static toolsWarning getWarning()
 {
	 return warning;
 }
}
