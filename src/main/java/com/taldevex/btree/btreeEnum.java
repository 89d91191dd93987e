package com.taldevex.btree;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.lock.lockKey;
import com.taldevex.lock.lockManager;
import com.taldevex.session.sessionManager;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableRow;
import com.taldevex.table.tableRowPointer;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walLSN;

/**
 * Class for enumerating the keys in a B-tree
 *
 */
public class btreeEnum implements collxnIEnumerator {
  //
  //Instance attributes
  //
  private boolean exhausted = false;

  private btreePage currentPage = null;

  /**
   * Index of the next key to read on currentPage. readNextKey increments it after each read, and
   * adjustForSplit shifts it when keys are inserted or deleted before it.
   */
  private int keyPosition = -1;

  /**
   * Receives the table id from btreeIndex. Row locking happens only when it is greater than zero,
   * and it is the table part of every row lock key.
   */
  private int lockDepth = 0;

  private int controlPageId = 0;

  private int rootPageId = 0;

  /**
   * Set by nextElement. With singleResult, the following hasMoreElements ends the enumeration
   * instead of reading on.
   */
  private boolean nextCalled = false;

  private boolean pageLatched = false;

  private byte lockMode;

  /**
   * Transaction id of the row lock currently held, or -1 when none is held. releaseRowLock returns
   * at once on -1.
   */
  private int lockTxnId = -1;

  //bufferRange for the key to be used when requesting the lock
  private bufferRange lastLockBuffer;

  //lock buffer of the last released row lock
  private bufferRange savedLockBuffer = null;

  //keeps track of the row lock key we get so we can unlock the right key
  private lockKey currentLockKey = null;

  //this will tell us if the read is for an update or delete (ie. uc).
  private boolean rowDelUpdFlag = false;

  //determines if we should wait for row locks
  private boolean waitForLocks = true;

  //keep track of the tableRow so we can give the row the lockKey information
  private tableRow currentRow = null;

  //keep track of session isolation levels
  private boolean serializable = false;

  private boolean dirtyRead = false;

  //current key to return
  btreeKey currentKey;

  //number of key columns used when generating lock keys
  short keyColumnCount = 1;

  //if true, lock by key buffer, otherwise lock by row pointer
  boolean lockByKey = false;

  //if true, the boundary check is done even for a single result
  boolean includeBoundary = false;

  //if true just return one record.
  boolean singleResult = false;

  //if true stop enumeration if the initial position is not at the boundary
  boolean stopAtBoundary = false;

  //if true, include equal keys.
  private boolean keyInclusive = false;

  //if true search in descending order.
  private boolean descending = false;
  
  //true if at least one char field
  private boolean hasCharFields = true;

  //true if at least one desc field
  private boolean hasDescFields = true;
  
  //current transaction.
  private transxnBase currentTxn = null;
  
  // the table access object, used to obtain the table lock.
  private tableAccess tableAccess = null;
  
  // cache the table lock mode to avoid constantly re-getting the mode
  private byte cachedTableLockMode;
  
  // a table lock was held that encompasses the row locks that would have been held.
  private boolean higherLockHeld = false;
  
  //the lock mode of the lock held that encompasses row locks
  private byte heldLockMode = -1; 

  //indicates first call to enumeration
  private boolean firstCall = true;

  //indicates we've encountered an end boundary
  private boolean pastEnd = false;

  //indicates this is an end boundary
  private boolean checkBoundary = false;

  //search key 
  private btreeKey searchKey = null;

  //
  //Constructors
  //

  public btreeEnum(int pattView, int initialPage, btreeKey key,
            int lockTable, tableAccess tableLock,
            boolean lockKey, short unique, boolean bdry, boolean single,
            boolean stopOnBdry, boolean equal, boolean desc,
            boolean charFields, boolean descFields)
      throws dbexcpException {
    // Only state is recorded here; no page is touched until the first hasMoreElements call
    // positions the enumeration.
    currentTxn = fetchTransaction();

    lockDepth = lockTable;
    tableAccess = tableLock;

    // if table access is not null, we will want to get the row
    // that way, we can set the row delete update flag and
    // wait for lock flags.
    if (tableAccess != null) {
      currentRow = tableAccess.getRow();

      // set the row delete update flag to determine what level of locking to attempt
      rowDelUpdFlag = currentRow.getRowDelUpdFlag();

      // set the wait flag to determine if we should wait for lock flags.
      waitForLocks = currentRow.getWaitFlag();
    }

    // now we know if READ or UPDATE lock mode
    if (rowDelUpdFlag) {
      // Mode 4 is requested when the row is read for update or delete, mode 3 otherwise.
      // releaseRowLock may later downgrade 4 to 3.
      lockMode = (byte) 4;
    } else {
      lockMode = (byte) 3;
    }

    // retrieve the serializable boolean flag
    serializable = false;
    if (currentTxn != null) {
      serializable = currentTxn.isSerializable();
      dirtyRead = currentTxn.isDirtyRead();

      // get the table lock mode for this session
      if (tableAccess != null && lockDepth > 0) {
        // Dirty reads take no row locks, so the table lock check is skipped and higherLockHeld
        // stays false.
        if (!dirtyRead) {
          // get the table lock mode
          cachedTableLockMode = tableAccess.getTableLockMode();

          // see if we are to hold the lock
          higherLockHeld =
              lockManager.getLockManager().checkHoldingHigherTableLock(lockMode,
                                                                       cachedTableLockMode);
        }
      }
    } else {
      // Without a transaction the scan behaves as a dirty read and never requests row locks.
      dirtyRead = true;
    }

    lockByKey = lockKey;
    keyColumnCount = unique;
    includeBoundary = bdry;
    singleResult = single;
    stopAtBoundary = stopOnBdry;
    keyInclusive = equal;
    descending = desc;
    hasCharFields = charFields;
    hasDescFields = descFields;

    rootPageId = initialPage;
    controlPageId = pattView;
    searchKey = key;
  }

  //
  // Accessor methods
  //

  public void reset(btreeKey key) throws dbexcpException {
    // Re-reads the transaction and locking flags and clears the position state, so the next
    // hasMoreElements descends from the root again with the new key.
    currentTxn = fetchTransaction();

    // reget the information as it may have changed
    if (tableAccess != null) {
      // set the row delete update flag to determine what level of locking to attempt
      rowDelUpdFlag = currentRow.getRowDelUpdFlag();

      // set the wait flag to determine if we should wait for lock flags.
      waitForLocks = currentRow.getWaitFlag();
    }

    // now we know if READ or UPDATE lock mode
    if (rowDelUpdFlag) {
      lockMode = (byte) 4;
    } else {
      lockMode = (byte) 3;
    }

    // Cleared first so a value computed for an earlier transaction is not kept when the check
    // below is skipped.
    higherLockHeld = false;

    // retrieve the serializable boolean flag
    serializable = false;
    if (currentTxn != null) {
      serializable = currentTxn.isSerializable();
      dirtyRead = currentTxn.isDirtyRead();

      // get the table lock mode for this session
      if (tableAccess != null && lockDepth > 0) {
        if (!dirtyRead) {
          // get the table lock mode
          cachedTableLockMode = tableAccess.getTableLockMode();

          // see if we are to hold the lock
          higherLockHeld =
              lockManager.getLockManager().checkHoldingHigherTableLock(lockMode,
                                                                       cachedTableLockMode);
        }
      }
    } else {
      dirtyRead = true;
    }

    exhausted = false;
    nextCalled = false;
    pageLatched = false;
    firstCall = true;

    pastEnd = false;
    checkBoundary = false;

    lockTxnId = -1;
    currentLockKey = null;

    currentPage = null;

    searchKey = key;
  }

  public boolean hasMoreElements() throws dbexcpException {
    if (exhausted) {
      return false;
    }

    sessionManager.getCurrentSession().validateStatement();

    currentTxn = fetchTransaction();

    // recheck the higher table lock if the table lock mode changed
    if (tableAccess != null && lockDepth > 0) {
      // The left operand is the old cached mode, read before the assignment stores the fresh one.
      // The higher-lock check therefore reruns only when the table lock mode changed since the
      // last call.
      if (!dirtyRead &&
          cachedTableLockMode !=
          (cachedTableLockMode = tableAccess.getTableLockMode())) {

        // see if we are to hold the lock
        higherLockHeld =
            lockManager.getLockManager().checkHoldingHigherTableLock(lockMode,
                                                                     cachedTableLockMode);
      }
    }

    //since we don't prefetch, if singleResult has been fulfilled
    //mark enum as exhausted
    if (nextCalled && singleResult) {
      // No key is prefetched, so once the single result has been handed out the enumeration ends
      // here without reading another key.
      exhausted = true;
      releaseResources();
      return false;
    } else {
      nextCalled = false;
    }

    if (firstCall) {
      try {
        // The first call descends from the root and reads the first key into currentKey.
        positionAt(searchKey);
      } catch (dbexcpException dbe) {
        releaseResources();
        throw dbe;
      }      

      if (stopAtBoundary) {
        // With stopAtBoundary, the scan ends at once unless positioning found a key at the
        // boundary.
        exhausted = !pastEnd;        
      }
      
      firstCall = false;
    } else {

      //latch the page so it doesn't move
      if (!pageLatched) {
        // adjustForSplit can replace currentPage while this thread waits for the latch, so the
        // latch is retried until the latched page is still the current one.
        cacheCorePage lastPage = currentPage;
        while (true) {
          currentPage.getLatch((byte) 1);
          //keep looping until we know the currentPage does not change
          if (currentPage == lastPage) {
            break;
          } else {
            lastPage.releaseLatch();
            lastPage = currentPage;
          }
        }
        pageLatched = true;
      }

      //release lock on previous row
      releaseRowLock();
      //try to read next key
      try {
        // The restart exceptions in readNextKey are thrown only while firstCall is true, which it
        // no longer is on this path.
        currentKey = readNextKey();
      } catch (btreeException bte) {
        //Nothing to do  
      }
    }

    if (exhausted) {
      // Pages, latches and the row lock are released as soon as the end is reached.
      releaseResources();
    }

    return !exhausted;
  }

  /**
   * Return the next element.
   *
   * @exception com.taldevex.dbexcp.dbexcpException on error
   * @return Object
   */
  public Object nextElement() throws dbexcpException {
    // Returns the key read by the preceding hasMoreElements; two calls with no hasMoreElements
    // between them return the same key.
    nextCalled = true;
    return currentKey;
  }

  /**
   * The row lock goes first. The enumeration is detached from the page before the page is
   * released, and the latch is dropped before the page.
   */
  public void releaseResources() throws dbexcpException {
    savedLockBuffer = null;
    searchKey = null;

    releaseRowLock();

    if (currentPage != null) {
      currentPage.removeEnumeration(this);

      //be sure we have no latches
      if (pageLatched) {
        pageLatched = false;
        currentPage.releaseLatch();
      }

      // release the page
      currentPage.releasePage();
      currentPage = null;
    }

    // if we are holding the lock, go ahead and release the lock
    if (heldLockMode != -1) {
      lockManager.getLockManager().releaseLock(currentTxn,
                                               new lockKey(controlPageId *
          -1), heldLockMode);

      heldLockMode = -1;
    }
  }

  //check if we should be doing the localization
  public boolean getHasCharFields() {
    return hasCharFields;
  }

  public boolean getHasDescFields() {
    return hasDescFields;
  }
  
  transxnBase getTxn() throws dbexcpException {
    return currentTxn;
  }

  /**
   * Called for changes on currentPage: a non-null key means an insert at oldKeyPosition, null
   * means a delete. keyPosition is kept on the same next key, and a split moves the scan to the
   * page named by m_SplitedNewPageId.
   */
  void adjustForSplit(int oldKeyPosition, btreeKey key, boolean leafPage) throws
      dbexcpException {
    // if current page is null (ie. atEnd), do nothing
    if (currentPage == null) {
      return;
    }

    boolean splitOccured = false;
    boolean toEndOfPage = false;
    if (key != null) {
      //an insert occured. need to adjust the
      //key position up 1 if invalid.
      //if split point not -1, than a split occured.
      if (currentPage.m_PageSplitPoint != -1) {
        // After a split, only a leaf insert at position 0 while the scan is also at 0 moves the
        // scan. It does not move when the inserted key is the one whose row lock was just
        // released.
        if (keyPosition == 0 && oldKeyPosition == 0 && leafPage) {
          //check if the key that was inserted is not the key we were just on
          boolean sameKey = false;
          if (savedLockBuffer != null) {
            if (savedLockBuffer.equals(key.generateLockKeyBuffer(
                keyColumnCount)) == true) {
              sameKey = true;
            }
          }

          if (!sameKey) {
            splitOccured = true;
          }
        }
      } else {
        //the key position inserted had no effect unless before current
        if (oldKeyPosition < keyPosition) {
          // An insert before the scan position shifts the next key up by one; for example,
          // keyPosition 3 with an insert at 1 becomes 4.
          keyPosition++;
        } else if (oldKeyPosition == keyPosition) {
          // An insert at the scan position pushes the next key along on non-leaf pages. On a leaf
          // it does so only when the inserted key has the lock buffer of the last released row
          // lock, so that key is not returned twice.
          boolean movedKey = !leafPage;

          if (leafPage && savedLockBuffer != null) {
            if (savedLockBuffer.equals(key.generateLockKeyBuffer(
                keyColumnCount)) == true) {
              movedKey = true;
            }
          }

          if (movedKey) {
            keyPosition++;
          }
        }
      }
      //end of insert case
    } else {
      //a delete occured
      //need to adjust the keyposition

      //If the page split point is -1, current key position should be the same
      //as oldKeyPosition.
      //If split point not -1, the key position previous to the old key position
      //should be the current key position. If the current key position is
      //pointing to the split point, move to the new page.

      if (keyPosition > oldKeyPosition) {
        //we deleted a key before current position
        keyPosition--;

        //if we were at the end of the page, move to the end of the new page
        if (currentPage.m_PageSplitPoint != -1) {
          // A delete before the scan position has already moved it down by one; for example, 5
          // becomes 4 after a delete at 2. If the split point is the end of the page and the scan
          // sits there, the scan moves to the end of the new page.
          if (currentPage.m_PageSplitPoint ==
              currentPage.getNumberOfKeys() &&
              keyPosition == currentPage.getNumberOfKeys()
              ) {
            toEndOfPage = true;
            splitOccured = true;
          }
        }
      } else {
        //deleting at or after the current key position
        if (currentPage.m_PageSplitPoint != -1) {
          //had a split
          if (keyPosition == currentPage.m_PageSplitPoint) {
            // A delete at or after the scan position moves the scan only when it sits exactly on
            // the split point.
            splitOccured = true;
          }
        }
      }

      //if currentPage number of keys is zero and split point is -1, need a move
      //to the next page.
      if (currentPage.getNumberOfKeys() == 0 &&
          currentPage.m_PageSplitPoint == -1) {
        // With zero keys the position is at or past the end, so advanceToNextPage moves on to a
        // non-empty page.
        try {
          advanceToNextPage();
        } catch (btreeException bte) {
          //Nothing to do
        }
      }
    }

    //jump to the new page, if any
    if (splitOccured) {
      //remove old page, fetch new page.
      currentPage.removeEnumeration(this);
      currentPage.releasePage();
      // The new page id is read from the old page object before currentPage is reassigned.
      currentPage = (btreePage) cacheManager.getCacheManager().getPage(
          currentPage.m_SplitedNewPageId, btreeStatic.m_PageFactory);
      currentPage.setHasCharFields(hasCharFields);
      currentPage.setHasDescFields(hasDescFields);
      
      if (toEndOfPage) {
        // At the end of the new page the next read moves past it; otherwise the scan sits on its
        // last key.
        keyPosition = currentPage.getNumberOfKeys();
      } else {
        keyPosition = currentPage.getNumberOfKeys() - 1;
      }

      currentPage.addEnumeration(this);
    }
  }

  //
  //Private methods
  //

  private btreeKey advanceToNextPage() throws
      dbexcpException, btreeException {
    // Moves to the next leaf while keyPosition is past the last key, passing over empty pages.
    // Returns the first key of the next page only when it was read and locked on the way;
    // otherwise returns null.
    btreeKey returnKey = null;

    //loop until we find a page with key at keyPosition or no more leaf pages
    while (keyPosition >= currentPage.getNumberOfKeys()) {
      if (currentPage.getEndPageFlag()) {
        //if locking, lock the end of the table.
        if (!higherLockHeld) {
          if (lockDepth > 0) {
            if (!dirtyRead && pageLatched) {
              // At the end page, row pointer (0, 0) is used as the lock key in place of a key.
              bufferRange lockKeyBuffer = new tableRowPointer(0, 0).getBuffer();

              if (lockTxnId != -1 && (lockKeyBuffer.equals(lastLockBuffer))) {
                  //we previously got the same lock

                  if (serializable == false) {
                    // The same end lock is already held; it is kept only under serializable
                    // isolation.
                    releaseCurrentLock();
                  }

                } else {
                  if (lockTxnId != -1) {
                    releaseCurrentLock();
                  }
                  lastLockBuffer = lockKeyBuffer;

                  //get the lsn so we can verify
                  walLSN currentPageLSN = currentPage.getLSN();

                  // Locking may drop the latch, and an LSN change means the page changed
                  // meanwhile. During positioning, the btreeException makes positionAt restart
                  // from the root; later calls re-run the loop check.
                  if (revalidateLatch((btreePage) null)) {
                    if (currentPageLSN.compareTo(currentPage.getLSN()) != 0) {
                      //page has changed while unlatched. restart.
                      if (firstCall) {
                        //remove enumeration and throw error
                        currentPage.removeEnumeration(this);
                        pageLatched = false;
                        currentPage.releaseLatch();
                        throw new btreeException();
                      } else {
                        continue; //go to top of while(keyPosition >= numKeys)
                      }
                    }
                  }
                }
            }
          }
        }

        if (pageLatched) {
          // exhausted is set only for latched callers; an unlatched call, as from adjustForSplit,
          // leaves the scan open.
          exhausted = true;
        }
        return null;
      }

      btreePage nextPage = (btreePage) currentPage.getNextPage(btreeStatic.
          m_PageFactory);
      nextPage.setHasCharFields(hasCharFields);
      nextPage.setHasDescFields(hasDescFields);

      if (pageLatched) {
        //get the next page latch
        nextPage.getLatch((byte) 1);

        if (!higherLockHeld) {
          if (lockDepth > 0) {
            if (!dirtyRead) {
              //get a bufferRange for the key on the next page
              bufferRange lockKeyBuffer = null;
              // The first key of the next page is locked here and returned, so readNextKey does
              // not lock it again. An empty next page locks row pointer (0, 0) instead.
              if (nextPage.getNumberOfKeys() > 0) {
                returnKey = nextPage.getKey(0);
                lockKeyBuffer =
                    returnKey.generateLockKeyBuffer(keyColumnCount);
              } else {
                //just get the last row
                lockKeyBuffer = new tableRowPointer(0, 0).getBuffer();
              }

            
              // No new lock is requested when the held lock already has the same buffer.
              if (lockTxnId == -1 || lockKeyBuffer.equals(lastLockBuffer) == false) {
                if (lockTxnId != -1) {
                  releaseCurrentLock();
                }
                lastLockBuffer = lockKeyBuffer;

                //remember the lsns of current and next page
                walLSN currentPageLSN = currentPage.getLSN();
                walLSN nextPageLSN = nextPage.getLSN();

                try {
                  //do the lock, and check if anything changed
                  if (revalidateLatch(nextPage)) {
                    //the next page latch was released while waiting for the lock
                    nextPage.getLatch((byte) 1);

                    //check if anything changed
                    if (currentPageLSN.compareTo(currentPage.getLSN()) != 0 ||
                        nextPageLSN.compareTo(nextPage.getLSN()) != 0) {
                      //something changed since we did not have the latch
                      returnKey = null;

                      // The next page is dropped, and the loop is re-evaluated on the current
                      // page.
                      nextPage.releaseLatchAndPage();
                      nextPage = null;
                      if (firstCall) {
                        //remove enumeration and throw error
                        currentPage.removeEnumeration(this);
                        pageLatched = false;
                        currentPage.releaseLatch();
                        throw new btreeException();
                      } else {
                        continue; //go to top of while(keyPosition >= numKeys)
                      }
                    }
                  }
                } catch (dbexcpException dbe) {
                  nextPage.releasePage();
                  throw dbe;
                }
              }
            }
          }
        }
        
        // The current page is released only after the next page is latched and, if needed, locked.
        currentPage.removeEnumeration(this);
        currentPage.releaseLatchAndPage();
      } else {
        currentPage.removeEnumeration(this);
        currentPage.releasePage();
      }
      currentPage = nextPage;
      currentPage.addEnumeration(this);
      // A new page starts at its first key; if it is empty, the loop moves on again.
      keyPosition = 0;
    }
    return returnKey;
  }

  //This method returns the next key of this enumeration, locking it if
  //needed. Empty pages are skipped. The page latch is released on return.
  private btreeKey readNextKey() throws dbexcpException, btreeException {
    // Latches currentPage if it is not yet latched. The finally block drops the latch on every
    // exception path.
    btreeKey returnKey = null;

    //must latch this while using currentPage
    if (pageLatched == false) {
      currentPage.getLatch((byte) 1);
      pageLatched = true;
    }

    try {
      while (true) {
        //if at the end of page or  if the page is empty, skip to next page
        returnKey = advanceToNextPage();
        //a key read while moving to the next page has already been locked
        boolean skipped = returnKey != null;

        //return out of the loop if we have no more pages.
        if (exhausted) {

          //the caller will call releaseResources
          break;
        }

        //verify the page is indeed a leaf page
        if (currentPage.getLeafPageFlag() == false) {
          // The enumeration must sit on a leaf page; anything else raises error 25033.
          String errMessage;
          if (currentPage.getRootPageFlag()) {
            errMessage = "BtreeEnum: Attempted to get the next key from the root page";
          } else {
            errMessage = "BtreeEnum: Attempted to get the next key from a non-leaf page";
          }

          dbexcpException de = new dbexcpException(25033, errMessage);
          sessionManager.getSessionManager().printErrorInfo(errMessage, de);
          throw(de);
        }

        // A key returned by advanceToNextPage was already locked there and is not locked again
        // below.
        if (skipped == false) {
          returnKey = currentPage.getKey(keyPosition);
        }

        // compareTo returning -(size + 1) means the read key begins with the search key; a
        // two-column search key gives -3. Either that or equality sets pastEnd.
        if (checkBoundary) {
          //mark keys that equal the search key as being at the boundary
          int order = searchKey.compareTo(returnKey, currentPage.isNotNewMedia());

          //order can equal negative value of vector size + 1 for a partial match
          if (order == -(searchKey.size() + 1) || order == 0) {
            pastEnd = true;
          }
        }

        //do the lock
        if (skipped == false && higherLockHeld == false) {
          if (lockDepth > 0) {
            if (!dirtyRead) {
              //get a bufferRange for the key on this page
              bufferRange lockKeyBuffer =
                  returnKey.generateLockKeyBuffer(keyColumnCount);

              //if we are not locking (lockTxnId == -1), lock the current key
              //if we have a different lock key, lock the buffer and keep going
              if (lockTxnId == -1) {
                // No row lock is held yet, so the new key is locked.
                lastLockBuffer = lockKeyBuffer;
                //remember the lsn of the current page
                walLSN currentPageLSN = currentPage.getLSN();

                //do the lock, and check if anything changed
                if (revalidateLatch((btreePage) null)) {
                  //check if anything changed
                  if (currentPageLSN.compareTo(currentPage.getLSN()) != 0) {
                    //page has changed while unlatched. restart.
                    if (firstCall) {
                      //remove enumeration and throw error
                      currentPage.removeEnumeration(this);
                      pageLatched = false;
                      currentPage.releaseLatch();
                      throw new btreeException();
                    } else {
                      continue; //go to top of while loop
                    }
                  }
                }
              } else {
                //if same lock key, keep going.
                if (lockKeyBuffer.equals(lastLockBuffer)) {
                  // The held lock already has this key's buffer, so it is kept and the loop ends
                  // here.
                  break;
                } else {
                  //we have a new key, so release previous and reaquire with new
                  releaseCurrentLock();
                  lastLockBuffer = lockKeyBuffer;

                  //remember the lsn of the current page
                  walLSN currentPageLSN = currentPage.getLSN();

                  //do the lock, and check if anything changed
                  if (revalidateLatch((btreePage) null)) {
                    //check if anything changed
                    if (currentPageLSN.compareTo(currentPage.getLSN()) != 0) {
                      //page has changed while unlatched. restart.
                      if (firstCall) {
                        //remove enumeration and throw error
                        currentPage.removeEnumeration(this);
                        pageLatched = false;
                        currentPage.releaseLatch();
                        throw new btreeException();
                      } else {
                        continue; //go to top of while loop
                      }
                    }
                  }
                }
              }
            }
          }
        }
        break;
      }

      //done reading key, increment for next read.
      keyPosition++;
      // keyPosition now points past the key just read. savedLockBuffer is cleared once a new key
      // has been read.
      savedLockBuffer = null;

      //dump the latch after we are done reading
      pageLatched = false;
      currentPage.releaseLatch();
      return returnKey;
    } finally {
      // Reached with the latch held only when an exception left the loop.
      if (pageLatched) {
        pageLatched = false;
        currentPage.releaseLatch();
      }
    }
  }

  //Use this method when the latch needs to be revalidated when getting
  //the lock, since the page could have changed while unlatched.
  //Returns true if the latch had to be released to wait for the lock.
  private boolean revalidateLatch(btreePage nextPage) throws dbexcpException {
    // Requests the row lock for lastLockBuffer without waiting. On a return of 5, all latches are
    // dropped before blocking on the lock, and currentPage is then latched again. True tells the
    // caller to compare LSNs.
    boolean newBufferNeeded = false;

    //get the lock, and see if we have to wait for it
    int lockRC = acquireRowLock(false);
    if (lockRC == 5) {
      // Callers that do not wait get error 84000, and the next page latch is released first.
      if (!waitForLocks) {
        if (nextPage != null) {
          nextPage.releaseLatch();
        }

        throw new dbexcpException(84000);
      }
      
      // The next page stays pinned but unlatched; callers latch it again.
      if (nextPage != null) {
        nextPage.releaseLatch();
      }
      pageLatched = false;
      currentPage.releaseLatch();

      //wait for the lock
      acquireRowLock(true);

      //need to make sure currentPage == lastPage
      cacheCorePage lastPage = currentPage;
      // As in hasMoreElements, currentPage may be replaced while unlatched, so the latch is
      // retried until it holds on the current page.
      while (true) {
        currentPage.getLatch((byte) 1);
        //keep looping until we know the currentPage does not change
        if (currentPage == lastPage) {
          break;
        } else {
          lastPage.releaseLatch();
          lastPage = currentPage;
        }
      }

      pageLatched = true;
      newBufferNeeded = true;
    }

    return newBufferNeeded;
  }

  //This method positions the enumeration to the leaf page
  //that will contain the specified key, or the first key
  //if the initial key is null, and reads the first key.
  private void positionAt(btreeKey initialKey) throws
      dbexcpException {
    // Descends from the root to the leaf for initialKey, coupling latches, and reads the first
    // key. A btreeException retries the descent from the root; any other error releases the pages
    // and propagates.
    btreePage nextPage = null;
    int markCurrentPage = rootPageId;

    //start at the root
    nextPage = btreeStatic.getRootPage(markCurrentPage);

    while (true) {

      try {
        //latch the next page and release the parent page
        nextPage.latchThisAndReleaseParent(currentPage, false);

        if (currentPage != null) {
          currentPage.releasePage();
        }

        currentPage = nextPage;
        nextPage = null;

        currentPage.setHasCharFields(hasCharFields);
        currentPage.setHasDescFields(hasDescFields);

        pageLatched = true;

        //if the initial key is null, position at the first key in the page.
        //or if descending search, position at the last key in the page.
        if (initialKey == null) {
          if (descending) {
            //could be an empty end page in which the last key is on another page
            if (currentPage.getNumberOfKeys() == 0) {
              // In a descending scan, an empty end page starts from the last key of the previous
              // page. With no previous page, the table is empty.
              nextPage = currentPage.getPreviousPageToEndPage();

              //if there isn't a previous page, the table is empty.
              if (nextPage != null) {
                currentPage = nextPage;
                nextPage = null;

                keyPosition = currentPage.getNumberOfKeys() - 1;
              } else {
                keyPosition = 0;
              }
            } else {
              keyPosition = currentPage.getNumberOfKeys() - 1;
            }
          } else {
            keyPosition = 0;
          }
        } else {
          if (stopAtBoundary && currentPage.getLeafPageFlag()) {
            dtBoolean pastEndFlag = new dtBoolean();
            pastEndFlag.setBooleanValue(false);

            keyPosition =
                currentPage.getKeyPosition(initialKey, keyInclusive,
                                           descending, pastEndFlag);

            pastEnd = pastEndFlag.getBooleanValue();

            //check the boundary if positioned past the end of the page
            if (!singleResult || !lockByKey || includeBoundary) {
              if (keyPosition >= currentPage.getNumberOfKeys()) {
                checkBoundary = true;
              }
            }
          } else {
            keyPosition =
                currentPage.getKeyPosition(initialKey, keyInclusive,
                                           descending);
          }
        }

        //if the current page is a leaf page, we're done.
        //add this to the removal enumeration
        if (currentPage.getLeafPageFlag()) {
          currentPage.addEnumeration(this);

          //read the next key on this page and return.
          currentKey = readNextKey();
          return;
        }

        //get next page in tree
        nextPage = btreeStatic.getPage(currentPage.getChildPageId(keyPosition));
      } catch (btreeException bte) {
        //get rid of pages before retry
        if (nextPage != null) {
          // Pages are released before retrying, so no pin is held across the restart.
          nextPage.releasePage();
        }

        if (currentPage != null) {
          currentPage.releasePage();
          currentPage = null;
        }

        //retry from the root
        nextPage = btreeStatic.getRootPage(markCurrentPage);
      } catch (dbexcpException de) {
        //just release the pages
        if (nextPage != null) {
          nextPage.releasePage();
        }

        if (currentPage != null) {
          currentPage.releasePage();
          currentPage = null;
        }

        throw de;
      }
    }
  }

  // This method builds the lock key from the last lock buffer and does
  // the row lock via the lock manager.
  private int acquireRowLock(boolean waitForLock) throws
      dbexcpException {
    //get the transaction and continue to check and get the lock
    currentTxn = fetchTransaction();
    if (!higherLockHeld) {
      // Dirty reads, a missing transaction and a held higher table lock all return 4 with no lock
      // requested.
      if (currentTxn == null || currentTxn.isDirtyRead()) {
        return 4;
      }

      // set the lock key here, this way we don't have to pass it around.
      currentLockKey = null;
      // set the current lock key value and lock mode
      currentLockKey = new lockKey(lockDepth);
      // Locks by key buffer when the index passed its key-sequenced flag; otherwise locks by the
      // row pointer built from the buffer.
      if (lockByKey) {
          currentLockKey.setLockBuffer(lastLockBuffer);
      } else {
        currentLockKey.setRowPointer(new tableRowPointer(lastLockBuffer));
      }

      int lockRC =
          lockManager.getLockManager().getRowLock(currentTxn, currentLockKey,
                                                  lockMode, waitForLock, false);
      // lockTxnId is set only when the lock was granted (1); releaseRowLock uses it to decide
      // whether anything is held.
      if (lockRC == 1) {
        // we actually got the lock, so set the transaction we got the lock on.
        lockTxnId = currentTxn.getTransactionId();
      }

      //set the lock key into the row
      if (currentRow != null) {
        // The row receives the lock key whether or not the lock was granted.
        currentRow.setLockKey(currentLockKey);
      }

      return lockRC;
    } else {
      //no need to lock, since we have a higher lock
      return 4;
    }
  }

  //Release or downgrade the current row lock after reading the next record
  private void releaseRowLock() {
    // For rows read for update, the lock is released when not serializable and either below
    // repeatable read or the row is not of interest; otherwise it is downgraded to read mode 3.
    // For other rows, only a lock held by the current transaction is released. The finally block
    // always clears the lock state and the row-of-interest flag.
    try {
      if (lockTxnId == -1) {
        return;
      } else if (currentRow != null && currentRow.getUC() == true &&
                 currentRow.getRowDelUpdFlag() == true && higherLockHeld == false) {
        if (currentTxn.isSerializable() == false &&
            (currentTxn.isRepeatableReadOrHigher() == false ||
             currentTxn.isSerializable() == true ||
             currentRow.getRowOfInterest() == false)) {
          //unlock the current lock
          savedLockBuffer = lastLockBuffer;
          // The released buffer is kept in savedLockBuffer so adjustForSplit can recognise this
          // key if it is inserted again.
          lockManager.getLockManager().releaseLock(currentTxn, currentLockKey,
                                                   lockMode);
        } else {
          //don't unlock, but change to a read lock
          lockManager.getLockManager().downGradeLock(currentTxn, currentLockKey,
              lockMode, (byte) 3);
        }
      } else if (higherLockHeld == false && currentTxn != null &&
                 currentTxn.getTransactionId() == lockTxnId &&
                 currentRow != null &&
                 (currentTxn.isSerializable() == false ||
                  currentRow.getRowDelUpdFlag() == true) &&
                 (currentTxn.isRepeatableReadOrHigher() == false ||
                  currentTxn.isSerializable() == true ||
                  currentRow.getRowOfInterest() == false) &&
                 (!currentRow.getRowOfInterest() || !currentRow.getRowDelUpdFlag())) {
        //normal unlocks
        savedLockBuffer = lastLockBuffer;

        lockManager.getLockManager().releaseLock(currentTxn, currentLockKey,
                                                 lockMode);
      }

    } finally {
      //clear out the current information
      currentLockKey = null;
      lockTxnId = -1;
      lastLockBuffer = null;

      if (currentRow != null) {
        currentRow.setRowOfInterest(false);
      }
    }
  }

  /**
   * Does not clear lastLockBuffer; callers set the new buffer right after.
   */
  private void releaseCurrentLock() {
    lockManager.getLockManager().releaseLock(currentTxn, currentLockKey,
                                             lockMode);
    currentLockKey = null;
    lockTxnId = -1;
  }

  private transxnBase fetchTransaction() {
    return transxnManager.getTxnManager().getCurrentTransaction();
  }
}
