package com.taldevex.btree;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.transxn.transxnBase;
import com.taldevex.wal.walLSN;

/**
 * A root page in a BtreeIndex.
 */
public class btreeRootPage
    extends btreePage 
{

	/**
	 * Constructor for btreeRootPage.
	 */
	public btreeRootPage(int iPageSize) throws dbexcpException {
		super(iPageSize);
	}
	
	/**
	 * A new root is the only page of its tree, so it also starts as a leaf and an end page.
	 */
	public void initialize()  throws dbexcpException {
		super.initialize();
		setRootPageFlag(true);
		setLeafPageFlag(true);
		setEndPageFlag(true);
	}

	
	/**
	 * Replays initialization: the page is made modifiable before its flags are rewritten.
	 */
	public void redoInitialize()  throws dbexcpException {
		prepareForModify();
		initialize();		
	}
	
	/**
	 * Splits the root page. Its keys are moved to a new left page and a
	 * new right page, and the root then holds one key for each of them.
	 * 
	 * @param keyToInsert key to be inserted with the split
	 */
	protected btreeKey pageSplit(btreeKey keyToInsert, transxnBase trxnBase,
		btreeTopAction btreeTopAction, walLSN walUndoNxtLSN)
		throws dbexcpException, btreeException {

		prepareForModify();
		
			// Bumping the split counter makes isPathModified report this page as changed to any
			// top action that recorded it earlier.
			incrementSplitCounter();
		
		/* Allocate the 2 new pages first and add these to the
		 * topaction path array
		 */
		btreePage leftPage = clonePage(this, btreeStatic.m_PageFactory);
		btreePage rightPage = leftPage.clonePage(leftPage, btreeStatic.m_PageFactory);
		rightPage.setTreeModFlag(true);
		btreeTopAction.addToPathArray(rightPage);

		
		/*********************************************************/
		// Left page 
		leftPage.setTreeModFlag(true);
		// The right page was cloned before this line, so it keeps the end-page flag taken from the
		// root; only the left page clears it.
		leftPage.setEndPageFlag(false);
		btreeTopAction.addToPathArray(leftPage);

		// Move keys to left and right pages 
		boolean moveDone
			= balancedMove(rightPage, keyToInsert, trxnBase, btreeTopAction);

		// Split point 0 and the left page id are set only while keys are moved; -1 in both
		// afterwards means no split is in progress.
		m_PageSplitPoint = 0;
		m_SplitedNewPageId = leftPage.getPageId();
		int totalKeys = getNumberOfKeys();
		// totalKeys is read once, so the loop covers the keys present when the move starts.
		for (int i = 0; i < totalKeys; i++) {
			moveKey(0, i, leftPage, keyToInsert);
		}

		// Set the flag to -1 since the split propagation is done                               
        m_PageSplitPoint = -1;
        m_SplitedNewPageId = -1;
        
		if (!m_LogOff) {
			new btreeLog().logPageMove(this, leftPage);
			new btreeLog().logPageMoveTarget(this, leftPage);

		}
	
		// Pages are split. set leaf flag to false
		boolean bitSet = getLeafPageFlag();
		// The old leaf flag, read just above, decides below whether the key is still inserted and
		// how the leaf count changes; the root itself only holds the two child keys from here on.
		setLeafPageFlag(false);

		if (!m_LogOff) {
			new btreeLog().logPageSetFlags(this);
		}
		

		/*****************************************************/
		/* If this was a leaf and the key was not placed by the
		 * balanced move, insert the key into the left page
		 */
		if (bitSet && !moveDone) {
			try {
				int posToInsert = leftPage.getKeyPosition(keyToInsert);
				leftPage.insertHere(keyToInsert, posToInsert,
					trxnBase, btreeTopAction);

				// When the key lands in the last slot of the left page, the right page's positions
				// are adjusted against the left page, using the same temporary split fields.
				if (posToInsert == leftPage.getNumberOfKeys() - 1) {
					rightPage.m_PageSplitPoint = 1;
					rightPage.m_SplitedNewPageId =leftPage.getPageId(); 
					rightPage.adjustPositions(0, keyToInsert, trxnBase);
					
					// Set the flag to -1 since the split propagation is done                               
			        rightPage.m_PageSplitPoint = -1;
			        rightPage.m_SplitedNewPageId = -1;
				}
			} catch (btreeException btreeException) {
				// No need to handle this exception
				System.out.println(
					"pageSplit: should not occur " + btreeException);
			}

			if (!m_LogOff) {
				new btreeLog().prepareInsLog(keyToInsert, leftPage);
			}
		}

		// Get the control page and adjust the number of leaf pages
		btreeControlPage controlPage =
			btreeStatic.getControlPageForModify(this.getControlPageId());	
		controlPage.getLatch((byte) 2);

		// Net change in leaf pages. For example, a leaf root split into two leaf pages gives -1 +
		// 1 + 1 = +1, and a non-leaf root with two non-leaf children gives 0.
		int adjPageCount = 0;
		if (bitSet)		
			adjPageCount--;
		if (leftPage.getLeafPageFlag())
			adjPageCount++;
		if (rightPage.getLeafPageFlag())
			adjPageCount++;
		
		// The same field index and delta are logged right after, so redo applies the same
		// adjustment.
		controlPage.adjustField(2, adjPageCount);
		if (!m_LogOff) {
			new btreeLog().logControlPageFields(controlPage,
				(byte) 4,
				2, adjPageCount);
		}
		
		controlPage.doneSetFields();
		
		if (!m_LogOff) {
			new btreeLog().logControlPageFields(controlPage,
				(byte) 5, 0, 0);
		}
		
		controlPage.releaseLatchAndPage();
		
		
		
		/***************************************************/
		/* Insert the key into parent page */
		try {
			 // Before each child key goes into the root, it gets keyToInsert's complemented flags.
			 btreeKey propagatedKey = leftPage.getPropagatedKey();
			 
			 // Propagate the fences and null flag of this key.   
			 keyToInsert.copyComplimentedFlags( propagatedKey );
			 
			  // The left child's key goes to slot 0 and the right child's key to slot 1, keeping
			  // the left child ahead of the right one.
			  insertHere(propagatedKey, 0, trxnBase, btreeTopAction);

		} catch (btreeException btreeException) {
			// No need to handle this exception
			System.out.println(
				"pageSplit propagatekey: should not occur " + btreeException);
		}
			
		if (!m_LogOff) {
			new btreeLog().writeInsLog(leftPage.getPropagatedKey(), this);
		}
		

		/***************************************************/
		/* Insert the right key into parent page */
		/* The right key to be used for positioning is prepared as follows.
		 */
		btreeKey rightKey = rightPage.getPropagatedKey();
		rightKey.convertToHighestKey();
		keyToInsert.copyComplimentedFlags( rightKey );
		
		try {
			insertHere(rightKey, 1, trxnBase, btreeTopAction);

		} catch (btreeException btreeException) {
			// No need to handle this exception
			System.out.println(
				"pageSplit rightKey: should not occur " + btreeException);
		}
			
		if (!m_LogOff) {
			new btreeLog().writeInsLog(rightKey, this);
		}


		// Always return new Key
		return new btreeKey(1);
	}

}
