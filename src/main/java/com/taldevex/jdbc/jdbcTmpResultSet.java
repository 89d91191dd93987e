package com.taldevex.jdbc;

import java.util.Vector;

// Result set built in memory by the driver itself, row by row (e.g. generated keys).
public class jdbcTmpResultSet extends jdbcResultSet
{
    private jdbcResultSetMetaData metaData;
    private Vector rows = new Vector();

    public jdbcTmpResultSet()
    {
    }

    public void setMetaData(jdbcResultSetMetaData metaData)
    {
        this.metaData = metaData;
    }

    public void appendRow(Object[] row)
    {
        rows.addElement(row);
    }
}
