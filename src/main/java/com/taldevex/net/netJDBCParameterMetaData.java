package com.taldevex.net;

import com.taldevex.jdbc.jdbcDatabaseMetaData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.sql.ParameterMetaData;
import java.sql.SQLException;

// Client-side parameter meta data of the network JDBC driver, read from the server.
public class netJDBCParameterMetaData extends netJDBCPrimitives
    implements ParameterMetaData
{
    // the connection whose streams reach the server-side object
    private netJDBCConnection m_cnx;

    /**
     * Every call goes through the connection's streams, addressed to the server object with this
     * id.
     */
    public netJDBCParameterMetaData(netJDBCConnection cnx, DataOutputStream dos, DataInputStream dis,
        int id)
    {
        m_cnx = cnx;
        setObjectId(id);
    }

    /**
     * Each getter costs one round trip to the server. Nothing is cached, so repeated calls repeat
     * the request.
     */
    public String getParameterClassName(int param) throws SQLException
    {
        return (String) call(m_cnx, "getParameterClassName( $int )", param);
    }

    public int getParameterCount() throws SQLException
    {
        // Integer and Boolean replies are unboxed, so a null reply throws NullPointerException.
        return ((Integer) call(m_cnx, "getParameterCount()")).intValue();
    }

    public int getParameterMode(int param) throws SQLException
    {
        return ((Integer) call(m_cnx, "getParameterMode( $int )", param)).intValue();
    }

    public int getParameterType(int param) throws SQLException
    {
        return ((Integer) call(m_cnx, "getParameterType( $int )", param)).intValue();
    }

    public String getParameterTypeName(int param) throws SQLException
    {
        return (String) call(m_cnx, "getParameterTypeName( $int )", param);
    }

    public int getPrecision(int param) throws SQLException
    {
        return ((Integer) call(m_cnx, "getPrecision( $int )", param)).intValue();
    }

    public int getScale(int param) throws SQLException
    {
        return ((Integer) call(m_cnx, "getScale( $int )", param)).intValue();
    }

    public int isNullable(int param) throws SQLException
    {
        return ((Integer) call(m_cnx, "isNullable( $int )", param)).intValue();
    }

    public boolean isSigned(int param) throws SQLException
    {
        return ((Boolean) call(m_cnx, "isSigned( $int )", param)).booleanValue();
    }

    // methods of newer JDBC versions

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // isWrapperFor and unwrap are not forwarded; they go to the shared unsupported-method
        // handling.
        jdbcDatabaseMetaData.unsupportedMethod("isWrapperFor");
        return false;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("unwrap");
        return null;
    }
}
