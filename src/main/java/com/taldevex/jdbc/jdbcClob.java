package com.taldevex.jdbc;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

// Character large object value handed to the driver.
public class jdbcClob implements Clob
{
    private Clob clob;

    /**
     * Wraps a Clob of another driver.
     */
    public jdbcClob(Clob clob)
    {
        this.clob = clob;
    }

    public void free()
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("free");
    }

    public InputStream getAsciiStream()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Reader getCharacterStream()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Reader getCharacterStream(long pos, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getCharacterStream");
        return null;
    }

    public String getSubString(long pos, int length)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public long length()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public long position(String searchstr, long start)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public long position(Clob searchstr, long start)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public OutputStream setAsciiStream(long pos)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Writer setCharacterStream(long pos)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int setString(long pos, String str, int offset, int len)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int setString(long pos, String str)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void truncate(long len)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }
}
