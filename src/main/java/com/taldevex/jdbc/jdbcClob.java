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
    /**
     * Every call except free and the ranged getCharacterStream goes straight to this Clob; a null
     * one makes those calls throw NullPointerException.
     */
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
        // Always throws, so the wrapped Clob's resources are never released through this object.
        jdbcDatabaseMetaData.unsupportedMethod("free");
    }

    public InputStream getAsciiStream()
        throws SQLException
    {
        return clob.getAsciiStream();
    }

    public Reader getCharacterStream()
        throws SQLException
    {
        return clob.getCharacterStream();
    }

    public Reader getCharacterStream(long pos, long length)
        throws SQLException
    {
        // Never reached: unsupportedMethod always throws, and the return only satisfies the
        // compiler.
        jdbcDatabaseMetaData.unsupportedMethod("getCharacterStream");
        return null;
    }

    public String getSubString(long pos, int length)
        throws SQLException
    {
        return clob.getSubString(pos, length);
    }

    public long length()
        throws SQLException
    {
        return clob.length();
    }

    public long position(String searchstr, long start)
        throws SQLException
    {
        return clob.position(searchstr, start);
    }

    public long position(Clob searchstr, long start)
        throws SQLException
    {
        return clob.position(searchstr, start);
    }

    public OutputStream setAsciiStream(long pos)
        throws SQLException
    {
        return clob.setAsciiStream(pos);
    }

    public Writer setCharacterStream(long pos)
        throws SQLException
    {
        return clob.setCharacterStream(pos);
    }

    public int setString(long pos, String str, int offset, int len)
        throws SQLException
    {
        return clob.setString(pos, str, offset, len);
    }

    public int setString(long pos, String str)
        throws SQLException
    {
        return clob.setString(pos, str);
    }

    public void truncate(long len)
        throws SQLException
    {
        clob.truncate(len);
    }
}
