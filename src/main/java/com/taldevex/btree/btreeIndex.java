package com.taldevex.btree;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheConstants;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.lock.lockKey;
import com.taldevex.lock.lockManager;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableRow;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
 * Class for representing a B-tree.
 *
 */
public class btreeIndex implements cacheConstants {

  //
  // Instance attributes
  //

  // The fixed root page id.
  private int rootPageId = 0;

  // The control page id.
  private int controlPageId = 0;

  // The table id
  private int tableId = 0;

  // The row
  private tableRow row;

  // The table access
  private tableAccess tableAccess;

  // The index type.
  private int indexType = 4;

  // By default, do not allow null keys in unique index
  private boolean uniqueNullsAllowed = false;

  // By default, not a sequenced index.
  private boolean keySequenced = false;

  // number of Primary key columns, default is 1
  private short numPkeyCols = 1;

  //the index level of the table
  private int indexLevel = 2;

  //true if char columns exist in the index
  private boolean hasCharFields = true;

  //true if descending columns exist in the index
  private boolean hasDescFields = true;

  //log off if true
  private boolean logOff = false;

  //
  // Constructors
  //

  public btreeIndex(int controlId) {
    // A root page id of 0 means loadRootPage reads it from the control page on first use.
    controlPageId = controlId;
    rootPageId = 0;
  }

  public btreeIndex(int controlId, int tblId, int initialPage, int level) {
    controlPageId = controlId;
    rootPageId = initialPage;
    indexLevel = level;
    // A level of zero or less falls back to 2, as in loadRootPage.
    if (indexLevel <= 0) {
      indexLevel = 2;
    }

    tableId = tblId;
  }

  public btreeIndex(int controlId, int tableId, int initialPage, int level,
                    tableAccess tableLock) {
    this(controlId, tableId, initialPage, level);
    tableAccess = tableLock;
    // tableLock must not be null, since its row is fetched here.
    row = tableAccess.getRow();
  }

  //
  // Accessor methods
  //

  final public void deleteKey(btreeKey theKey) throws
      dbexcpException {
    deleteInternal(theKey, null, true, false);
  }

  final public void deleteKey(btreeKey theKey, boolean lock) throws
      dbexcpException {
    deleteInternal(theKey, null, lock, false);
  }

  final public void deleteKey(btreeKey theKey, boolean lock, boolean physical) throws
      dbexcpException {
    deleteInternal(theKey, null, lock, physical);
  }

  //delete all keys that have the given key as a subkey
  public void deleteSuperKeys(btreeKey nKey) throws
      dbexcpException {
    // Keys come in order from nKey onward, so the loop stops at the first key that does not have
    // nKey as a subkey. Each key gets an exclusive row lock before it is deleted.
    collxnIEnumerator kenum = elements(nKey);

    try {
      while (kenum.hasMoreElements()) {
        btreeKey key = (btreeKey) kenum.nextElement();
        if (!nKey.isSubkey(key)) {
          break;
        } else {
          //lock the key

          lockExclusive(key);
          deleteKey(key);
        }
      }
    } finally {
      kenum.releaseResources();
    }
  }

  public btreeEnum elements(btreeKey initialKey) throws
      dbexcpException {
    return elements(initialKey, false, false, false, false);
  }

  public btreeEnum elements(btreeKey initialKey, boolean singleResult,
                            boolean stopAtBoundary, boolean keyInclusive,
                            boolean descending) throws
      dbexcpException {
    if (rootPageId == 0) {
      loadRootPage(false);
    }

    //get the localization-sensitive keys
    if (initialKey != null && (hasCharFields || hasDescFields)) {
      // Search keys are localized and marked for descending columns from the control page, so they
      // compare like stored keys.
      btreeControlPage control = btreeStatic.getControlPage(controlPageId);
      if (hasCharFields) {
        initialKey.localizeKey(control);
      }
      
      if (hasDescFields) {
        initialKey.setDescending(control);
      }
      control.releasePage();
    }

    // tableId becomes the enumerator's lock table, so a tableId of 0 or less disables row locking
    // in btreeEnum. keySequenced selects locking by key buffer, and numPkeyCols is the column
    // count for lock keys.
    return new btreeEnum(controlPageId, rootPageId, initialKey, tableId,
                         tableAccess, keySequenced,
                         numPkeyCols, uniqueNullsAllowed, singleResult, stopAtBoundary,
                         keyInclusive, descending,
                         hasCharFields, hasDescFields);
  }

  final public bufferRange getDataByKey(btreeKey theKey) throws
      dbexcpException {
    bufferRange bf = null;
    btreeKey targetKey = getKey(theKey);
    if (targetKey != null) {
      bf = targetKey.getData();
    }

    return bf;
  }

  //returns the first key that equals or begins with the given key
  public btreeKey getKey(btreeKey key) throws
      dbexcpException {
    collxnIEnumerator kenum = null;

    kenum = elements(key, false, false, false, false);
    try {
      if (kenum.hasMoreElements() == false) {
        return null;
      }

      btreeKey newKey = (btreeKey) kenum.nextElement();
      int order = key.compareTo(newKey);
      // -(size + 1) means newKey begins with key; a two-column key gives -3 for such a match. The
      // enumerator is released in every case.
      if (order == 0 || order == -(key.getKeyVector().size() + 1)) {
        return newKey;
      } else {
        return null;
      }

    } finally {
      kenum.releaseResources();
    }
  }

  final public void insertKey(btreeKey theKey) throws
      dbexcpException {
    insertInternal(theKey, null, currentTransaction(), true);
  }

  final public void insertKey(btreeKey theKey, boolean lock) throws
      dbexcpException {
    insertInternal(theKey, null, currentTransaction(), lock);
  }

  final public void insertKey(btreeKey theKey, transxnBase txn) throws
      dbexcpException {
    insertInternal(theKey, null, txn, true);
  }

  /** Insert a key into the table's index, returning false if there is a duplicate
      key.
   @param theKey The key to insert.
   @param lock flag for needing a lock or not.
   @return true - insert went fine, false - there was a duplicate key.
   */
  final public boolean insertUniqueKey(btreeKey theKey, boolean lock) throws
      dbexcpException {
    try {
      insertInternal(theKey, null, currentTransaction(), lock);
    } catch (dbexcpException ie) {
      int errNum = ie.getErrorCode();
      // Error 25222 is reported as a duplicate by returning false; any other error propagates.
      if (errNum == 25222) {
        return false;
      } else {
        throw ie;
      }
    }

    return true;

  }

  final public void setIndexType(int theType) {
    indexType = theType;
  }

  final public void setUniqueIndexAllowsNulls(boolean flag) {
    uniqueNullsAllowed = flag;
  }

  final public void setKeySequencedTable(boolean flag) {
    keySequenced = flag;
  }

  final public void setNumPkeyCols(short numPkeyCols) {
    this.numPkeyCols = numPkeyCols;
  } 
  
  final public void setHasCharFields(boolean charFields) {
    this.hasCharFields = charFields;
  }

  final public void setHasDescFields(boolean descFields) {
    this.hasDescFields = descFields;
  }

  public String toString() {
    String result = "";

    try {
      cacheCorePage control = null;
      btreeRootPage rp = null;

      control = btreeStatic.getControlPage(controlPageId);
      result = result + control;
      control.releasePage();

      // Any failure while reading pages is turned into the returned text rather than thrown.
      rp = loadRootPage(true);
      result = result + rp + rp.toStringSubTree();
      rp.releasePage();
    } catch (Exception e) {
      result = "exception " + e;
    }

    return result;
  }

  final public void updateData(btreeKey data) throws
      dbexcpException {
    // The old entry is deleted with purge set, then the new one is inserted with locking.
    deleteInternal(data, null, true, true);
    insertKey(data);
  }

  final public void lockExclusive(btreeKey data) throws
      dbexcpException {
    transxnBase txn = currentTransaction();

    //before locking on an update, per row, check the tbl lock
    byte tlMode;
    if(tableAccess == null) {
      tlMode = lockManager.getLockManager().getTableLockMode(txn, tableId);
    } else {
      tlMode = tableAccess.getTableLockMode();
    }
    // A mode 6 row lock, waiting if needed, is requested only when the held table lock does not
    // already cover it.
    if(!lockManager.getLockManager().checkHoldingHigherTableLock((byte) 6, tlMode)) {
      bufferRange rowLockKey = null;
  
      rowLockKey = data.generateLockKeyBuffer(numPkeyCols);
      lockManager.getLockManager().getRowLock(txn,
        new lockKey(tableId, 0, rowLockKey), (byte) 6, true,
        false);
    }
  }

  public void setLogOff(boolean logOff) {
    this.logOff = logOff;
  }

  protected void recDeleteKey(btreeKey theKey, boolean purge, btreeLog addr) throws
      dbexcpException {

    //lock is always requested
    deleteInternal(theKey, addr, true, false);
  }

  //reinsert a key during recovery, without requesting row locks
  protected void recInsertKey(btreeKey theKey, boolean forUndo, btreeLog addr) throws
      dbexcpException {
    insertInternal(theKey, addr, currentTransaction(), false);
  }

  //
  // Private methods
  //
  private void deleteInternal(btreeKey theKey, btreeLog addr, boolean lock, boolean purge) throws
      dbexcpException {
    // Row locking is considered only for positive table ids and is turned off when a higher table
    // lock is held. For other ids, lock is passed through as given.
    if (tableId > 0) {
      if(lock) {
        //need to get new lock mode from table as it is in the currentTxn
        byte tlMode;
        if(tableAccess == null) {
          tlMode = lockManager.getLockManager().getTableLockMode(currentTransaction(), tableId);
        } else {
          tlMode = tableAccess.getTableLockMode();
        }
        lock =
            !lockManager.getLockManager().checkHoldingHigherTableLock((byte) 6, tlMode);
      }
    }

    btreeRootPage rp = loadRootPage(true);
    try {

      rp.setHasCharFields(hasCharFields);
      rp.setHasDescFields(hasDescFields);
      rp.setLogOff(logOff);
      // Only index types 1 and 2 pass true as the flag after tableId.
      rp.delete(theKey, tableId, (indexType == 1) ||
                (indexType == 2), uniqueNullsAllowed,
                addr, numPkeyCols, indexLevel, lock, purge);
    } finally {
      // The root page is released even when the delete fails.
      rp.releasePage();
    }
  }

  private void insertInternal(btreeKey theKey, btreeLog addr, transxnBase txn, boolean lock) throws
      dbexcpException {
    //get the proper lock.
    if (tableId > 0) {
      if(lock) {
        //need to get new lockMode from table as it is in current Txn
        byte tlMode;
        if(tableAccess == null) {
          tlMode = lockManager.getLockManager().getTableLockMode(txn, tableId);
        } else {
          tlMode = tableAccess.getTableLockMode();
        }
        lock =
            !lockManager.getLockManager().checkHoldingHigherTableLock((byte) 6, tlMode);
      }
    }

    btreeRootPage rp = loadRootPage(true);
    try {

      rp.setHasCharFields(hasCharFields);
      rp.setHasDescFields(hasDescFields);
      // The key size is checked before anything is inserted.
      rp.validateKeySize(theKey);
      rp.setLogOff(logOff);
      rp.insert(theKey, tableId, (indexType == 1) ||
                (indexType == 2), uniqueNullsAllowed,
                addr, txn, numPkeyCols, indexLevel, lock);
    } finally {
      rp.releasePage();
    }
  }

  /**
   * Reads the root id and level from the control page once and caches them. With rpRequired false,
   * it only does that and returns null.
   */
  private btreeRootPage loadRootPage(boolean rpRequired) throws
      dbexcpException {
    if (rootPageId == 0) {
      btreeControlPage control = btreeStatic.getControlPage(controlPageId);
      rootPageId = control.getNextPageId();
      indexLevel = control.getIndexLevel();
      if (indexLevel <= 0) {
        indexLevel = 2;
      }

      control.releasePage();
    }
    btreeRootPage rp = null;
    if (rpRequired) {
      rp = btreeStatic.getRootPage(rootPageId);
    }
    return rp;
  }

  private transxnBase currentTransaction() {
    return transxnManager.getTxnManager().getCurrentTransaction();
  }
}
