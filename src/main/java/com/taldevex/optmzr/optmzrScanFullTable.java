package com.taldevex.optmzr;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.ref.refTable;
import com.taldevex.table.tableRow;

// Scan of all the rows of a table.
public class optmzrScanFullTable extends optmzrScan
{
    public optmzrScanFullTable(optmzrTable table)
    {
        super(table);
    }

    // Every row of the table, in storage order, read into the row of the table reference; every
    // column of the table is a field of that row, so that each row read gives all its values.
    public collxnIEnumerator rows() throws dbexcpException
    {
        refTable table = a().n();
        if (table.getTableAccess() == null && !table.isTempTable())
        {
            table.setUpTableAccess();
        }
        collxnIEnumerator rows = table.rows();
        tableRow row = table.getRow();
        collxnIEnumerator columns = table.getTableDef().getColDef();
        while (columns.hasMoreElements())
        {
            row.addField(((defColumn) columns.nextElement()).getColumnId());
        }
        return rows;
    }
}
