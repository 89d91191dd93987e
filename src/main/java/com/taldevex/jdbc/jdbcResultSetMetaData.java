package com.taldevex.jdbc;

import com.taldevex.api.apiResultHeader;
import com.taldevex.api.apiResultMetaData;
import com.taldevex.dbexcp.dbexcpException;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

// Column descriptions of a result set, read from the engine result header.
public class jdbcResultSetMetaData implements ResultSetMetaData
{
    /**
     * Null when no header was given; the result then has no columns.
     */
    private apiResultHeader header;

    public jdbcResultSetMetaData(apiResultHeader header)
    {
        this.header = header;
    }

    /**
     * Maps an engine type code to the JDBC type: the codes are the JDBC ones except 9
     * (BIGINT), 121 to 123 (the binary types) and 30, 40 and 124 (the large objects).
     */
    public static int toJDBCType(int engineType)
    {
        // Any code not listed is returned unchanged, so the engine codes that already equal JDBC
        // codes need no case.
        switch (engineType)
        {
        case 9:
            return Types.BIGINT;
        case 121:
            return Types.BINARY;
        case 122:
            return Types.VARBINARY;
        case 123:
            return Types.LONGVARBINARY;
        case 30:
            return Types.BLOB;
        case 40:
            return Types.CLOB;
        case 124:
            return Types.LONGVARCHAR;
        default:
            return engineType;
        }
    }

    // description of a column, counted from 1; 86015 for a column not in the result
    private apiResultMetaData column(int column)
        throws SQLException
    {
        // The range is 1 to getColumnCount(), so with no header every column is out of range and
        // gets 86015.
        if (header == null || column < 1 || column > header.getColumnCount())
        {
            throw new dbexcpException(86015).getSQLException();
        }
        return header.getMetaData(column);
    }

    // a missing name is reported as the empty string
    private static String text(String value)
    {
        return value == null ? "" : value;
    }

    public String getCatalogName(int column)
        throws SQLException
    {
        return text(column(column).getDatabaseName());
    }

    public String getColumnClassName(int column)
        throws SQLException
    {
        return text(column(column).getColumnClassName());
    }

    public int getColumnCount()
        throws SQLException
    {
        return header == null ? 0 : header.getColumnCount();
    }

    public int getColumnDisplaySize(int column)
        throws SQLException
    {
        return column(column).getColumnDisplaySize();
    }

    public String getColumnLabel(int column)
        throws SQLException
    {
        apiResultMetaData md = column(column);
        // The label wins, then the name, then "", so callers such as findColumn never get null
        // here.
        return md.getColumnLabel() != null ? md.getColumnLabel() : text(md.getColumnName());
    }

    public String getColumnName(int column)
        throws SQLException
    {
        return text(column(column).getColumnName());
    }

    public int getColumnType(int column)
        throws SQLException
    {
        return toJDBCType(column(column).getColumnType());
    }

    public String getColumnTypeName(int column)
        throws SQLException
    {
        return text(column(column).getColumnTypeName());
    }

    public int getPrecision(int column)
        throws SQLException
    {
        return column(column).getColumnPrecision();
    }

    public int getScale(int column)
        throws SQLException
    {
        return column(column).getColumnScale();
    }

    public String getSchemaName(int column)
        throws SQLException
    {
        return text(column(column).getSchemaName());
    }

    public String getTableName(int column)
        throws SQLException
    {
        return text(column(column).getTableName());
    }

    public boolean isAutoIncrement(int column)
        throws SQLException
    {
        return column(column).isColumnAutoIncrement();
    }

    // character columns compare case sensitively
    public boolean isCaseSensitive(int column)
        throws SQLException
    {
        // This tests the mapped type, so engine codes 124 and 40 count as character columns too.
        switch (getColumnType(column))
        {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
        case Types.CLOB:
            return true;
        default:
            return false;
        }
    }

    public boolean isCurrency(int column)
        throws SQLException
    {
        // The column is looked up only so that a bad index still throws 86015 before the fixed
        // answer.
        column(column);
        return false;
    }

    public boolean isDefinitelyWritable(int column)
        throws SQLException
    {
        column(column);
        return false;
    }

    public int isNullable(int column)
        throws SQLException
    {
        return column(column).getColumnNullable();
    }

    public boolean isReadOnly(int column)
        throws SQLException
    {
        column(column);
        return false;
    }

    // large objects cannot be used in a WHERE clause
    public boolean isSearchable(int column)
        throws SQLException
    {
        // This tests the mapped type, so engine codes 30 and 40 are the ones reported as not
        // searchable.
        int type = getColumnType(column);
        return type != Types.BLOB && type != Types.CLOB;
    }

    public boolean isSigned(int column)
        throws SQLException
    {
        return column(column).isColumnSigned();
    }

    public boolean isWrapperFor(Class<?> iface)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("isWrapperFor");
        return false;
    }

    public boolean isWritable(int column)
        throws SQLException
    {
        column(column);
        return true;
    }

    public <T> T unwrap(Class<T> iface)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("unwrap");
        return null;
    }
}
