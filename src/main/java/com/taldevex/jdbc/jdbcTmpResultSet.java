package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

// Result set built in memory by the driver itself, row by row (e.g. generated keys).
public class jdbcTmpResultSet extends jdbcResultSet
{
    private jdbcResultSetMetaData metaData;
    /**
     * Each element is one row as an Object[] in column order; rows need not share a length.
     */
    private Vector rows = new Vector();

    // index of the current row; -1 before the first
    private int current = -1;

    private boolean closed = false;

    private boolean lastWasNull = false;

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

    public boolean next()
        throws SQLException
    {
        checkOpen();
        // The cursor stops at rows.size(), so calling next() again after the end stays false and
        // never moves further.
        if (current < rows.size())
        {
            current++;
        }
        return current < rows.size();
    }

    public void close()
        throws SQLException
    {
        // Only the flag is set; the rows stay, but every later call except isClosed() throws
        // 86028.
        closed = true;
    }

    public boolean isClosed()
        throws SQLException
    {
        return closed;
    }

    public int getRow()
        throws SQLException
    {
        checkOpen();
        // 1-based; 0 both before the first row and after the last.
        return current >= 0 && current < rows.size() ? current + 1 : 0;
    }

    public boolean wasNull()
        throws SQLException
    {
        checkOpen();
        return lastWasNull;
    }

    public ResultSetMetaData getMetaData()
        throws SQLException
    {
        checkOpen();
        return metaData;
    }

    public int findColumn(String columnLabel)
        throws SQLException
    {
        checkOpen();
        if (metaData != null)
        {
            for (int i = 1; i <= metaData.getColumnCount(); i++)
            {
                // The label is tried before the name and the first match wins. A null label
                // matches nothing and ends in 86015.
                if (metaData.getColumnLabel(i).equalsIgnoreCase(columnLabel)
                    || metaData.getColumnName(i).equalsIgnoreCase(columnLabel))
                {
                    return i;
                }
            }
        }
        throw new dbexcpException(86015).getSQLException();
    }

    public Object getObject(int columnIndex)
        throws SQLException
    {
        checkOpen();
        if (current < 0 || current >= rows.size())
        {
            // 86028 both before the first next() and after the last row, the same code as for a
            // closed set.
            throw new dbexcpException(86028).getSQLException();
        }
        Object[] row = (Object[]) rows.elementAt(current);
        // The index is checked against this row's length, not against the metadata column count.
        if (columnIndex < 1 || columnIndex > row.length)
        {
            throw new dbexcpException(86015).getSQLException();
        }
        Object value = row[columnIndex - 1];
        // Set only when a read succeeds; a failed read leaves the previous value.
        lastWasNull = value == null;
        return value;
    }

    public String getString(int columnIndex)
        throws SQLException
    {
        Object value = getObject(columnIndex);
        return value == null ? null : value.toString();
    }

    public BigDecimal getBigDecimal(int columnIndex)
        throws SQLException
    {
        Object value = getObject(columnIndex);
        if (value == null)
        {
            return null;
        }
        try
        {
            // Surrounding spaces are allowed, e.g. " 42 " gives 42; any other text gives 86017.
            return new BigDecimal(value.toString().trim());
        }
        catch (NumberFormatException e)
        {
            throw new dbexcpException(86017).getSQLException();
        }
    }

    public int getInt(int columnIndex)
        throws SQLException
    {
        BigDecimal value = getBigDecimal(columnIndex);
        // The fraction is dropped and an overflow keeps the low 32 bits, e.g. 3.9 gives 3. SQL
        // NULL gives 0.
        return value == null ? 0 : value.intValue();
    }

    public long getLong(int columnIndex)
        throws SQLException
    {
        BigDecimal value = getBigDecimal(columnIndex);
        return value == null ? 0 : value.longValue();
    }

    public short getShort(int columnIndex)
        throws SQLException
    {
        // The cast keeps the low 16 bits, e.g. 70000 gives 4464.
        return (short) getInt(columnIndex);
    }

    public boolean getBoolean(int columnIndex)
        throws SQLException
    {
        Object value = getObject(columnIndex);
        // True only for the text "true" in any case; "1" or "yes" give false.
        return value != null && Boolean.valueOf(value.toString()).booleanValue();
    }

    private void checkOpen()
        throws SQLException
    {
        if (closed)
        {
            throw new dbexcpException(86028).getSQLException();
        }
    }
}
