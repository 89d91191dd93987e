/*
 * Creates and owns a temporary btree, identified by its control page id, that can be tied to the
 * tableAccess of a global temp table whose primary index it then stores. createBtree runs inside a
 * transaction top action: it builds the tree and registers it with the session and, except on
 * read-only media, in the temp-table catalog under "BTREE" plus the control page id, then wraps it
 * in a btreeIndex. instantiateGlobalTempTable reuses the session's instance for a table or creates
 * one, sets up identity, and builds a separate temp btree for each non-primary index. close,
 * dropTable and dropAllBtrees release locks, delete catalog rows and drop tree pages.
 */
package com.taldevex.btree;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.ctable.ctableCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.def.defIndex;
import com.taldevex.def.defTable;
import com.taldevex.dt.dtNumber;
import com.taldevex.file.fileIdMapManager;
import com.taldevex.ref.refTable;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTempTables;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableITempTable;
import com.taldevex.table.tableTempTable;
import com.taldevex.transxn.transxnBase;

import java.util.Locale;

/**
 * Class to implement a temp btree.  This class is used
 * for implementing the indexes in a global temp table.  It is also 
 * a handle that callers can used to manipulate an index on a constraint 
 * in a temp table.  
 */
public class btreeTempBtree implements tableITempTable {
    
    private tableAccess tableAccess = null; // gtt
    private int controlPageId = -1;
    private boolean closed = false;
	private int txnId = 0;
	//true when logging is switched off for this btree
	private boolean logOff = true;
	private btreeIndex btreeIndex;
	private collxnVector indexBtrees;
    private collxnVector defIndexes;

	/**
	 * Stays -1 unless the cache is on read-only media; there it starts at 0, so one temp page size
	 * is created on first use and then replaces the requested size for every temp btree.
	 */
	private static int tempPageSize = -1;
	static {
		if (cacheManager.getCacheManager().isReadOnlyMedia())
			tempPageSize = 0;
	}
	/**
	 * Create a new btree
	 * @throws dbexcpException
	 */
	public btreeTempBtree() throws dbexcpException {
		this.createBtree(1, 0, true);
	}

	public btreeTempBtree(int numKeyColumns, int idxPageSize, boolean needsHashMap)
		throws dbexcpException {
		this.createBtree(numKeyColumns, idxPageSize, needsHashMap);
	}
	
	 public btreeTempBtree(int numKeyColumns, int idxPageSize, boolean needsHashMap,
	    tableAccess ta) throws dbexcpException {
	    this.tableAccess = ta;
	    this.createBtree(numKeyColumns, idxPageSize, needsHashMap);
	 }

	public void createBtree(int numKeyColumns, int idxPageSize, boolean needsHashMap)
		throws dbexcpException {

		if (tempPageSize >= 0) {
			if (tempPageSize == 0) {
				tempPageSize = tableTempTable.createNewPageSize();
			}
			idxPageSize = tempPageSize;
		}
		
		btreeCreate btreeCreate = new btreeCreate(needsHashMap);
		
		transxnBase trxnBase =  sessionManager.getSessionManager().getCurrentSession()
				  .getCurrentTransaction();
		trxnBase.setTopAction();
		try {
			// getCommitBehavior returns 0 when there is no table access, so a btree without a
			// table always runs with logging off; with a table, commit behavior 2 or higher turns
			// logging on.
			logOff = getCommitBehavior() < 2;

			btreeCreate.create(numKeyColumns, idxPageSize);
			controlPageId = btreeCreate.getPageId();
			//gtt
			txnId = trxnBase.getTransactionId();
			if (tableAccess != null)
			{
				// For a table-backed tree, the control page takes its column types and locale from
				// the table's primary index, and the access object is pointed at this tree and
				// locked before its log setting is copied.
				setControlPageTypes(tableAccess.getRefTable().getTableDef().getPrimaryIndex());
				tableAccess.setControlPageId(controlPageId);
				//... get a table lock
				tableAccess.setTempTable(this);
				tableAccess.getTableLock((byte) 6, trxnBase);
				tableAccess.setLogOff(logOff);
			}

			sessionManager.getSessionManager().getCurrentSession().addTempTable(this);

			if (!cacheManager.getCacheManager().isReadOnlyMedia())
			{
				syscatTempTables tempTab = new syscatTempTables(/*tableName*/
				"BTREE"+Integer.toString(controlPageId), controlPageId);
				boolean ret = tempTab.insertRow(false);
				// A false return from insertRow means a catalog row for this control page id
				// already exists; the error is printed and thrown, and the finally block still
				// ends the top action.
				if (!ret) {
						String messageString =
						 " Error in create temporary btree."
						+ " Attempting to create  a btree with control page id "
						+ controlPageId
						+ " that already exists.";

					dbexcpException baseException = new dbexcpException(
						25033,
						" Two temporary indexes attempted to use the same control page");

						sessionManager.getSessionManager().printErrorInfo(messageString, baseException);

					throw baseException;
				}
			}
		} finally {
			trxnBase.endTopAction();
		}
		// The index wrapper is built only after the top action ends without an exception, so
		// setLogOff needs createBtree to have finished.
		btreeIndex = new btreeIndex(controlPageId);
		btreeIndex.setLogOff(logOff);
	}

	/**
	 * Method getControlPageId.
	 * @return int
	 */
	public int getControlPageId() {
		return controlPageId;
	}
	
	/**
	 *  Method dropTable.
	 *	@param trxnBase the transxn base
	 */
	public void dropTable(transxnBase trxnBase) throws dbexcpException {
		// A control page id of -1 marks a dropped tree, so repeated drops do nothing.
		if (controlPageId == -1)
			return;
			
		btreeCreate bc = new btreeCreate(controlPageId);
		cacheCorePage pageControl = null;
		trxnBase.setTopAction();
		try {
			if (!cacheManager.getCacheManager().isReadOnlyMedia())
			{
				// Deletes the catalog row by the same "BTREE" name that createBtree inserted.
				syscatTempTables stt = new syscatTempTables(/*tableName*/ 
				"BTREE"+ Integer.toString(controlPageId), 0 /*controlPageId*/);
				stt.deleteRow(false);
			}

			pageControl = btreeStatic.getControlPage(controlPageId);
			pageControl.getLatch((byte) 2);

			bc.dropInstant();
		} finally {
			// The top action ends before the control page latch is released, and both happen even
			// when the drop fails; the id is reset only after a successful drop.
			trxnBase.endTopAction();
			if (pageControl != null) 
				pageControl.releaseLatchAndPage();
		}
		controlPageId = -1;
	}

	/**
	 *  Method dropAllBtrees.
	 */
	public static void dropAllBtrees() throws dbexcpException {
		String tempTableName = null;
		collxnIEnumerator iEnum =
			syscatStatic.getTempTables();
		while (iEnum.hasMoreElements()) {
			syscatTempTables stt = (syscatTempTables) iEnum.nextElement();
			tempTableName = stt.getTableName();

			// Only catalog rows named with the "BTREE" prefix belong to temp btrees; other
			// temp-table rows are left untouched.
			if (!tempTableName.startsWith("BTREE"))
				continue;

			stt.deleteRow(false);
			btreeCreate bc = new btreeCreate(stt.getControlPageId());
			bc.drop();
		}

	}

	/**
	 *  Method close.
	 */
	public void close() {
		// The closed flag makes close run only once; closing releases resources but does not drop
		// the tree, so isDropped stays false.
		if (closed)
			return;
			
		closed = true;
		
		// The secondary-index btrees are closed first; they hold no table access, so for them only
		// the session close step applies.
		if (indexBtrees != null) {
		    for (int i = 0; i < indexBtrees.size(); i++) {
			    btreeTempBtree bTemp = (btreeTempBtree) indexBtrees.elementAt(i);
			    bTemp.close();
		    }	
		}


		if (tableAccess != null) { 
			tableAccess.releaseTableLock();
			
			// A failure while releasing table resources is ignored so that the session is still
			// told to close this temp table.
			try {
				tableAccess.releaseResources();
			} catch (dbexcpException e) {
				// swallow this exception
			}
		}


		session currentSession = sessionManager.getSessionManager().getCurrentSession();
		if (currentSession != null) {
			currentSession.closeTempTable(this, logOff);
		}
	}

	/**
	 * Method lockTable.
	 * @param trxnBase
	 * @return boolean true if the lock is obtained
	 */
	public boolean lockTable(transxnBase trxnBase, byte lockType)
		throws dbexcpException {
		
		// Tie the table lock to the transaction.
		if (tableAccess != null) { 
			// With no table access there is nothing to lock, and success is reported.
			return tableAccess.getTableLock(lockType, trxnBase);
		}
	
		return true;
	}
	public int getTxnId(){
		return txnId;
	}
	public int getTableType() {
		return 2;
	}
	
	public int getTableId() {
		if (tableAccess != null) {
			return tableAccess.getRefTable().getTableId();
		}
		
		return -1;
	}
	
	/**
	 * Each call fetches the control page, marks it for modification, sets one value and releases
	 * it.
	 */
	public void setType(int type, int position) throws dbexcpException {
	    btreeControlPage pageControl = 
	        btreeStatic.getControlPage(controlPageId);
	    pageControl.prepareForModify();
		pageControl.setType(type, position);
		pageControl.releasePage();
	}

	public void setLocale(Locale locale) throws dbexcpException {
		btreeControlPage pageControl = 
				btreeStatic.getControlPage(controlPageId);
		pageControl.prepareForModify();
		pageControl.setLocale(locale);
		pageControl.releasePage();
	}
	
	public btreeIndex getBtreeIndex() {
		return btreeIndex;
	}
	
	public boolean getLogOff() {
		return logOff;
	}
	
	/**
	 * Keeps the wrapper's logging state in step with this object's.
	 */
	public void setLogOff(boolean off) {
		logOff = off;
		btreeIndex.setLogOff(off);
	}
	
	/**
	 * Set the type for the btree
	 */
	public void setControlPageTypes(defIndex defIndex) throws dbexcpException {
		int numColumns = defIndex.getNumberOfKeyColumns();
		
		// Key column i of the index definition sets the type stored at position i of the control
		// page.
		for (int i = 0; i < numColumns; i++) {
			int type = defIndex.getSQLDataTypeForElement(i);
			
			setType(type, i);
		}
		
		Locale locale = defIndex.getLocale();
		setLocale(locale);
	}
	
	/**
	 * Method getCommitBehavior.
	 * @return int
	 */
	public int getCommitBehavior() {
		// Commit behavior comes from the table definition; it is 0 when no table is attached.
		if (tableAccess == null)
			return 0;
				
		return (int) tableAccess.getRefTable().getTableDef()
				.getCommitBehavior();
	}
	
	public boolean isGlobalTempTable() {
		if ( tableAccess != null ) 
			return tableAccess.isGlobalTempTable();
		
		return false;
	}
	
	/**
	 * Method isClosed.
	 * @return boolean
	 */
	public boolean isClosed() {
		return closed;
	}
	
	/**
	 * Method isDropped.
	 * @return boolean
	 */
	public boolean isDropped() {
		return (controlPageId == -1);
	}
	
	/**
	 *  Method getTempTableInstance gets the temp table reference
	 *	@param tempTableId the table id
	 * @return btreeTempBtree temp table instance
	 */
	public static btreeTempBtree getTempTableInstance(int tempTableId) {
		return (btreeTempBtree) sessionManager.getSessionManager().getCurrentSession()
			.getTempTable(tempTableId);
	}

	public static void instantiateGlobalTempTable(tableAccess ta) throws dbexcpException
	{
		// An existing instance in the current session is reattached to the new access object;
		// otherwise creating one registers it with the session during createBtree.
		btreeTempBtree tt = getTempTableInstance(ta.getRefTable().getTableId());
		if (tt == null)	{
			defIndex defIdx = ta.getRefTable().getTableDef().getPrimaryIndex();
			btreeTempBtree bTemp = new btreeTempBtree(defIdx.getNumberOfKeyColumns(), 
			        defIdx.getIndexPageSize(), true, ta);
			bTemp.setAutoincrementColumn();
			bTemp.rebuildIndexVectors();
		}
		else{
			ta.setTempTable(tt);
			ta.setControlPageId(tt.getControlPageId());
			ta.setLogOff(tt.getLogOff());
		}
	}
	
	public static collxnIEnumerator getDefIndexEnum(int tableId) throws dbexcpException {
	    collxnVector defIndexes = null;
	    btreeTempBtree tempTable = getTempTableInstance(tableId);
	    // Returns null when the session has no instance for the table or its index definitions
	    // were never built.
	    if(tempTable != null && (defIndexes = tempTable.getDefIndexVector()) != null)
	        return defIndexes.elements();
	    
	    return null;	
	}
	
	public collxnVector getIndexVector() throws dbexcpException {
		return indexBtrees;
	}
	
	public collxnVector getDefIndexVector() throws dbexcpException {
	    return defIndexes;
	}
	
	public void setDefIndexVector(collxnVector defIndexVector) throws dbexcpException {
	    this.defIndexes = defIndexVector;
	}

	/**
	 * One larger than the largest known page size is added to the catalog, so a maximum of 8 gives
	 * 9.
	 */
	public static int createNewPageSize() throws dbexcpException {
		int pageSize = 
				fileIdMapManager.getFileIdMapManager().getMaxPageSize() + 1;
		fileIdMapManager.getFileIdMapManager().addPageSizeToCatalog(pageSize,
				false);
		return pageSize;
	}

	public void setAutoincrementColumn() throws dbexcpException {
			refTable refTab = tableAccess.getRefTable();
			collxnVector columns = refTab.getTableDef().getColumnDefVector();
			
			int numColumns = columns.size();
			// Only the first identity column is set up. The delta is read only when a start value
			// exists; otherwise both values passed on are null.
			for (int i = 0; i < numColumns; i++) {
				defColumn col = (defColumn) columns.elementAt(i);
				if (col.isIdentity()) {
					// get the start value
					dtNumber startValue, deltaValue = null;
					startValue = col.getIdentityStart();
					if (startValue != null) {
						// use the value clause start from DDL
						deltaValue = col.getIdentityDelta();
					}
					ctableCommand ctableCommand = new ctableCommand();
					ctableCommand.setIdentityStartValue(startValue);
					ctableCommand.setIdentityDeltaValue(deltaValue);
					ctableCommand.initializeIdentity(controlPageId, refTab);
					break;
				}	
				
			}
	}
	
	private void rebuildIndexVectors() throws dbexcpException {
	    // Both vectors are filled together, so clearing or creating them as a pair keeps their
	    // contents aligned.
	    if(indexBtrees != null) {
	        indexBtrees.removeAllElements();
	        defIndexes.removeAllElements();
	    } else {
			indexBtrees = new collxnVector();
			defIndexes = new collxnVector();
        }
		
	    defTable defTab = tableAccess.getRefTable().getTableDef(); 
		collxnIEnumerator keyEnum = defTab.indexesOrigDef();
		while (keyEnum.hasMoreElements()) {
		    defIndex defIdx = (defIndex) keyEnum.nextElement();
		    // The primary index's definition points at this tree's control page, while each other
		    // index gets its own temp btree that shares this tree's logging setting and has types
		    // from its own definition.
		    if(defIdx.isPrimary()) {
				defIndex gttDefIndex = new defIndex(defIdx.getCatalogDef(), defTab,
					getControlPageId());
				defIndexes.addElement(gttDefIndex);
			}
			else {
				btreeTempBtree idxBTree = new btreeTempBtree(defIdx.getNumberOfKeyColumns(), 
					defIdx.getIndexPageSize(), false);
				idxBTree.setLogOff(logOff);
				idxBTree.setControlPageTypes(defIdx);
				indexBtrees.addElement(idxBTree);
				defIndex gttDefIndex = new defIndex(defIdx.getCatalogDef(), defTab,
					idxBTree.getControlPageId());
				defIndexes.addElement(gttDefIndex);
			}
				
		}
	}
}
