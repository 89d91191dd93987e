package com.taldevex.table;

import com.taldevex.btree.btreeIndex;
import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defIndex;
import com.taldevex.dt.dtNumber;
import com.taldevex.transxn.transxnBase;

import java.text.Collator;

/**
 * This class is used to map a set of table columns to an index.
 *
 */
public class tableIndexFieldMap
{

    //List of table columns that form the index key.
    private collxnVector keyFields = null;

    //The btreeIndex object.
    private btreeIndex index = null;

    //The controlPageId of the table that this index belongs to.
    private int tablePageId;

    //List of table columns, if any, that are added to the data part of the
    //index entry. Used by clustered indexes only.
    private collxnVector dataFields = null;

    //defIndex object corresponding to this index.
    private defIndex indexDef = null;

    //True if current table is keySequenced (table type 2).
    private boolean keySequenced = false;

    //Cached key, so that we do not need to construct the key object everytime
    //that a key is built.
    private btreeKey cachedKey = null;

    //Cached key, so that we do not need to construct the key object everytime
    //that a key is built. Used for update portion.
    private btreeKey cachedUpdateKey = null;

    //Convenience object that is used to help convert dt objects to primitives.
    private dtNumber numberConverter = null;

    //Used for writing data fields to a byte array.
    private bufferOutputStream dataStream = null;

	//indicates whether updates are done in place or not.
	private boolean updateInPlace = false;


    /**
     * Constructor.
     * @param tablePageId  The table this index belongs to.
     * @param indexDef The index definition.
     * @param access Contains required objects needed.
     * @param updateInPlace True if updates only replace the index entry data.
     */
    public tableIndexFieldMap(int tablePageId,
        defIndex indexDef, tableAccess access, boolean updateInPlace)
        throws dbexcpException
    {
        keyFields = new collxnVector();
        this.tablePageId = tablePageId;
        this.indexDef = indexDef;
        this.updateInPlace = updateInPlace;

        index =
            new btreeIndex(indexDef.getControlPageId(), tablePageId,
                indexDef.getRootPageId(), indexDef.getDepth(), access);
        keySequenced = this.indexDef.getTableDef().getTableType() == 2;
        index.setKeySequencedTable(this.indexDef.isClustered());
        index.setIndexType(this.indexDef.getIndexType());
        index.setUniqueIndexAllowsNulls(this.indexDef.isUniqueAndAllowsNulls());
        index.setNumPkeyCols(this.indexDef.getNumPkeyColsInIndexKey());

        // The char and desc flags are only ever turned off here, never set to true.
        if(!this.indexDef.getHasCharCols()) {
            index.setHasCharFields(false);
        }
        
        if(!this.indexDef.getHasDescIndexCols()) {
            index.setHasDescFields(false);
        }

        index.setLogOff(access.getLogOff());
    }

    /**
     *  The tableFieldNumber specifies the column index of the table column
     *  that is part of the index key. The column index needs to be added in
     *  the correct order.
     *  @param tableFieldNumber Column index of the table column.
     *  @param indexSortType The sort order of the index field.
     *  @param sqlType The SQL data type of the column.
     *  @param collator The type of collation to use for CHAR/VARCHAR columns
     *                  or null for case sensitive
     */
    public void addKeyField(int tableFieldNumber, int indexSortType,
		int sqlType, Collator collator)
    {
        // Fields must be added in key order, since buildKey appends them in list order.
        keyFields.addElement(
			new tableIndexField(tableFieldNumber, indexSortType,
				sqlType, collator));
    }

	public void addDataField(int tableFieldNumber, int indexSortType,
		int sqlType, Collator collator)
	{
		// The list is created lazily. While it is null, buildKey attaches no data fields, and a
		// primary clustered index gets a zero-length data range instead.
		if (dataFields == null)
			dataFields = new collxnVector();
        dataFields.addElement(
			new tableIndexField(tableFieldNumber, indexSortType,
				sqlType, collator));
	}


    /**
     * Deletes the specified row from the corresponding index.
     * @param row The tableRow object represents the row to be deleted.
     */
    void deleteRow(tableRow row)
        throws dbexcpException
    {
        // The delete key is built without data fields, except when forceUpdate applies for
        // clustered indexes.
        index.deleteKey(buildKey(row, false, /*forUpdate*/false), true);
    }

    /**
     * Inserts the specified row into the corresponding index.
     * @param row The tableRow object represents the row to be inserted.
     */
    void insertRow(tableRow row, transxnBase transxn)
        throws dbexcpException
    {
		try {
			btreeKey key = buildKey(row, true, /*forUpdate*/false);
			index.insertKey(key, transxn);
		} catch (dbexcpException dbe) {
			// Errors 25222 and 10066 are raised again with the index, schema and table names as
			// arguments. Any other error propagates unchanged.
			if (dbe.getErrorCode() == 25222) {
				Object args[] = new Object[2];
				args[0] =
					indexDef.getCatalogDef().getIndexName();
				args[1] =
					indexDef.getTableDef().getTableName().getTableName()
								.getStringValue();
				throw new dbexcpException(
					25222, args);
			}
			if (dbe.getErrorCode() == 10066) {
				Object args[] = new Object[3];
				args[0] =
					indexDef.getTableDef().getTableName().getSchemaName().
						getStringValue();
				args[1] =
					indexDef.getTableDef().getTableName().getTableName().
						getStringValue();
				args[2] =
					indexDef.getCatalogDef().getIndexName();

				throw new dbexcpException(
					10066, args);
			}
			throw dbe;
		}
    }

    /**
     * Updates the specified row in the corresponding index.
     * @param row The tableRow object represents the row to be updated.
     */
    void updateRow(tableRow row, transxnBase transxn) throws dbexcpException {
        //Lets switch to the 'update' copy of the field values.
        row.swapUpdateValue();
        btreeKey insertKey = buildKey(row, true, /*forUpdate*/true);
        //Now lets get back the 'original' copy of the field values.
        row.swapUpdateValue();
		try {
			// In-place mode replaces only the entry's data and keeps the existing key. Otherwise
			// the old entry is removed and the new one is inserted, in that order.
			if (updateInPlace) {
				index.updateData(insertKey);
			} else {
				btreeKey deleteKey = buildKey(row, false, /*forUpdate*/true);
				index.deleteKey(deleteKey, true, true);
				index.insertKey(insertKey, transxn);
			}
		} catch (dbexcpException dbe) {
			if (dbe.getErrorCode() == 25222) {
				Object args[] = new Object[2];
				args[0] =
					indexDef.getCatalogDef().getIndexName();
				args[1] =
					indexDef.getTableDef().getTableName().getTableName().getStringValue();
				throw new dbexcpException(
					25222, args);
			}
			if (dbe.getErrorCode() == 10066) {
				Object args[] = new Object[3];
				args[0] =
					indexDef.getTableDef().getTableName().getSchemaName().
						getStringValue();
				args[1] =
					indexDef.getTableDef().getTableName().getTableName().
						getStringValue();
				args[2] =
					indexDef.getCatalogDef().getIndexName();

				throw new dbexcpException(
					10066, args);
			}
			throw dbe;
		}
    }

    /**
     * Recreates the internal btreeIndex object from the given index
     * definition.
     * @param newTablePageId The new table pageId.
     * @param indexDef The index definition to use now.
     * @param access Contains required objects needed.
     */
    void rebind(int newTablePageId, defIndex indexDef, tableAccess access)
        throws dbexcpException
    {

        // Rebinding is only allowed for the same index id. A mismatch raises error 35000 naming
        // this class and both ids.
        if (indexDef.getIndexId() != this.indexDef.getIndexId()) {
            Object args[] = new Object[3];
            args[0] = "tableIndexFieldMap";
            args[1] = new Integer(this.indexDef.getIndexId());
            args[2] = new Integer(indexDef.getIndexId());
            throw new dbexcpException(35000, args);
        }

        //Create a new btreeIndex object, and change the depth, etc,
        //of this index from the indexDef object.
        tablePageId = newTablePageId;
        this.indexDef = indexDef;
        // A fresh btreeIndex is built so that the new root page and depth take effect. Unlike the
        // constructor, the log-off setting is not reapplied here.
        index =
            new btreeIndex(indexDef.getControlPageId(), tablePageId,
                indexDef.getRootPageId(), indexDef.getDepth(), access);
        index.setKeySequencedTable(this.indexDef.isClustered());
        index.setIndexType(this.indexDef.getIndexType());
        index.setUniqueIndexAllowsNulls(this.indexDef.isUniqueAndAllowsNulls());
		index.setNumPkeyCols(this.indexDef.getNumPkeyColsInIndexKey());

		if (!this.indexDef.getHasCharCols()) {
			index.setHasCharFields(false);
		}
        
        if (!this.indexDef.getHasDescIndexCols()) {
            index.setHasDescFields(false);
        }
    }

    /**
     * Returns the btreeIndex object of this index.
     */
    public btreeIndex getIndex()
    {
        return index;
    }

    /**
     * Returns the key the row is entered into the index with.
     */
    public btreeKey buildInsertKey(tableRow row) throws dbexcpException
    {
        return buildKey(row, true, /*forUpdate*/false);
    }

    /**
     * Returns the controlPageId of this index.
     */
    int getControlPageId()
    {
        return indexDef.getControlPageId();
    }


    /**
     * Builds a btreeKey object from the supplied tableRow.
     * Adds the table row pointer to the key if the index is not clustered.
     * @param row The tableRow for which the btreeKey needs to be created.
     */
    private btreeKey buildKey(tableRow row, boolean forWrite, boolean forUpdate)
        throws dbexcpException
    {
		boolean clustered = indexDef.isClustered();

        // The write key used by updates has its own cache slot, so building the delete key for the
        // old values does not overwrite the insert key already built for the new values. Both
        // slots stay null here, so a new key is allocated on every call.
        btreeKey key = (forUpdate && forWrite) ? cachedUpdateKey : cachedKey;
        if (key == null) {
            key = new btreeKey(keyFields.size());
        } else {
            key.reinitialize();
        }

		bufferRange indexField = null;

        collxnIEnumerator elements = keyFields.elements();
        while (elements.hasMoreElements()) {
            tableIndexField indexField1 =
                (tableIndexField) elements.nextElement();
            indexField = row.getFieldValue(indexField1.getTableFieldNumber());

			// if this is the special update case and we're on a pagepointer
			// we have to make sure we have an exclusive copy of the bits,
			// stored back into the row.
            if (forUpdate && clustered && 
				indexDef.isPrimary() && indexField.isPagePointer()) {
				indexField = indexField.makeCopy();
                row.setFieldValue(indexField1.getTableFieldNumber(), indexField);
            }


			// For key-sequenced tables, SQL types 4, 5 and 9 are stored as native int, short and
			// long key elements rather than raw buffers. The continue skips collation and
			// sort-order handling for those columns.
			if (keySequenced) {
				switch (indexField1.getSQLDataType()) {
					case 4:
					{
						if (numberConverter == null)
							numberConverter = new dtNumber();
						numberConverter.setBufferRange(indexField);
						numberConverter.setSQLType(4);
						numberConverter.setExact(true);
						key.addIntElement(numberConverter.intValue());
						continue;
					}
					case 5:
					{
						if (numberConverter == null)
							numberConverter = new dtNumber();
						numberConverter.setBufferRange(indexField);
						numberConverter.setSQLType(5);
						numberConverter.setExact(true);
						key.addShortElement(numberConverter.shortValue());
						continue;
					}
					case 9:
					{
						if (numberConverter == null)
							numberConverter = new dtNumber();
						numberConverter.setBufferRange(indexField);
						numberConverter.setSQLType(9);
						numberConverter.setExact(true);
						key.addLongElement(numberConverter.longValue());
						continue;
					}
				}
			}

			// Collation must be set before the sort-order check, because the branch below tests
			// the collator that this call places on the value.
			applyCollation(indexField1, indexField);

			// Sort type 0 stores a complemented copy, never the row's own buffer. Without a
			// collator the bytes are complemented. With a collator the copy is only flagged as
			// complemented.
			if (indexField1.getIndexSortType() == 0) {
                if (indexField.getCollator() == null) {
	                //Data files of version 43 keep VARCHAR keys in
	                //complement mode 1, all others use mode 0.
	                if (indexDef.getVersionNumber() == 43 && 
	                        indexField1.getSQLDataType() == 12) {
	                    indexField =
	                        indexField.makeCopyAndCompliment(1);
	                } else {
	                    indexField = indexField.makeCopyAndCompliment(0);
	                }
				} else {
					indexField = indexField.makeCopy();
					indexField.setComplimented(true);
				}
			}
			key.addBufferElement(indexField);
        }

		// terminate the index key with the pointer to the row
		if (!clustered)
			key.addBufferElement(row.getRowPointer());


		// For index type 2 that does not allow nulls in a unique index,
		// the data fields are always written.
		boolean forceUpdate = indexDef.getIndexType() == 2
				&& !indexDef.isUniqueAndAllowsNulls();

        // Data fields are only attached for clustered indexes, and only when writing or when
        // forceUpdate is set. Delete keys for other indexes carry key elements only.
        if (clustered && (forWrite || forceUpdate)) {
			if (dataFields != null) {
				// The buffer is sized exactly before writing. Fixed columns use their compact
				// length. Variable columns use their length plus the size of the length prefix.
				// For example, a 10-byte value adds 10 plus sizeofVariableShort(10) when
				// key-sequenced, or 10 plus sizeofVariableShort(11) otherwise.
				int totalDataFieldLength = 0;

				int numDataFields = dataFields.size();
				for (int ii = 0; ii < numDataFields; ii++) {
					// Data-field position ii is used both as the non-key column index in the
					// definition and as the position in dataFields. The two lists must be added in
					// the same order.
					int compactLength = indexDef.getNonKeyColLen(ii);
					if (compactLength != -1) {
						totalDataFieldLength += compactLength;
					} else {
						int dataFieldLength =
							row.getFieldValue(
								((tableIndexField) dataFields.elementAt(ii)).getTableFieldNumber()).getLength();
						//Reserve room for the length prefix as well.
						int dataFieldLengthWithSpare = dataFieldLength;

						// The prefix size must match the writer used in writeDataFields.
						// putBufferWithLength is used for key-sequenced tables and
						// putBtreeBufferWithLength otherwise.
						if (keySequenced) {
							dataFieldLengthWithSpare +=
								bufferRange.sizeofVariableShort(
									dataFieldLength);
						} else {
							dataFieldLengthWithSpare +=
								bufferRange.sizeofVariableShort(
									dataFieldLength + 1);
						}

						totalDataFieldLength += dataFieldLengthWithSpare;
					}
				}

				writeDataFields(
					row, key, numDataFields, totalDataFieldLength);
			}
			else if (indexDef.isPrimary()) {
				//A primary index without data fields gets a zero length
				//data range.
				byte rowdata[] = new byte[0];
				key.addData(new bufferRange(rowdata));
			}
        }
		return key;
    }

    /**
     * Writes each data field in dataFields order into a freshly allocated array of exactly
     * reservedCompactLength bytes, then attaches it as the key's data. The stream object is reused
     * across calls, but the byte array is new every time, so each key owns its data.
     */
    private void writeDataFields(
        tableRow row,
        btreeKey key,
        int numDataFields,
        int reservedCompactLength)
        throws dbexcpException
    {
        byte dataFieldsByteArray[] = new byte[reservedCompactLength];
        bufferRange dataRange = new bufferRange(dataFieldsByteArray);

		if (dataStream == null) {
			dataStream = new bufferOutputStream(dataRange);
		} else {
			dataStream.init(dataRange);
		}

		bufferRange dataField;

        for (int ii = 0; ii < numDataFields; ii++) {
			tableIndexField idf = (tableIndexField)dataFields.elementAt(ii);
            dataField = row.getFieldValue(idf.getTableFieldNumber());
            int compactLen = indexDef.getNonKeyColLen(ii);
            if (compactLen != -1) {

				// Compact lengths 8, 4 and 2 are written as long, int and short through the number
				// converter. Any other compact length copies the field's bytes unchanged.
				if (compactLen == 8) {
	                if (numberConverter == null)
    	                numberConverter = new dtNumber();
					numberConverter.setBufferRange(dataField);
					numberConverter.setSQLType(9);
					numberConverter.setExact(true);
					long val = numberConverter.longValue();
					dataStream.putLong(val);
				} else if (compactLen == 4) {
	                if (numberConverter == null)
    	                numberConverter = new dtNumber();
					numberConverter.setBufferRange(dataField);
					numberConverter.setSQLType(4);
					numberConverter.setExact(true);
					int val = numberConverter.intValue();
					dataStream.putInt(val);
				} else if (compactLen == 2) {
	                if (numberConverter == null)
    	                numberConverter = new dtNumber();
					numberConverter.setBufferRange(dataField);
					numberConverter.setSQLType(5);
					numberConverter.setExact(true);
					short val = numberConverter.shortValue();
					dataStream.putShort(val);
				} else {
	                dataStream.putBuffer(dataField);
				}
			} else {

				//Variable length fields are written together with their length.
				if (keySequenced) {
					dataStream.putBufferWithLength(dataField);
				} else {
					dataStream.putBtreeBufferWithLength(dataField);
				}
			}
        }

		key.addData(dataRange);
    }

	/**
	* For all applicable incoming SQL Types this method will
	* set the charbuffer flag and collator type on the value
	* destined for the index field. This will facilitate the
	* correct insert to the index if this column is part of 
	* and index key and handles the ability for custom sort orders.
	*/
	private void applyCollation(tableIndexField pField, bufferRange pValue)
	{
		// Only SQL types 1, 12 and 40 are marked as character buffers. Values of other types keep
		// whatever collator and flag they already had.
		switch (pField.getSQLDataType())
        {
			case 1:
			case 12:
			case 40:
				pValue.setCharBufFlag(true);
				pValue.setCollator(pField.getCollator());
				break;
		}
	}


    /*
     *  Private class describing one table column that makes up an index field.
     */
    private class tableIndexField
    {
        //The table field column of the row that will constitute an index field.
        int tableFieldNumber;

        //The sort order of the corresponding index field.
        int indexSortType;

        //The type of collation to use for CHAR/VARCHAR columns
		Collator collator;

		//The sqlDataType of this table field
		int sqlDataType;

        public tableIndexField(int tableFieldNumber, int indexSortType,
			int sqlDataType, Collator collator)
        {
            this.tableFieldNumber = tableFieldNumber;
            this.indexSortType = indexSortType;
			this.sqlDataType = sqlDataType;
			this.collator = collator;
        }

        public int getTableFieldNumber()
        {
            return tableFieldNumber;
        }

        public int getIndexSortType()
        {
            return indexSortType;
        }

		public int getSQLDataType()
		{
			return sqlDataType;
		}

		public Collator getCollator()
		{
			return collator;
		}
    }

}
