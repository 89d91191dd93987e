package com.taldevex.def;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.ref.refTable;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableIndexFieldMap;
import com.taldevex.table.tableIndexMap;

import java.text.Collator;

// Default mapping of index definitions to the table references that use them.
public class defDefaultIndexMapper
{
    public defDefaultIndexMapper()
    {
    }

    /**
     * Registers the index as an access path of the table reference: its table access keeps
     * the index up to date with the rows it inserts, updates and deletes. With primaryOnly
     * only a primary index is taken; with replace the indexes registered before are dropped
     * from the access first. Returns the field map made for the index, null when not taken.
     */
    public tableIndexFieldMap addToIndexMap(refTable table, defIndex index, boolean primaryOnly,
        boolean replace) throws dbexcpException
    {
        // Returning here leaves the table access and its index map untouched.
        if (primaryOnly && !index.isPrimary())
        {
            return null;
        }
        tableAccess access = table.getTableAccess();
        tableIndexMap map = access.getIndexMap();
        // With replace, or when there is no map yet, a new map is made; otherwise the index is
        // added to the existing one.
        if (map == null || replace)
        {
            map = new tableIndexMap(access.getPageId(), false, false);
            access.setIndexMap(map);
        }
        // The field map is registered before its fields are filled in by addFields.
        tableIndexFieldMap fieldMap = map.addIndexFieldMap(index, access, false);
        addFields(fieldMap, index);
        return fieldMap;
    }

    // Gives the field map the table columns its index entries are built from: the key
    // columns in key order (a clustered index that is not unique, or allows nulls, has the
    // primary key columns appended), then for a clustered index the columns it carries as data.
    private void addFields(tableIndexFieldMap fieldMap, defIndex index) throws dbexcpException
    {
        Collator collator = index.getCollator();
        int numKeyCols = index.getNumberOfKeyColumns();
        for (int i = 0; i < numKeyCols; i++)
        {
            int sqlType = index.getSQLDataTypeForElement(i);
            // Only character types get the collator; every other type is passed null.
            fieldMap.addKeyField(index.getKeyColumnId(i), index.getSortType(i), sqlType,
                isCharType(sqlType) ? collator : null);
        }

        int numDataCols = index.getNumNonKeyCols();
        for (int i = 0; i < numDataCols; i++)
        {
            int sqlType = index.getSQLDataTypeForNonKeyElement(i);
            int colId;
            int sortType;
            if (index.isPrimary())
            {
                // the non-key columns of a primary index are counted from 1
                colId = index.getNonKeyColumnId(i + 1);
                // Data columns of a primary index always take sort type 1.
                sortType = 1;
            }
            else
            {
                // a secondary index carries the primary key columns
                colId = index.getNonKeyColumnId(i);
                // Takes the sort type of the i-th primary key column, so the carried key keeps the
                // primary index's order. A table without a primary index throws
                // NullPointerException here.
                sortType = index.getTableDef().getPrimaryIndex().getSortType(i);
            }
            fieldMap.addDataField(colId, sortType, sqlType,
                isCharType(sqlType) ? collator : null);
        }
    }

    // CHAR, VARCHAR and the national character type are sorted by the collator.
    private static boolean isCharType(int sqlType)
    {
        return sqlType == 1 || sqlType == 12 || sqlType == 40;
    }
}
