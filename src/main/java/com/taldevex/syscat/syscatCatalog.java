package com.taldevex.syscat;

import com.taldevex.btree.btreeIndex;
import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.lock.lockKey;
import com.taldevex.lock.lockManager;

/**
 * System Catalog wrapper class that defines the method to access and update 
 * system catalogs.<P>
 * 
 * @see com.taldevex.btree.btreeKey
 */
public abstract class syscatCatalog 
implements syscatICatalog 
{ 
	///////////////////////////////////////////////////////////////////////
	//Public methods   
	///////////////////////////////////////////////////////////////////////
    /**
     * Insert row into system catalog object.
     *
     * @exception  dbexcpException Thrown if the the operation cannot be
     * executed.
     */
	public boolean insertRow() throws dbexcpException {
        // Delegates with locking on; callers that already hold the catalog's table lock use
        // insertRow(false) instead.
        return insertRow(true);
    }

	/**
     * Insert row into system catalog object specifying whether
	 * locks should be acquired.
     *
     * @exception  dbexcpException thrown if the the operation cannot be
     * executed.
     */
	public boolean insertRow(boolean doLock) throws dbexcpException {
		//Obtain the table's lock
        int pageId = getInternalPageId();
        // The table lock is taken before the btree is touched, so a concurrent catalog change
        // cannot interleave with this insert.
        if (doLock) {
            lockManager.getLockManager().getTableLock(
                           null, new lockKey(pageId), (byte) 2, true, false);
        }

        //Header page id: is the same as the root page id
        //since the catalogs are key sequenced tables.
        btreeIndex btreeIndex = new btreeIndex(pageId, pageId, 
                                               0, 2); 
        // Catalog rows live in the btree itself (a key sequenced table), which is why the header
        // and root page ids passed above are the same page.
        btreeIndex.setKeySequencedTable(true);
        btreeIndex.setIndexType(1);

        // The key holds the primary key fields and the data fields are appended to it, so one
        // btree entry carries the whole catalog row.
        btreeKey btreeKey = constructKey();
		btreeKey.addData(constructData());
        // Setting the key column count tells the index how much of the combined key identifies the
        // row, so uniqueness is checked on the key fields only and not on the appended data.
        btreeIndex.setNumPkeyCols((short)getNumKeyFlds());

        // Returns the result of insertUniqueKey, so a row whose key is already present is reported
        // by the return value rather than being added a second time.
        return btreeIndex.insertUniqueKey(btreeKey, doLock);
    }

    /**
     * Delete row from system catalog object.
     *
     * @exception  dbexcpException thrown if the the operation cannot be
     * executed.
     */
    public void deleteRow() throws dbexcpException {
        deleteRow(true);
    }
    
    /**
     * Delete row from system catalog object specifying whether
	 * locks should be acquired.
     *
     * @exception  dbexcpException thrown if the the operation cannot be
     * executed.
     */
    public void deleteRow(boolean doLock) throws dbexcpException {
		//Obtain the table's lock
        int pageId = getInternalPageId();
        if (doLock) {
            lockManager.getLockManager().getTableLock(
                           null, new lockKey(pageId), (byte) 2, true, false);
		}
        //Header page id: is the same as the root page id
        //since the catalogs are key sequenced tables.
        btreeIndex btreeIndex = new btreeIndex(pageId, pageId, 
                                               0, 2); 
        btreeIndex.setKeySequencedTable(true);
        btreeIndex.setIndexType(1);

        btreeKey btreeKey = constructKey();
        btreeIndex.setNumPkeyCols((short)getNumKeyFlds());
        // The exclusive row lock is taken only when locking is requested, matching the table lock
        // above; with doLock false the caller is responsible for both.
        if (doLock) {
            btreeIndex.lockExclusive(btreeKey);
        }
        btreeIndex.deleteKey(btreeKey, doLock);
    }

    /**
     * Delete multiple rows from system catalog object.
     *
     * @exception  dbexcpException thrown if the the operation cannot be
     * executed.
     */
	public void deleteSuperRows(int num_cols) throws dbexcpException {
        // Unlike insertRow and deleteRow, this always takes the table lock and offers no lock-free
        // variant.
        int pageId = getInternalPageId();
		//Obtain the table's lock

        lockManager.getLockManager().getTableLock(
                       null, new lockKey(pageId), (byte) 2, true, false);

        //Header page id: is the same as the root page id
        //since the catalogs are key sequenced tables.
        btreeIndex btreeIndex = new btreeIndex(pageId, pageId, 0, 2); 
        btreeIndex.setKeySequencedTable(true);
        btreeIndex.setIndexType(1);

        // The key is built from only the first num_cols key fields, so every row whose key starts
        // with those fields is removed; num_cols equal to getNumKeyFlds() narrows this to one full
        // key.
        btreeKey btreeKey = constructKey(num_cols);
        btreeIndex.setNumPkeyCols((short)getNumKeyFlds());
        btreeIndex.deleteSuperKeys(btreeKey);
    }

	/**
	 * Verify that a particular row exists in the system catalog.
	 * 
	 * @param numFields number of fields of row instance to be used in select.
	 * @return flag indicating whether row exists in system catalog. 
	 */
    public boolean selectRow(int numFields) throws dbexcpException {
       boolean roundTrueFlag = false;

       //Header page id: is the same as the root page id
       //since the sys tables are key sequenced tables.
       //So, may as well use the same page id
       int pageId = getInternalPageId();
       btreeIndex btreeIndex = new btreeIndex(pageId); 
       btreeIndex.setKeySequencedTable(true);
       btreeIndex.setIndexType(1);

       btreeKey btreeKey = constructKey(numFields);
       btreeIndex.setNumPkeyCols((short)getNumKeyFlds());
       // The enumerator starts at the first entry not below the partial key, so the first element
       // may belong to a different row and has to be checked below.
       collxnIEnumerator collxnIEnum = btreeIndex.elements(btreeKey);
   
       if (collxnIEnum.hasMoreElements()) {
           btreeKey btreeKeyLocal = (btreeKey)(collxnIEnum.nextElement());
           //Fetch record
           bufferRange range = btreeKeyLocal.getData();
           // Only a returned entry whose leading fields match the search key counts as found;
           // otherwise this object's fields are left untouched and false is returned.
           if (btreeKey.isSubkey(btreeKeyLocal)) {
               extractKeyFlds(btreeKeyLocal);
               extractDataFromBuffer(range);
               roundTrueFlag = true;
           }
       }
       // The enumerator is released on both the found and not-found paths, but an exception thrown
       // above would skip this release.
       collxnIEnum.releaseResources();
       return(roundTrueFlag);
   }

   public collxnVector selectRowArray(int numFields) throws dbexcpException {
       btreeKey btreeKey = null;
	   syscatCatalog sysObj = null;
       String errorMsg = "selectRowArray: Can't create new instance of syscatCatalog.";
       // Starts with room for 16 rows and grows by 16.
       collxnVector roundTrueVector = new collxnVector(16, 16);

       //Header page id: is the same as the root page id
       //since the sys tables are key sequenced tables.
       //So, may as well use the same page id
       int pageId = getInternalPageId();
       btreeIndex btreeIndex = new btreeIndex(pageId); 
       btreeIndex.setKeySequencedTable(true);
       btreeIndex.setIndexType(1);


       // With numFields of zero or less the key stays null, which makes elements() scan from the
       // start and the filter below accept every row.
       if (numFields > 0) {
          btreeKey = constructKey(numFields);
       }


       /* Set pkey cols to be the max num cols for the type of index key
       */
       btreeIndex.setNumPkeyCols((short)getNumKeyFlds());

       // Entries come back in key order, so once one fails the prefix test no later entry can
       // match; that is why the loop breaks instead of skipping.
       collxnIEnumerator collxnIEnum = btreeIndex.elements(btreeKey);
   
       while (collxnIEnum.hasMoreElements()) {
           btreeKey btreeKeyLocal = (btreeKey)(collxnIEnum.nextElement());
           //Fetch record
           bufferRange range = btreeKeyLocal.getData();
   
           if ((btreeKey == null) || btreeKey.isSubkey(btreeKeyLocal)) {
               try {
                   // A fresh object is created for each row so the vector holds separate
                   // instances; this requires every subclass to have an accessible no-argument
                   // constructor, otherwise error 40001 is raised.
                   sysObj = (syscatCatalog)this.getClass().newInstance();
               } catch (java.lang.InstantiationException e) {
                   throw new dbexcpException(40001, errorMsg);
               } catch (java.lang.IllegalAccessException e) {
                   throw new dbexcpException(40001, errorMsg);
               }
               sysObj.extractKeyFlds(btreeKeyLocal);
               sysObj.extractDataFromBuffer(range);
               roundTrueVector.addElement(sysObj);
           } else {
               break;
           }
       }
       collxnIEnum.releaseResources();
       return(roundTrueVector);
   }

   //Methods for iterators //////////////////////////////////////////////

    public void start() throws dbexcpException {
        //Header page id: is the same as the root page id
        //since the sys tables are key sequenced tables.
        btreeIndex btreeIndex = new btreeIndex(getInternalPageId()); 
        btreeIndex.setKeySequencedTable(true);
        btreeIndex.setIndexType(1);
        
        // A null key opens a full scan from the first catalog row; the cursor stays open until
        // next() runs out or releaseResources() is called.
        cursor = btreeIndex.elements(null);
    }

    /**
     * Copies the next row into this object and returns true; at the end it returns false and
     * releases the cursor, so start() must be called again before next() is reused.
     */
    public boolean next() throws dbexcpException {
        boolean okToCloseStream = true;
        if (cursor.hasMoreElements()) {
            btreeKey btreeKey = (btreeKey)(cursor.nextElement());
            extractKeyFlds(btreeKey);
            extractDataFromBuffer(btreeKey.getData());
        }
        else {
            okToCloseStream = false;
            releaseResources();
        }
        return(okToCloseStream);
    }

    public void releaseResources() throws dbexcpException {
        // Clearing the field makes a second call harmless and lets next() end the scan exactly
        // once.
        if (cursor != null) {
            cursor.releaseResources();
            cursor = null;
        }
    }

    /**
     * Update the data of an existing row in the system catalog object.
     *
     * @exception  dbexcpException thrown if the the operation cannot be
     * executed.
     */
    public void updateRow() throws dbexcpException {
		//Obtain the table's lock
        int pageId = getInternalPageId();
        lockManager.getLockManager().getTableLock(
                       null, new lockKey(pageId), (byte) 2, true, false);

        //Header page id: is the same as the root page id
        //since the catalogs are key sequenced tables.
        btreeIndex btreeIndex = new btreeIndex(pageId, pageId, 
                                               0, 2); 
        btreeIndex.setKeySequencedTable(true);
        // Index type 4 is used here while insert, delete and select use type 1; the row is found
        // by its key fields and only its data part is replaced.
        btreeIndex.setIndexType(4);

        btreeKey btreeKey = constructKey();
		btreeKey.addData(constructData());
        btreeIndex.setNumPkeyCols((short)getNumKeyFlds());

        // Holding the row exclusively before updateData keeps readers from seeing a half-written
        // row.
        btreeIndex.lockExclusive(btreeKey);
        btreeIndex.updateData(btreeKey);
    }

	/////////////////////////////////////////////////////////////////////
	//End public methods   
	///////////////////////////////////////////////////////////////////////

    /**
     * Returns the internal page id of the file or btree that keeps the
     * record of system catalog. In other words, it returns the header page id
     * or root page id of the Btree maintained by the system catalog.
     *
     * @return Internal page id of system catalog file    
     * @exception  dbexcpException Thrown if the the operation cannot be
     * executed.
     */
    public abstract int getInternalPageId() throws dbexcpException;

    /**
     * Reads fields of the key from the the Btree key of the system
     * catalog and stores them in syscatCatlog wrapper class object.
     * 
     * @param btreeKey Btree key of system catalog
     * @exception  dbexcpException Thrown if the the operation cannot be
     * executed.
     */
    public abstract void extractKeyFlds(btreeKey btreeKey) throws dbexcpException;

    /**
     * Reads the data of the system
     * catalog and stores them in syscatCatlog wrapper class object.
     * 
     * @param range Buffer of system catalog
     * @exception  dbexcpException Thrown if the the operation cannot be
     * executed.
     */
    public abstract void extractDataFromBuffer(bufferRange range) throws dbexcpException;

    /**
     * Constructs the key for the system catalog Btree object.
     * 
     * @return Instance to btree key.
     * @exception  dbexcpException Thrown if the the operation cannot be
     * executed.
     */
    public abstract btreeKey constructKey() throws dbexcpException;

    /**
     * Returns the maximum number of key fields for the system catalog table.
     *
     * @return Maximum number of key fields for the system catalog table.
     */     
    public abstract int getNumKeyFlds();

    /**
     * Constructs the partial key for the system catalog Btree object.
     * Creates key consisting of only first numKeys fields of the full key.
     * 
     * @param numKeyFlds number of fields
     * @return Instance to btree key.
     * @exception  dbexcpException Thrown if the the operation cannot be
     * executed.
     */
    public abstract btreeKey constructKey(int numKeyFlds) 
							throws dbexcpException;

    /**
     * Constructs the data (non-key) fields for the system 
     * catalog Btree object.
     *      
     * @return buffer range containing data.
     * @exception  dbexcpException Thrown if the the operation cannot be
     * executed.
     */
    public abstract bufferRange constructData() 
							throws dbexcpException;  

    ///////////////////////////////////////////////////////////////////////
    //Private member variables   
	///////////////////////////////////////////////////////////////////////
	/**
	 * Holds enumeration to object in system catalog.
	 */
    private collxnIEnumerator cursor;
}
