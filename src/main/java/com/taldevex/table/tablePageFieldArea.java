package com.taldevex.table;

import com.taldevex.buffer.bufferFieldArea;
import com.taldevex.buffer.bufferIRangeFactory;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.cache.cacheConstants;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.dbexcp.dbexcpException;

/**
 * This class manages the free and used fields within
 * a row page.
 *
 * A field corresponds to a range of bytes within a page. Free fields are
 * kept in the free map of the area; used fields are registered in a map
 * from row numbers to int arrays:
 *
 * table[0]:      upper 16 bits: the number of fields of the row (taken from
 *                the row header); lower 16 bits: the number of fields of the
 *                row registered so far
 * table[1] - ...: upper 16 bits: the index of the page; lower 16 bits: the
 *                offset of the field within the area.
 *                A value of -1 marks a field that is not registered.
 */
class tablePageFieldArea extends bufferFieldArea implements 
    tableConstants, cacheConstants
{
	// factory to create table fields
	private static bufferIRangeFactory fieldFactory 
							= new tableFieldFactory();
								
	// enumerator to generate fields in a page
	private collxnIEnumerator fieldEnumerator = null;
	
	// maps row numbers to the int arrays describing the fields of the row
	private collxnIntToObjHashtable fieldMap = null;

	// reference to the row page
	private tableRowPage rowPage = null;
	
	// number of the header field; also selects the registered-field count
	private final static int HEADER_FIELD = 1; 

	// selects the number of fields of the row
	private final static int EXTENT_FIELD = 2; 
	
	// set when the field array of a row has been enlarged
	private boolean modified = false;
	
	/**
	 * Constructor
	 */
	public tablePageFieldArea(byte[] buffer, int offset, int length)
                    	throws dbexcpException
	{
		// The field map and the field enumerator stay null until initFieldMap or setFieldMap is
		// called, and most methods below rely on both.
		super(buffer,offset, length);
	}

	
    /**
     * Method to print all fields of the area
     */
    public String toString()
    {
		// Free fields are printed as they are, but used fields are loaded first so their values
		// show. Any exception turns the whole result into "ERROR".
		try
		{
			String str = "\n\t\tFIELDS:";
			collxnIEnumerator ele = elements();
			while (ele.hasMoreElements())
			{
				tableField nextField = (tableField)ele.nextElement();
				if (!nextField.isFree())
					nextField.load(true);
	            str += "\n\t\t"+nextField;
			}
			return str;
		}
		catch (Exception e) { return "ERROR"; }
    } 

	/**
	 * Check whether all fields of a row are registered; also true
	 * when the page has no more fields to load
	 */
	synchronized boolean reserveSpace(int rowNumber) 
							throws dbexcpException
	{
		// An exhausted enumerator means no unseen fields are left on this page. The method answers
		// true so that ensureSpace and insertField stop looping.
		if (!fieldEnumerator.hasMoreElements())
		{
			rowPage.setAllFieldsLoaded(true);
			return true;
		}
	
		// No reload here, so a row without an entry yet simply counts as not complete.
		int[] pageArray = getPageArray(rowNumber, false); 
		if (pageArray != null)
		{
			return isPageFull(pageArray);
		}
		return false;
	}
	
	static final boolean isPageFull(int[] pageArray)
	{
		// The upper count must be non-zero, so a row whose header has not been registered never
		// counts as complete. For example 0x00030003 is full, while 0x00030002 and 0x00000000 are
		// not.
		if (getUsedCount(pageArray)!=0 && 
			getUsedCount(pageArray) == getSlotCount(pageArray))
		{
			return true;
		}
		return false; 
	}
	
	static final int getUsedCount(int[] pageArray)
	{
		// This takes the upper 16 bits with an arithmetic shift. For example 0x00030002 gives 3,
		// and -1 gives -1.
		return (pageArray[0] >> 16);
	}
	
	static final int getSlotCount(int[] pageArray)
	{
		// This takes the lower 16 bits. For example 0x00030002 gives 2.
		return (pageArray[0] & 0x0000FFFF);
	}
	
	static final int getFieldLength(int[] fieldArray, int fieldNum)
	{
		return fieldArray[fieldNum] >> 16;
	}
	
	static final int getSlotOffset(int[] pageArray, int fieldNum)
	{
		// The array only covers the field numbers seen so far, so a higher number is reported as
		// unregistered.
		if (fieldNum >= pageArray.length)
			return -1;
		
		// An entry (2 << 16) | 120 gives offset 120, while -1 stays -1.
		return isNullEntry(pageArray[fieldNum])?-1:pageArray[fieldNum] & 0x0000FFFF;
	}
	
	void freeField(tableField field) 
                    	throws dbexcpException
	{
		releaseField(field, getPageArray(field.getRowNumber(), false));
	}
	
	void releaseField(tableField field, int[] pageArray) 
                    	throws dbexcpException
	{
		int rowNumber = field.getRowNumber();
    	
    	// Releasing the header clears the row's field count and drops the row from the row page.
    	if (field.getFieldNumber() == HEADER_FIELD)
    	{
			updateSlotCounts(rowNumber, pageArray, EXTENT_FIELD, 0);
    		rowPage.unregisterRow(rowNumber);
    	}

    	// one field fewer registered for the row
    	addToSlotCount(rowNumber, pageArray, HEADER_FIELD, -1);
    	
    	// free the field
    	field.reset();
    	// The same pageArray is still written below even when addToSlotCount has just removed it
    	// from the map.
    	addFieldToFreeMap(field);
    	pageArray[field.getFieldNumber()] = -1;
	}

	/**
	 * Method to locate a field of a row, loading fields of the page as needed
	 */
    synchronized boolean insertField(int rowNumber, tableField field) 
                                     		throws dbexcpException
    {
    	// Only a registered offset ends in success. The loop stops when the row is complete or the
    	// page is exhausted, or when a scan for this field finds nothing.
    	while (true)
    	{
			boolean found = tryFieldAt(rowNumber, field);
			if (found)
				return true;
			
			if (reserveSpace(rowNumber))
				break;

			found = findField(rowNumber, field.getFieldNumber());
			if (!found)
				break;
    	}
	   	return false;
    }

	/**
	 * Get the number of fields of a row, loading its header if needed
	 */
	int getUsedCountForPage(int rowNumber) 
					throws dbexcpException
	{
		return getUsedCount(getPageArray(rowNumber, true));
	}
	
	/**
	 * Allocate space for a field in the area and register the
	 * new field. If there is not enough contiguous space, the
	 * page is defragmented once and the allocation is retried.
	 */
    boolean addField(tableField field)
                    	throws dbexcpException
    {
		// The field is defragmented at most once per call. setReorganized tells the caller that
		// other fields of the page may have moved.
		int length = field.getRequiredLength();
    	boolean reorged = false;
    	// first try to allocate the space in the field area
     	while (true)
     	{
			tableField newField = (tableField)allocateSpace(length);
	
			if (newField == null)
			{
				// see how many fields are free on this page
				getNumberOfFreeFields();
				// The page is only compacted when its total free space could hold the length.
				// Otherwise the method gives up at once.
				if (!reorged)
				{
					// if there is not enough room
					if (!isSpaceAvailable(length))
						return false;
						
					// try defragmenting the page 
					defragment();
					reorged = true;
					field.setReorganized(true);
					continue;
				}
				else
					return false;
			}
		
			// The copy is bound to this row page before its contents are taken over from the
			// argument.
			newField.setRowPage(rowPage);
			newField.copyFrom(field);
			
			// register the field since the field is now active in a page
        		registerField(newField, newField.getOffset());
			break;
    	}

		return true;
    }

	/**
	 * Compact the used fields of the page so that the free
	 * space becomes a single free field.
	 */
    void defragment() 
                    	throws dbexcpException
    {
        // defragment only moves fields while holding the upgraded reorg latch. If the upgrade
        // fails it returns at once, and addField still retries the allocation once.
        boolean reorgLatchUpgraded = false;

        getLength();
        if (!rowPage.tryUpgradeReorgLatch())
        {
            return;
        }
        else
        {
            reorgLatchUpgraded = true;
        }

        // findField stops only on a match or at the end of the page. Row 0, field 0 is used so the
        // scan normally runs to the end, registering every used field and queueing every free one.
        try
        {
            // first load all fields from disk
            findField(0,0);
            
            // now remove all free fields
            removeFieldMap();
            
            // stream used to move the used fields together
            boolean findNewStart = false;
            // Writing starts at the start of this area, so used fields are packed from offset 0
            // upwards.
            bufferOutputStream out = new bufferOutputStream(this);
            
            // now compact the fields
            int offset = 0;
            // Used fields before the first gap are already in place and are only skipped; later
            // ones are copied down. For example, used 40, free 20 and used 30 move the second
            // field from 60 to 40, leaving offset at 70.
            collxnIEnumerator ele = elements();
            while (ele.hasMoreElements())
            {
				tableField nextField = (tableField)ele.nextElement();

                // a free field leaves a gap, so the following fields are moved
                if (nextField.isFree()) 
                {
                    findNewStart = true;
                    continue;
                }

				nextField.load(false);
				if (findNewStart)
				{
	                out.putBuffer(nextField);
				}
				else
				{
					out.skipBytes(nextField.getLength());
				}

				// update the field-entry with new offset
				int[] pageArray = getPageArray(nextField.getRowNumber(), false);
				// The entry must get the new offset, or later lookups would read the old, now
				// overwritten position.
				setFieldEntry(pageArray, nextField.getRowNumber(), nextField.getFieldNumber(),offset);

				offset += nextField.getLength();
            }

            // number of bytes left
            int rangeLength = out.getRemaining();

            // the remaining bytes form the free field
            tableField free = (tableField)duplicate(getFieldFactory());
            free.seekRelative(getLength() - rangeLength);
            free.setLength(rangeLength);
            
            // A remainder of 0 or 1 byte is not added as a free field.
            if (rangeLength < 2)
            {
            	createBufFreeFieldTable();
            }
            else
            {
	            free.free();
	            addFieldToFreeMap(free);
	        }
         }
         finally
         {
             // The latch is only downgraded if this call upgraded it.
             if (reorgLatchUpgraded)
             {
                 rowPage.downgradeReorgLatch();

             }
         }
    }

    /**
     * Load fields until all fields of the row are registered
     * or the page has no more fields
     */
    synchronized void ensureSpace(int rowNumber) 
        throws dbexcpException
    {
        // This terminates because reserveSpace returns true once the enumerator is exhausted.
        while (!reserveSpace(rowNumber))
        	loadNextField();
    }
    
    void setRowPage(tableRowPage rowPage)
    {
    	this.rowPage = rowPage;
    }
    
	/**
	 * Adjust the number of fields of a row
	 */
	void adjustSlotCount(int pageNumber, int[] pageArray, int value)
					throws dbexcpException
	{
		// A null array is looked up without reload. The delta goes to the upper 16 bits, so for
		// example 0x00030003 with -1 becomes 0x00020003.
		if (pageArray == null) 
			pageArray = getPageArray(pageNumber, false);
		
		addToSlotCount(pageNumber, pageArray, EXTENT_FIELD, value);
	}
	
	/**
	 * Get the field count of the first row, up to the given row
	 * number, that has an entry in the field map
	 */
	int findNonFullPage(int pageCount) 
					throws dbexcpException
	{
		// The range is inclusive of pageCount. Rows without an entry give -1 and are skipped, and
		// an entry whose word 0 is -1 gives 0.
		for (int rowNumber = 0; rowNumber <= pageCount; ++rowNumber)
		{
			int entry = getFieldStatus(rowNumber, EXTENT_FIELD);
			if (!isNullEntry(entry))
				return entry;
		}
		
		return -1;
	}
	
	/**
	 * Get the free map size.
	 */
	public int getFreeMapSize()
	{
		return super.getFreeMapSize();
	}

	/**
	 * Get the free map capacity
	 */
	public int getFreeMapCapacity()
	{
		return super.getFreeMapCapacity();
	}
	
	/**
	 * Get the number of rows in the field map
	 */
	int getPageCount()
	{
		return fieldMap.size();
	}
	
	/**
	 * Get the capacity of the field map
	 */
	int getPageCapacity()
	{
		return fieldMap.capacity();
	}

	/**
	 * Get the field array of a row; optionally load it when it
	 * is missing or its header field is not registered
	 */
	final int[] getPageArray(int rowNumber, boolean reload)
						throws dbexcpException
	{
		Object rowEntry = fieldMap.get(rowNumber);
		// Index 1 is HEADER_FIELD, so an entry without a registered header also triggers a load.
		if (reload && (rowEntry == null || isNullEntry(((int[])rowEntry)[1])))
			rowEntry = loadFieldArray(rowNumber);

		return (rowEntry == null)?null:(int[])rowEntry;
	}
	
	/**
	 * Check if the field area is modified
	 */
	final boolean isModified()
	{
		return modified;
	}
	
	/**
	 * Set the field area modification flag
	 */
	final void setModified(boolean flag)
	{
		modified = flag;
	}

    /**
     *  redefine getFieldFactory(), so it returns a
     *  table-specific range (tableField)
     */
    protected bufferIRangeFactory getFieldFactory()
    {
    	return fieldFactory;
    }

    /**
     * Get the number of fields of a row
     */
    private int countUsedFields(int rowNumber) 
                    	throws dbexcpException
    {
       return getFieldStatus(rowNumber, EXTENT_FIELD);
    }

	/**
	 * Get the field offset for a row
	 */
	int getFieldOffset(int rowNumber, int fieldNumber) 
					throws dbexcpException
	{
		int[] pageArray = getPageArray(rowNumber, false);
		return (pageArray == null?-1:getSlotOffset(pageArray, fieldNumber));
	}
	
	/**
	 * Load a field into the specified field value if it exists
	 */
	private boolean tryFieldAt(int rowNumber, tableField field) 
						throws dbexcpException
	{
		// loadFieldAt always returns true, so the result depends only on whether the offset is
		// registered.
		int offset = getFieldOffset(rowNumber, field.getFieldNumber());
		if (isNullEntry(offset))
			return false;
		
		return loadFieldAt(field, offset);
	}
	
    /**
     * Load a field of a row if its offset is known
     */
    private tableField loadField(int rowNumber, int fieldNumber) 
    								throws dbexcpException
	{
        int offset = getFieldOffset(rowNumber, fieldNumber);
		if (isNullEntry(offset))
			return null;
		
		tableField field = new tableField();
		field.setFieldNumber(fieldNumber);
		loadFieldAt(field, offset);
        return field;
    }

	/**
	 * Load a field at a location
	 */
	boolean loadFieldAt(tableField field, int offset)
							throws dbexcpException
	{	
		// get the field and set the buffer to the row page
        getField(field, offset);
        
		// attach the field to the row page and load it
		field.setRowPage(rowPage);
		field.load(true);
		
		return true;		
	}
	
	/**
	 * Get the row header of a row
	 */
	tableRowHeader getRowHeader(int rowNumber) 
                    	throws dbexcpException
	{                    
		tableField field = new tableField(HEADER_FIELD);
        if (!insertField(rowNumber, field))
            return null;
        
        tableRowHeader rowHeader = new tableRowHeader(field.getValue());
        rowHeader.synchronizeDataBlock(0);
        return rowHeader;
	}
	
	/**
	 * Get the rowheader from a field
	 */
	tableRowHeader getRowHeaderFrom(tableField field) 
                    	throws dbexcpException
	{
		// The value is loaded only if the field does not carry one yet.
		if (field.getValue() == null)
			field.load(true);
			
		tableRowHeader header = new tableRowHeader(field.getValue());
		header.synchronizeDataBlock(0);
		return header;
	}
	
	
    /**
     * Get the field status 
     */
    private int getFieldStatus(int rowNumber, int fieldNum) 
                    	throws dbexcpException
    {
    	int[] fieldArray = getPageArray(rowNumber, false);
    	if (fieldArray != null)
    	{
    		switch (fieldNum)
    		{
    			// HEADER_FIELD selects the lower count and EXTENT_FIELD the upper count. Any other
    			// number, or a row without an entry, gives -1.
    			case HEADER_FIELD: return (isNullEntry(fieldArray[0])?0:getSlotCount(fieldArray));
    			case EXTENT_FIELD: return (isNullEntry(fieldArray[0])?0:getUsedCount(fieldArray));
    		}
    	}
    	
    	return -1;
    }

	/**
	 * Initialize the field map
	 */
	void initFieldMap()
	{
		// a row header page gets a new table
		if (rowPage.getPageType() == 10)
		{	
            // size the table by the number of rows
			int numberOfRows = ((tableRowHeaderPage)rowPage).getNumberOfRows();
			// The table is sized at twice the row count with a floor of 53. For example 10 rows
			// give 53 and 100 rows give 200.
			if (numberOfRows < 36)
				fieldMap = new collxnIntToObjHashtable(53);
			else
				fieldMap = new collxnIntToObjHashtable(numberOfRows*2);
		}
		
		// set the field enumerator
        fieldEnumerator = elementsTable();	
	}
	
	/**
	 * Set the field map
	 */
	synchronized void setFieldMap(Object table)
	{
        // Switching to a different table restarts the enumeration so that this page's fields get
        // registered in the new table.
        if (fieldMap != null && fieldMap != table)
        	fieldEnumerator = elementsTable();	

		this.fieldMap = (collxnIntToObjHashtable)table;	
	}

	/**
	 * Get the field table
	 */
	Object getFieldMap()
	{
		return fieldMap;	
	}

	/**
	 * Check whether the field offset is null
	 */
	static final boolean isNullEntry(int num)
	{
		// -1 is the only marker for an entry that is not registered.
		return (num == -1);
	}
		
	/**
	 * Load the next field
	 */
	private synchronized boolean loadNextField() 
                    	throws dbexcpException
	{
		// This returns false only when the page is exhausted, and true after handling one field of
		// either kind.
		if (!fieldEnumerator.hasMoreElements())
		{
			rowPage.setAllFieldsLoaded(true);
			return false;
		}

		// take the next field of the page
		tableField field = (tableField)fieldEnumerator.nextElement();
    	if (field.isFree())
            {
                // insert the field into the free map
    		addFieldToFreeMap(field);
                return true;
            }
            
        // the field is used, so load and register it
        field.load(false);
	    registerField(field, field.getOffset());
		
		return true;
	}
	
	/**
	 * Find a stored field by going through the entire set
	 */
	private synchronized boolean findField(int rowNumber, int fieldNumber) 
                    	throws dbexcpException
	{
		// The enumerator is shared, so each field of the page is visited once across all scans.
		// Every field passed is registered or queued, even if it is not the one sought.
		while (true)
		{
			if (!fieldEnumerator.hasMoreElements())
			{
				rowPage.setAllFieldsLoaded(true);
				return false;
			}

			// take the next field of the page
			tableField field = (tableField)fieldEnumerator.nextElement();
                	if (field.isFree())
                        {
                        	// insert the field into the free map
    	    	        	addFieldToFreeMap(field);
                        }
                        else
                        {
                        	// the field is used, so load and register it
                        	field.load(false);
    	    	     	    registerField(field, field.getOffset());
    	    	     	    if ((field.getRowNumber() == rowNumber) && 
    		    	         (field.getFieldNumber() == fieldNumber))
    	    	 			return true;
                        }
            }

	}
	
    /**
     * Register a field of a row in the field map
     */
    private void registerField(tableField field, int offset) 
                    	throws dbexcpException
    {
		int rowNumber = field.getRowNumber();
		int fieldNumber = field.getFieldNumber();

		tableRowHeader rowHeader = null;
		int[] pageArray = getPageArray(rowNumber, false);
        if (pageArray == null)
        {
			// The header gives the exact size, with index 0 for the counts. For example 4 fields
			// give length 5. Any other field gets 4 spare slots, so field 3 gives length 8.
			if (fieldNumber == HEADER_FIELD)
			{
				rowHeader = getRowHeaderFrom(field);
				pageArray = new int[rowHeader.getNumberOfFields()+1];
			}
			else
				pageArray = new int[fieldNumber+5];
				
			// insert a new entry for this record
            fieldMap.put(rowNumber, pageArray);
            
            // mark all the field entries as not registered (-1)
            for (int i = 1; i < pageArray.length; ++i)
            	pageArray[i] = -1;
        }
        else
        {
        	// make sure we have capacity at this point for the pagearray to
        	// hold the field
			if (fieldNumber >= pageArray.length)
			{
				// The map now holds the copy, so any caller still holding the old array sees stale
				// data. modified records that this happened.
				int[] newPageArray = new int[fieldNumber+5];
				for (int i = pageArray.length; i < newPageArray.length; ++i)
					newPageArray[i] = -1;
				
				System.arraycopy(pageArray,0,newPageArray,0,pageArray.length);
   				fieldMap.put(rowNumber, newPageArray);
			 	pageArray = newPageArray;

   				// mark the table as modified
				modified = true;
			}
		}
		
		// no need to register field since it is already in map
		if (!isNullEntry(pageArray[fieldNumber]))
		{
			return;
		}
		
    	// set the field entry		    	
    	setFieldEntry(pageArray, rowNumber, fieldNumber, offset);
		// This raises the lower 16 bits, the number of fields registered so far.
		addToSlotCount(rowNumber, pageArray, HEADER_FIELD, 1);

        if (fieldNumber == HEADER_FIELD)
        {
			// the row header tells the number of fields of the row
			if (rowHeader == null)
				rowHeader = getRowHeaderFrom(field);

        	// get the number of fields for the record 
        	addToSlotCount(rowNumber, pageArray, EXTENT_FIELD, rowHeader.getNumberOfFields());
        	
        	// register the row with the row page
        	rowPage.registerRow(rowNumber);
        }
    }
    
	/**
	 * Set the field entry information
	 */
	private final void setFieldEntry(int[] pageArray, int rowNumber, int fieldNumber, int offset)
	{
		// store the page index and the offset of the field
		pageArray[fieldNumber] = (rowPage.getPageIndex() << 16) | offset; 
	}
    
	/**
	 * Set one of the counts of a row
	 */
    private void updateSlotCounts(int rowNumber, int[] slotArray, int fieldNum, int count)
    {
		// HEADER_FIELD replaces the lower 16 bits and EXTENT_FIELD the upper 16 bits. The count
		// must fit in 16 bits.
		switch (fieldNum)
		{
			case HEADER_FIELD: 
				slotArray[0] = (slotArray[0]& 0xFFFF0000) | count;
				break;
			case EXTENT_FIELD: 
				slotArray[0] = (slotArray[0] & 0x0000FFFF) | (count << 16);
				break;
		}
	
		// A row with both counts at zero is dropped from the map.
		if (slotArray[0] == 0) 
		{
			removePageEntry(rowNumber);
		}
    }
    
	/**
	 * Load fields until the header field of a row is found
	 */
	private int[] loadFieldArray(int rowNumber) 
						throws dbexcpException
	{
		// first try to load it from memory
		tableField firstField = null;
		// The header is loaded from a known offset if possible. Otherwise the page is scanned for
		// it until the page is exhausted.
		while ((firstField = loadField(rowNumber, HEADER_FIELD)) == null)
		{
			if (!findField(rowNumber, HEADER_FIELD))
			{
				break;
			}
		}
		
		return (firstField == null) ? null : getPageArray(rowNumber, false);
	}
	
	/**
	 * Add to the slot count
	 */
	private void addToSlotCount(int rowNumber, int[] slotArray, int fieldNum, int delta)
							throws dbexcpException
	{
		// add to one of the counts stored for the row
		switch (fieldNum)
		{
			case HEADER_FIELD: 
				slotArray[0] += delta;
				break;
				
			case EXTENT_FIELD: 
				slotArray[0]+= (delta << 16);
				break;
		}

		// see if both counts are zero
		if (slotArray[0] == 0) 
		{
			// if there are no more fields, there is no need to
			// store the field map entry.
			removePageEntry(rowNumber);
		}
	}

    /**
	 * Remove a page entry
     */
    private final void removePageEntry(int rowNumber)
    {
    	fieldMap.remove(rowNumber);
    }
}
