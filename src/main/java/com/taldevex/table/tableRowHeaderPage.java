package com.taldevex.table;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheConstants;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaPageGroup;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.spmgr.spmgrSpaceManager;
import com.taldevex.transxn.transxnManager;

/**
 * This class extends tableRowPage. It is the first page of the row group.
 */
public class tableRowHeaderPage extends tableRowPage
   implements dbgaPageGroup, cacheConstants
{	
	// reference to the table row header page header
	tableRowHeaderPageHdr header = null;

    /**
    * Constructor
    */
    public tableRowHeaderPage(int pageNum)
                        	throws dbexcpException
    {
    	// The header is mapped onto the first tableRowHeaderPageHdr.sizeOf() bytes of the page.
    	super(pageNum);
		
		// map the key areas
		header = new tableRowHeaderPageHdr(
				locateAreas(tableRowHeaderPageHdr.sizeOf()));
    }


     /**
     * Free row header page group and its related pages.
     * Optionally the page is queued in the txn to be freed
     * at commit time.
     */
	public void freeRHPGroup(tableControlPage cp, boolean isCommit)
						throws dbexcpException
	{
		tableRowExtentPage hp = null;
        tableRowExtentPage p = null;
        
		try
        {
			// On commit the group is handed to the space manager and freed when the transaction
			// ends. Otherwise it is freed at once.
			if (isCommit)
        	{
        		// we want to free this RHP group and its related
        		// pages at commit time
        		spmgrSpaceManager.getSpaceManager().deferToTxnFreeTablePage(
        			this, 
        			getFirstExtentPageId(), 
        			getLastExtentPageId(), 
        			cp.getPageId());
        	}
			else
			{
				freePage();
				
				// if there are rows in this RHP, free the row extent
				// pages
				
				int fepId = getFirstExtentPageId();
	            // A first extent page id of 0 means the group has no extent pages.
	            if (fepId != 0) 
	            {
					hp = tableStatic.getRowExtentPage(fepId);
		            int lepId = getLastExtentPageId();
		            if (lepId != fepId) {
		                p =tableStatic.getRowExtentPage(lepId);
		            } else {
		                // With a single extent page the chain starts and ends at the same page.
		                p = hp;
		            }
					hp.freePageChain(p);
	            }
			}
			
			// reset the rhp pointer in cp
        	cp.setRowHeaderPageId(-1);
        }
        finally
        {
        	if (hp != null)
        	{
	        	hp.releasePage();
        		// This avoids releasing the single extent page twice.
        		if (p != hp)
        		{
        			p.releasePage();
        		}
            }
        }
	}

	/**
    *  Undo freeRHPGroup
    */
	public void undoFreeRHPGroup(int prvNextPageId, int dpId, int cpId) 
						throws dbexcpException
	{
		spmgrSpaceManager sm = spmgrSpaceManager.getSpaceManager();
		int nextPageId = getNextPageId();
		int prevPageId = getPreviousPageId();
		
		dpageDataPage dp = dpageDataPage.getdPage(dpId);
			
		// The page is put back in front of dp before the extent pages are relinked.
		sm.splitPage(this);
		sm.insertPageBefore(dp, this);
		dp.releasePage();
		
		if (getFirstExtentPageId() == 0) return;
		
		// A mismatch between the extent ids and the neighbour ids is only printed, and the
		// relinking still goes ahead.
		if ((getFirstExtentPageId() != nextPageId) || 
			(getLastExtentPageId() != prevPageId))
			System.out.println("ERROR in tableRowHeaderPage.undoFreeRHPGroup: " + 
							   "   " + getFirstExtentPageId() + "-"+ getLastExtentPageId() +
							   ",  " + nextPageId + "-"+ prevPageId);
		
		tableControlPage cp = tableStatic.getControlPage(cpId);

		dpageDataPage firstRowPage  = dpageDataPage.getdPage(cp.getFirstExtendPageId());
		// The last row page is taken as the previous page of the first one, so the chain is
		// treated as circular.
		dpageDataPage lastRowPage   = dpageDataPage.getdPage(firstRowPage.getPreviousPageId());
		dpageDataPage firstExtentPage = dpageDataPage.getdPage(getFirstExtentPageId());
		dpageDataPage lastExtentPage  = dpageDataPage.getdPage(getLastExtentPageId());
		
		// The extent chain is spliced in after the tail of the control page's row chain.
		sm.insertChainAfterTail(firstRowPage, lastRowPage, firstExtentPage, lastExtentPage);
				   		
		cp.releasePage();
		firstRowPage.releasePage();
		lastRowPage.releasePage();
		firstExtentPage.releasePage();
		lastExtentPage.releasePage();		
	}

    
    /**
     * Initialize the row header page
     */
    public void initialize()
                            	throws dbexcpException
    {
    	// The page is prepared for change before the header is written, and the header is set
    	// before the row page part.
    	prepareForModify();

    	header.initialize();

    	// initialize the row page
		super.initialize();
    }

    
    /**
     * Redo initialize the row header page
     */
    public void redoInitialize()
                            	throws dbexcpException
    {
    	// initialize the pages
    	initialize();
    }

    /**
     * Synchronize the datablock either with memory
     * or buffer
     */
	public void synchronizeDataBlock(int mode)
                    	throws dbexcpException
    {   
        // synchronize the header
		header.synchronizeDataBlock(mode);
		
        // synchronize the row page
		super.synchronizeDataBlock(mode);
    }
    
    /**
     * Describe the page and its header
     */
    public String toString()
    {	
    	return "\tTABLE ROW HEADER PAGE:"+
    		   "\n\t\t"+header+
    		   "\n"+super.toString();
    }

    /**
     * Reset all the areas
     */
    public void resetAllAreas()
    {
    	// The header must be mapped again before any getter below is used.
    	header = null;
    	super.resetAllAreas();
    }

    /**
     * Method to get range corresponding to usable region
     */
   	protected bufferRange getUsableRange()
   	{
   		return null;
   	}

	/**
	 * Add a new extent page to the row group. If requested,
	 * this is done as a top action.
	 */
	void addExtentPage(tableControlPage cp, boolean txnNow)
                            	throws dbexcpException
    {
		tableRowExtentPage rep = null;
		cacheCorePage nextPage = null;

        try
        {
	        int lepId = header.getLastExtentPageId();
			// The top action is begun and ended only when txnNow is set.
			if (txnNow)
			{
	            // We want this to be a top action, i.e. it 
				// commits or rollback on its own
				beginTopAction();
			}

			tableRowExtentPage newRep;
			// Id 0 means the group has no extent page yet, so the new page becomes both first and
			// last.
			if (lepId == 0)
			{
				// Allocate a new RowsOfExtentPage 
				newRep = cp.allocateExtentPage();
			
				prepareForModify();
				int newExtentPageId = newRep.getPageId();
				
				//	put this pageId as first (and last) extent page
				header.putFirstExtentPageId(newExtentPageId);
				header.putLastExtentPageId(newExtentPageId);
						
				// log RowHeader init record
				tableLog log = new tableLog();
				log.writeRowHeaderLog(this, (byte) 1,
										newExtentPageId, newExtentPageId);
                                        		                                        		
			}
			else
			{
				rep = tableStatic.getRowExtentPage(lepId);
	
				// latch the last extent page to prevent
				// concurrent frees
				rep.getLatch ((byte) 2);
	
				// and also its next page if any
				if (rep.getNextPageId() != lepId)
				{
					nextPage = tableStatic.getRowExtentPage(rep.getNextPageId());
					nextPage.getLatch ((byte) 2);
				}
				
				// allocate a new RowsOfExtensionPage chained to former one
				newRep = (tableRowExtentPage)rep.allocatePage();
					
				prepareForModify();
				int newExtentPageId = newRep.getPageId();
				header.putLastExtentPageId(newExtentPageId);
						
				// log the RowHeader init msg 
				tableLog log = new tableLog();
				// The -1 stands for "first extent page unchanged", since only the last id moves.
				log.writeRowHeaderLog(this, (byte) 1,
											-1, newExtentPageId);
                                        		                                        		                                        		
			}
				
			// prepare the newly created extention page 
			newRep.prepareForModify();
			newRep.initialize();
			newRep.releasePage();
		
		    if (txnNow)
		    {
		    	transxnManager.getTxnManager().endTopAction();
		    }
        }
        finally 
        {
            // The latches are released whether or not the allocation succeeded.
            if (rep != null) { rep.releaseLatchAndPage(); }
            if (nextPage != null) { nextPage.releaseLatchAndPage(); }
		}
    }

    /**
     * Count a new row in this page and raise the last row
     * number if needed
     */
    void addRow(int rowNumber) throws dbexcpException
    {
        prepareForModify();
        // The count and the row number are stored as shorts.
        header.putNumberOfRows((short)(header.getNumberOfRows()+1));
		
        if (rowNumber > header.getLastRowNumber())
        {
	     	header.putLastRowNumber((short)rowNumber);
        }
    }

	/*
     * RemoveRow from this row header
     */
    boolean removeRow() throws dbexcpException
    {
		header.putNumberOfRows((short)(header.getNumberOfRows()-1));
		// This returns true once the last row of the page is removed.
		return (header.getNumberOfRows() == 0);
    }

    /**
     * Set the last row number
     */
    void setLastRowNumber(int rowNumber)
    {
	   header.putLastRowNumber((short)rowNumber);
    }

    /**
     * Get last RowHeader
     */
    int getLastRowHeader() throws dbexcpException
    {
    	return fieldArea.findNonFullPage(getLastRowNumber());
    }

    /**
     * Get the first extent page Id
     */
	public int getFirstExtentPageId()
    {
        return header.getFirstExtentPageId();
    }

    /**
     * Get the last extent page Id
     */
	public int getLastExtentPageId()
    {
        return header.getLastExtentPageId();
    }
    
    /*
     * Get last Row Number of this Page.
     */
    int getLastRowNumber()
    {
    	return header.getLastRowNumber();
    }

    /*
     * Add to the LastRowNumber
     */
    short allocateRowNumber() 
    {
        short value = header.getLastRowNumber();
        
        // At 32767, the largest short, the value is returned unchanged and nothing is stored.
        if (value == 32767)
        	return value;
        
        ++value;
        
        header.putLastRowNumber(value);

        return value;
    }
    
	/**
	 * Get the rowNumber for this header
	 */
	int getRowNumber(int rowHeader)
                            	throws dbexcpException
    {
		return fieldArea.getUsedCountForPage(rowHeader);
	}

    /**
     * Get the number of row headers in this page
     */
    public int getNumberOfRows()
    {
    	return header.getNumberOfRows();
    }

	/**
	 * Get the row header
	 */
	tableRowHeader getRowHeader(int rowNumber) throws dbexcpException
	{
		return fieldArea.getRowHeader(rowNumber);
	}
	
	/**
	 * Update a row header
	 */
	void updateRowHeader(int rowNumber, int fieldDelta, int updateSequenceNumber) 
 							throws dbexcpException
	{
		// The page is prepared for change before the header is rewritten.
		prepareForModify();
		
		tableRowHeader header = getRowHeader(rowNumber);

		header.putNumberOfFields((short)(header.getNumberOfFields()+fieldDelta));
		header.putUpdateSequenceNumber(updateSequenceNumber);

		header.synchronizeDataBlock(1);

        // update the field count of the row in the field area
		if (fieldDelta != 0)	
			fieldArea.adjustSlotCount(rowNumber, null, fieldDelta); 
	}
	
	/**
	 * Begin a top action.
	 */
	private void beginTopAction()
                    	throws dbexcpException
    {
        transxnManager.getTxnManager().setTopAction();
	}
}
