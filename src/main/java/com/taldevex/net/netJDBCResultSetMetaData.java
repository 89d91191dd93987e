package com.taldevex.net;

import com.taldevex.jdbc.jdbcDatabaseMetaData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

// Client-side result set meta data of the network JDBC driver, read from the server.
public class netJDBCResultSetMetaData extends netJDBCPrimitives
    implements ResultSetMetaData
{
    // the connection whose streams reach the server-side object
    private netJDBCConnection m_cnx;

    /**
     * dos and dis are not kept; every call goes through the connection m_cnx, and id names the
     * server-side object the calls address.
     */
    public netJDBCResultSetMetaData(netJDBCConnection cnx, DataOutputStream dos, DataInputStream dis,
        int id)
    {
        m_cnx = cnx;
        setObjectId(id);
    }

    public String getCatalogName(int column) throws SQLException
    {
        // Each getter sends the method signature as text with the column as its $int argument,
        // unchanged, and casts the reply. A reply of another type throws ClassCastException, and a
        // null reply to an int or boolean getter throws NullPointerException on unboxing.
        return (String) call(m_cnx, "getCatalogName( $int )", column);
    }

    public String getColumnClassName(int column) throws SQLException
    {
        return (String) call(m_cnx, "getColumnClassName( $int )", column);
    }

    public int getColumnCount() throws SQLException
    {
        // This signature has no $int, since the count takes no column.
        return ((Integer) call(m_cnx, "getColumnCount()")).intValue();
    }

    public int getColumnDisplaySize(int column) throws SQLException
    {
        return ((Integer) call(m_cnx, "getColumnDisplaySize( $int )", column)).intValue();
    }

    public String getColumnLabel(int column) throws SQLException
    {
        return (String) call(m_cnx, "getColumnLabel( $int )", column);
    }

    public String getColumnName(int column) throws SQLException
    {
        return (String) call(m_cnx, "getColumnName( $int )", column);
    }

    public int getColumnType(int column) throws SQLException
    {
        return ((Integer) call(m_cnx, "getColumnType( $int )", column)).intValue();
    }

    public String getColumnTypeName(int column) throws SQLException
    {
        return (String) call(m_cnx, "getColumnTypeName( $int )", column);
    }

    public int getPrecision(int column) throws SQLException
    {
        return ((Integer) call(m_cnx, "getPrecision( $int )", column)).intValue();
    }

    public int getScale(int column) throws SQLException
    {
        return ((Integer) call(m_cnx, "getScale( $int )", column)).intValue();
    }

    public String getSchemaName(int column) throws SQLException
    {
        return (String) call(m_cnx, "getSchemaName( $int )", column);
    }

    public String getTableName(int column) throws SQLException
    {
        return (String) call(m_cnx, "getTableName( $int )", column);
    }

    public boolean isAutoIncrement(int column) throws SQLException
    {
        return ((Boolean) call(m_cnx, "isAutoIncrement( $int )", column)).booleanValue();
    }

    public boolean isCaseSensitive(int column) throws SQLException
    {
        return ((Boolean) call(m_cnx, "isCaseSensitive( $int )", column)).booleanValue();
    }

    public boolean isCurrency(int column) throws SQLException
    {
        return ((Boolean) call(m_cnx, "isCurrency( $int )", column)).booleanValue();
    }

    public boolean isDefinitelyWritable(int column) throws SQLException
    {
        return ((Boolean) call(m_cnx, "isDefinitelyWritable( $int )", column)).booleanValue();
    }

    /**
     * An int, not a boolean: the JDBC columnNoNulls, columnNullable or columnNullableUnknown value
     * the server returns.
     */
    public int isNullable(int column) throws SQLException
    {
        return ((Integer) call(m_cnx, "isNullable( $int )", column)).intValue();
    }

    public boolean isReadOnly(int column) throws SQLException
    {
        return ((Boolean) call(m_cnx, "isReadOnly( $int )", column)).booleanValue();
    }

    public boolean isSearchable(int column) throws SQLException
    {
        return ((Boolean) call(m_cnx, "isSearchable( $int )", column)).booleanValue();
    }

    public boolean isSigned(int column) throws SQLException
    {
        return ((Boolean) call(m_cnx, "isSigned( $int )", column)).booleanValue();
    }

    public boolean isWritable(int column) throws SQLException
    {
        return ((Boolean) call(m_cnx, "isWritable( $int )", column)).booleanValue();
    }

    // methods of newer JDBC versions

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // false is returned only if unsupportedMethod comes back without throwing.
        jdbcDatabaseMetaData.unsupportedMethod("isWrapperFor");
        return false;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("unwrap");
        return null;
    }
}
