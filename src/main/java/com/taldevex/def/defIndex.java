package com.taldevex.def;

import com.taldevex.btree.btreeControlPage;
import com.taldevex.btree.btreeStatic;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.syscat.syscatIndexes;
import com.taldevex.syscat.syscatIxCol;
import com.taldevex.syscat.syscatIxColList;

import java.text.Collator;
import java.util.Locale;

/**
 * Index Definition Class
 * Holds information about an index within the database.
 *
 * This class stores information about the index:  
 * depth, number of leaf pages, root page and selectivity factors.
 * Statistics are read from the btreeControlPage of the index.
 **/
public class defIndex
{
    /**	The cached Catalog Def for this syscatIndex  */
	private syscatIndexes catalogIndexes;

    /**	The cached Catalog Def List for the index column list for this index  */
    private syscatIxColList indexColumnList;

    /** Page of the control page describing this index. */
    private int controlPageId = 0;
	/**
	 * Page of the root node of the index.
	 */
    private int rootPageId = 0;
	/** Depth of the index */
    private int depth = 0;
    /** Number of leaf pages of the index */
    private int numberOfLeafPages = 0;
	/**
	* Key SQL Types of the index.
	*/
    private int sqlDataTypes[] = null;
	/** Selectivity factor for column. */
    private int selectivityFactors[] = null;

	/**	the locale which corresponds to the collator used by this index */
	private Locale locale = null;

    private defTable tableDef;
	/**
	 * Lengths and SQL types of the non-key columns for the clustered index.
	 * The length here is the length of a single element.
	 */
    private short nonKeyColumnLengths[] = null;
    private short nonKeyDataTypes[] = null;
    private int numNonKeyCols = 0;

	/** Version Number of the index pages */
	private int versionNumber;	
	
	/** In-memory indicator to determine if this is a unique index which allows null values */
	private boolean uniqueAllowsNulls = false;

	/** In-memory indicator to determine if this index is on any character columns */
	private boolean hasCharCols = false;

    /** Constructor */
	public defIndex(syscatIndexes catalogIndexes, defTable tableDef)
        throws dbexcpException {

        // Uses the catalog's first page as the control page.
        this(catalogIndexes, tableDef, catalogIndexes.getFirstPage());
	}


    /** Constructor */
	public defIndex(syscatIndexes catalogIndexes, defTable tableDef, int controlPageId)
	    throws dbexcpException {

		this.catalogIndexes = catalogIndexes;
       	this.tableDef = tableDef;
       	this.controlPageId = controlPageId;

        this.indexColumnList = new syscatIxColList();
        this.indexColumnList.extractData(catalogIndexes.getColListBuf());

        // Non-key data is gathered only for unique and clustered-primary indexes.
        if (isNonUnique() || (isPrimary() && !isClustered()))
        {
            // Nothing to collect about non-key columns in this case.
        }
        else // processing unique index, primary clustered index
        {	
			// Byte lengths are kept only for table type 2.
			boolean loadFromHeap = (tableDef.getTableType() == 2);

			defIndex primaryIndex = tableDef.getPrimaryIndex();
			collxnVector colVector = tableDef.getColumnDefVector();
			int numCols = colVector.size();
			nonKeyDataTypes = new short[numCols];
			if (loadFromHeap)
				nonKeyColumnLengths = new short[numCols];

			for (int i=0;i<numCols;i++) {
				defColumn col = (defColumn)colVector.elementAt(i);			
				int colId = col.getColumnId();
				// check table def for any unique indexes allowing nulls
				if (!isPrimary() && isIndexKeyColumn(colId) && col.isColumnNullable())
					uniqueAllowsNulls = true;

				// A clustered primary index carries the columns outside its key; a clustered
				// secondary one carries the primary key columns.
				if (isClustered() && 
						((isPrimary() && !isIndexKeyColumn(colId)) || (!isPrimary() && primaryIndex.isIndexKeyColumn(colId)))) {
					nonKeyDataTypes[numNonKeyCols] = (short)col.getColumnType();

		    		if (loadFromHeap) {		    		
						// fixed byte length for fixed-size column types, -1 otherwise
						if (col.getColumnType() == 4) 
							nonKeyColumnLengths[numNonKeyCols] = 4;
						else if (col.getColumnType() == 5) 
							nonKeyColumnLengths[numNonKeyCols] = 2;
						else if (col.getColumnType() == 9) 
							nonKeyColumnLengths[numNonKeyCols] = 8;
						else if (col.getColumnType() == 16) 
							nonKeyColumnLengths[numNonKeyCols] = 1;
						else
							nonKeyColumnLengths[numNonKeyCols] = -1;
					}

					numNonKeyCols++;
				}
			}
			// if uniqueness can be violated, no need for the other columns
			if (uniqueAllowsNulls) {
			    numNonKeyCols = 0;
				nonKeyDataTypes = null;
			}
        }

        // Save the SQL Types
        collxnVector keyCatalogIndexColumns = (indexColumnList.getColList());
        // Clustered indexes that are non-unique or allow nulls append the primary key columns
        // after their own key.
        int nonClumpedNumNonKeyCols = getNumNonIndexKeyColsInIndexKey();
        sqlDataTypes = new int[keyCatalogIndexColumns.size() + nonClumpedNumNonKeyCols];
        Locale loc = tableDef.getLocale();

        for (int i = 0; i < sqlDataTypes.length; i++)
        {
            int datatype;

            // index column type
            if (i < keyCatalogIndexColumns.size())
            {
                syscatIxCol ixcol = (syscatIxCol)keyCatalogIndexColumns.elementAt(i);
                int colid = ixcol.getColId();
                // Find out the column corresponding to this column id.
                datatype = tableDef.getColDefOf(colid).getColumnType();
            }
            else // primary key column datatype
            {
                defIndex primindex = tableDef.getPrimaryIndex();
                // Positions past the index's own columns take the primary index's type at the
                // offset.
                datatype = primindex.getSQLDataTypeForElement(i-keyCatalogIndexColumns.size());
            }

            // convert internal column type
            if (datatype == 124) {
            	datatype = 40;
            } else if (datatype == 121 ||
                       datatype == 122 ||
                       datatype == 123) {
				datatype = 30;
			}
			 
			sqlDataTypes[i] = datatype;	

			// in-memory indicator if this index is on textual columns
			if (sqlDataTypes[i] == 1 || 
				sqlDataTypes[i] == 12 || 
				sqlDataTypes[i] == 40) {
					// use the locale of the table
					hasCharCols = true;
					locale = loc;				
			}	
		}


        /**
         * Load the statistics of the index.
         */
		getIndexStatistics ();

	} // End Constructor


     /**
      *  Get a reference to the schema version of this index definition object
      */
     public final syscatIndexes getCatalogDef() {
		 return this.catalogIndexes;
     } // End getCatalogDef()


     /**
      *  Returns a reference to the Table definition object which this index is on.
      */
     public final defTable getTableDef() {
		 return this.tableDef;
     } // End getTableDef()

     /**
      *  Set a reference to the Table definition object which this index is on.
      */
     public final void setTableDef( defTable def ) {
		 this.tableDef = def;
     } // End setTableDef()

     /**
      *  Returns the column id on the element i
      */
     public final int getKeyColumnId( int element)
		 throws dbexcpException
	 {
        // Positions past the own columns map into the primary index only when the key was extended
        // with it; otherwise -1.
        if (element >= indexColumnList.size() ) {
			if (isClustered() && (isNonUnique() || isUniqueAndAllowsNulls())) {
				defIndex index = tableDef.getPrimaryIndex();
	    		return index.getKeyColumnId(element - indexColumnList.size());
			} else {
		      return -1;
			}
		} 

		return indexColumnList.getIndexColumn(element).getColId();
	}

     /**
      *  Returns the element on which the column id sits.
      */
     public final int getKeyElementNumber(int colid)
		 throws dbexcpException
	 {

		 int numElements = indexColumnList.size();
         for (int element = 0; element < numElements; element++) {
			if (indexColumnList.getIndexColumn(element).getColId()==colid)
				return element;
		 }

		// check in primary index if column not found in this index
		if (isClustered() && (isNonUnique() || isUniqueAndAllowsNulls())) {
			defIndex index = tableDef.getPrimaryIndex();
			int clElement = index.getKeyElementNumber(colid);
			if (clElement != -1)
				return clElement + indexColumnList.size();
		} 
		return -1;
	}


    /**
     * Get a non-key column id for a clustered index.
     * @return the local col id of the column, or -1
     */
     public final int getNonKeyColumnId(int i)
		 throws dbexcpException {
	 
		 // Returns -1 unless the index is clustered and carries non-key columns.
		 if (!isClustered() || isNonUnique() || isUniqueAndAllowsNulls())
			return -1;

		// get column number from the columnDef collection
		if (isPrimary()) {
			collxnVector columnCollection = tableDef.getColumnDefVector();
			int numColumns = columnCollection.size();

			int nonKeyColumnId = 0;

			// The counter is raised before the compare, so i counts from 1 here.
			for (int n = 0; n < numColumns; n++) { 
				defColumn colDef = (defColumn)columnCollection.elementAt(n);
				int colId = colDef.getColumnId();
				if (!isIndexKeyColumn(colId))
					nonKeyColumnId++;

				if (nonKeyColumnId == i) 
					return colId;
			}

		}
		else {
			// get column of primary index 
			return tableDef.getPrimaryIndex().getKeyColumnId(i);
		}

		return -1;
	}

    /**
     * get the ordinal of a column which is a non-key column (primary-key column) of this index
     * @param colid local col id
     * @return the column ordinal for the column
     */
     public final int getNonKeyElementNumber(int colid)
		 throws dbexcpException {

		 if (!isClustered() || isNonUnique() || isUniqueAndAllowsNulls())
			return -1;

		// get column number from the columnDef collection
		if (isPrimary()) {
			collxnVector columnCollection = tableDef.getColumnDefVector();
			int numColumns = columnCollection.size();

			int nonKeyColumnId = 0;

			// Unlike getNonKeyColumnId, this ordinal counts from 0.
			for (int n = 0; n < numColumns; n++) { 
				defColumn colDef = (defColumn)columnCollection.elementAt(n);
				int cid = colDef.getColumnId();
				if (!isIndexKeyColumn(cid)) {
					if (cid == colid)
						return nonKeyColumnId;
					else
						nonKeyColumnId++;

				}
			}

		}
		else {
			// check in primary index for an ordinal value
			return tableDef.getPrimaryIndex().getKeyElementNumber(colid);
		}

		return -1;
	}



    /**
     *  Returns the Index Organization Type.
     */
     public final int getIndexOrganizationType () {
	return catalogIndexes.getIndexOrgType();
     }

    /**
     *  Returns the Index-Type: PRIMARY, UNIQUE, NONUNIQUE.
     */
     public final int getIndexType () {
	return catalogIndexes.getIndexType();
     }

    /**
     *  Whether the index organization type is key sequenced.
     */
     public final boolean isClustered () {
		return catalogIndexes.getIndexOrgType() == 12;
     }

    /**
     *  Whether the index is on a temporary table.
     */
     public final boolean isTemporaryIndex () {
		return this.getTableDef().getTableType() == 5;
     }

     /**
      *  Returns the Index-Type: PRIMARY.
      */
      public final boolean isPrimary () {
         return catalogIndexes.getIndexType() == 1;
      }

     /**
      *  Whether the index is UNIQUE or PRIMARY.
      */
      public final boolean isUnique () {
         return (catalogIndexes.getIndexType() == 2 ||
			isPrimary());
      }

     /**
      *  Returns whether the unique index allow null values.
      */
      public final boolean isUniqueAndAllowsNulls () {
         return uniqueAllowsNulls;
      }
	 
     /**
      *  Whether the index is NONUNIQUE.
      */
      public final boolean isNonUnique () {
        return catalogIndexes.getIndexType() == 4;
      }

    /**
     *  Returns the sort type of the index column.
     */
     public final int getSortType (int element)
		 throws dbexcpException {

        if (element >= indexColumnList.size()) {
			if (isClustered() && (isNonUnique() || isUniqueAndAllowsNulls())) { 
				defIndex index = tableDef.getPrimaryIndex();
		    		return index.getSortType(element - indexColumnList.size());
		    	}
			else
				return -1;
		}  
		
		return indexColumnList.getIndexColumn(element).getSortType();
      }

    /**
     *  Is the index col descending?
     */
     public final boolean isDescIndexCol (int element)
		 throws dbexcpException {
		// Sort type 0 means descending.
		return (getSortType(element) == 0);
      }


    /**
     *  Whether the index has descending columns
     */
     public final boolean getHasDescIndexCols ()
		 throws dbexcpException {

		 // Also checks appended primary key columns where present.
		 int numElements = getNumberOfKeyColumns();
	     for (int i=0;i<numElements;i++)
			 if (isDescIndexCol(i)) return true;

		 return false;
     }

     public final int getDepth() {
        return depth;
     }

     /**
      *  The number of key columns is just its columns, or if the index is clustered and not unique,
      *  then its columns and the primary index columns.
      */
     public final int getNumberOfKeyColumns()
		 throws dbexcpException {

		// Adds the primary index key count when the key is extended with it.
		if (isClustered() && (isNonUnique() || isUniqueAndAllowsNulls()))
		    return indexColumnList.size() + tableDef.getPrimaryIndex().getNumberOfKeyColumns();
		else
		    return indexColumnList.size();    	

	}


     /*
      *  The number of non-key columns
      */
     public final int getNumNonKeyCols()
         {
			return numNonKeyCols;
		    
	}



     /**
      *  Returns the version number of the index pages.
      */
      public final int getVersionNumber () {
		return this.versionNumber;
      }

     /**
      * Get the non-indexkey pkey  column count
      * Note that primary keys that make up the index key are not counted.
      */
     public final short getNumNonIndexKeyColsInIndexKey() throws dbexcpException {

    	if (!isClustered()) return 0;	

    	if (isPrimary())
        		return 0;



    	if (isNonUnique() || isUniqueAndAllowsNulls()) {
    		// number columns in primary index
    		return (short)tableDef.getPrimaryIndex().getNumberOfKeyColumns();
    	}

        return 0;
     }

     /**
      * Get the pkey  column count
      * Each primary key counted. See getNumNonIndexKeyColsInIndexKey() above for primary key part.
      */
     public final short getNumPkeyColsInIndexKey() throws dbexcpException {

    	    // Non-clustered indexes always report 1.
    	    if (isClustered()) {

                if (isPrimary()) {
    	    		return (short)indexColumnList.size();
    	    	}

                // return the pkeys in the primary key.
                if (isNonUnique() || isUniqueAndAllowsNulls()) {
    	    		return (short)tableDef.getPrimaryIndex().getNumberOfKeyColumns();
    	    	}	
	
    	    	return 0;
    	    	
    	    } else return 1;
     }


     public final int getNonKeyColLen (int index) {
		// Returns -1 when no lengths were kept; each length is one element's size, or -1 for
		// variable size.
		if (nonKeyColumnLengths == null || numNonKeyCols==0)
			return -1;
			
		return nonKeyColumnLengths[index];
     }

     public final int getNumberOfLeafPages() {
	return numberOfLeafPages;
     } 

     /* Return the index id */
     public final int getIndexId() {
	return catalogIndexes.getIndexId();
     }

     public final int getControlPageId() {
	return controlPageId;
     }

     public final void setControlPageId(int id) {
		controlPageId = id;
     }

     public final int getRootPageId() {
	return rootPageId;
     }

     /**
      * Two indexes are equal when they share a control page.
      */
     public final boolean equals( defIndex index ) {
	return ( (index.getControlPageId ()) == (getControlPageId ()) );
     }

     public final synchronized int getSelectivityFactor ( int index ) {
       	return selectivityFactors[index];
     }
		
     /**
	 * Computes the number of unique entries for the column at this element
	 * from the selectivity factors of this and the previous element.
	 */
     public final int computeColumnUEC ( int index ) {

		// Selectivity factors are cumulative, so dividing by the previous one gives this column's
		// unique count rounded up, e.g. 100 / 8 gives 13; a previous factor of 0 yields 0.
		int currentSF = getSelectivityFactor(index);
		if (index == 0) 
			return currentSF;

		int previousSF = getSelectivityFactor(index-1);
		if (previousSF == 0)
			return 0;

		return (int)Math.ceil( ((double)currentSF) / ((double)previousSF) );
     }

     public final int getSQLDataTypeForElement(int element)
	      throws dbexcpException {

		int sqlsize = sqlDataTypes.length;

	    // Positions past the key fall into the non-key types.
	    if (element < sqlsize && element >=0)
		    return sqlDataTypes[ element ];
	    else if (numNonKeyCols != 0)
		    return nonKeyDataTypes[ element - sqlsize ];

		return -1;
     }

     public final int getSQLDataTypeForNonKeyElement(int element)
	      throws dbexcpException {

	    if (numNonKeyCols != 0)
		    return nonKeyDataTypes[ element];
		else
			return -1;

     }

    /**
	 * @return the in-memory indicator as to if this index is on any character columns
	 */
	public final boolean getHasCharCols() {
		return hasCharCols;
	}
	
    /**
	 * returns the locale as a Java object used by this index
	 */
	public final Locale getLocale() {

	    return locale;
	}

	/**
	 * Get the collator which sorts the index.  If no locale is set, returns null.
	 * @return the collator if this is a collated index.
	 */
	public final Collator getCollator() {

		Collator collator = null;
		if (locale != null) {
			collator = Collator.getInstance(locale);
		}
		return collator;
	}


	/**
	 * @param colIdsIfc array of column Ids.
	 * @return boolean indicating if this index's columns match the column Id array.
	 */
	public final boolean isColMatches(int[] colIdsIfc)
		 throws dbexcpException {
		// Compares only the index's own columns, in order.
		if (colIdsIfc.length != indexColumnList.size()) 
			return false;

		for (int col=0;col<indexColumnList.size();col++)
			if (colIdsIfc[col] != getKeyColumnId(col))
				return false;

		return true;
	}

    /**
	 * Determines if the index is affected by the update
     * @param colVector columns in the update statement
	 * @return boolean indicating if this index is updated
	 */
	public final boolean isIndexAffected(collxnVector colVector)
		 throws dbexcpException {
		
		// if primary index of clustered key sequenced file
		if (isClustered() && isPrimary())
			return true;

		boolean indexUpdated = false;
		collxnIEnumerator en = colVector.elements();

		while ((!indexUpdated) && en.hasMoreElements()) {
            // The vector is expected to hold Integer column ids.
            int colId = (Integer)en.nextElement();
			indexUpdated = isIndexKeyColumn(colId);
			// Clustered unique indexes without nulls also store primary key columns, so updating
			// those affects it too.
			if (!indexUpdated && isClustered() && isUnique() && (!isUniqueAndAllowsNulls())) {
				indexUpdated = tableDef.getPrimaryIndex().isIndexKeyColumn(colId);
			}
		}
		
		return indexUpdated;
	}

   /**
    * Determines if the column is part of the index key
    * @param colId local column id
    * @return boolean indicating if the column is a key column of this index
    */
   public final boolean isIndexKeyColumn(int colId)
        throws dbexcpException {

      for (int kcol=0;kcol<indexColumnList.size();kcol++)
          if (colId == getKeyColumnId(kcol)) {
               return true;
           }

      if (isClustered() && (isNonUnique() || isUniqueAndAllowsNulls())) {
          defIndex pindex = tableDef.getPrimaryIndex();
          return pindex.isIndexKeyColumn(colId);
      }

      return false;
   }

    /**
     * Determines if the column is part of the index
     * @param colId local column id
     * @return boolean indicating if the column is part of this index
     */
    public final boolean isIndexColumn(int colId)
            throws dbexcpException {

        // If a colId is in a clustered primary index, we should count it as part of the index.
        if (isClustered()) {
            if (isPrimary())
                return true;
        }

        // Otherwise, check if it's a part of the key columns
        if( isIndexKeyColumn(colId))
          return true;

        // If the index is "unique not null" clustered
        // and it's a "primary key" column
        // count it as in index.
        if (isClustered() && isUnique() && ! isUniqueAndAllowsNulls()) {
             defIndex pindex = tableDef.getPrimaryIndex();
             return pindex.isIndexKeyColumn(colId);
        }

        return false;
    }

	 public java.lang.String toString() {
	 	try {
	     String val = "Index Name: " + catalogIndexes.getIndexName() + " Depth: " + depth + " # leaf pages: " + numberOfLeafPages + " Locale: " + locale + " Columns follow... \n";
	     for (int i=0;i<indexColumnList.size();i++) {
			val += " ColID: " + getKeyColumnId(i) + " SF: " + getSelectivityFactor(i);
	     }

		 val += "\n";

		 for (int j=0;j<indexColumnList.size();j++) {
			val += " ColID: " + getKeyColumnId(j) + " Datatype: " + getSQLDataTypeForElement(j);
	     }

	     val += "\n";

	     return val;

		 } catch (Exception e) {
			 return "ERROR";
		 }
	 }

	 public void getIndexStatistics() throws dbexcpException 
	{

		 // Control page 0 means no stored index, so placeholder statistics are used.
		 if (controlPageId == 0) {
			 this.createFakeStatistics();
			 return;
		 }

		//Control Page has information we need to turn into this objects stats and content information.		 
		 btreeControlPage controlPage = btreeStatic.getControlPage(controlPageId);
		 // The latch is held while the page is read and freed at the end; an exception between
		 // leaves it held.
		 controlPage.getLatch((byte) 1);

		 this.depth = controlPage.getIndexLevel();
		 this.rootPageId = controlPage.getNextPageId();
		 this.numberOfLeafPages = controlPage.getLeafPages();

		 // Synchronized to match getSelectivityFactor, which reads the array under the same lock.
		 synchronized (this)
		 {
			 this.selectivityFactors = controlPage.getSFList();
		 }
	 
		 this.versionNumber = controlPage.getVersionNumber ();
		 
		 // set some table statistics information
		 if (isClustered() && isPrimary() && this.selectivityFactors.length == indexColumnList.size()) {
	         tableDef.setNumberOfPages (controlPage.getPages() );
	         tableDef.setNumberOfRows (this.selectivityFactors[indexColumnList.size()-1]);
	         tableDef.setWriteOpCounter (controlPage.getWriteOpCounter());
		 }

		 controlPage.releaseLatchAndPage(); 
     }

     /**
      * Creates fake stats for an index that has no control page.
      */
     public final void createFakeStatistics() throws dbexcpException {

		 // see if any statistics are loaded
		 if (selectivityFactors == null)
			 selectivityFactors = new int[indexColumnList.size() + this.getNumNonIndexKeyColsInIndexKey()];

		 // set some fake statistics
		 depth = 1;
		 versionNumber = 45;
     }

     public final syscatIxColList getKeyColList() {
		return indexColumnList;
     }

     public final int getIndexPageSize()
	 {
		 return catalogIndexes.getIndexPageSize();
	 }

}
