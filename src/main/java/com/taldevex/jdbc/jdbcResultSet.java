package com.taldevex.jdbc;

import com.taldevex.api.apiBindParameter;
import com.taldevex.api.apiBindParameterInputStream;
import com.taldevex.api.apiBindParameterReader;
import com.taldevex.api.apiResultHeader;
import com.taldevex.api.apiResultMetaData;
import com.taldevex.api.apiResultSet;
import com.taldevex.api.apiStatement;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtLob;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;
import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

// Result set that fetches the rows of one engine result of a statement block by block.
public class jdbcResultSet implements ResultSet
{
    // description of the columns
    private apiResultHeader header;

    // statement that produced this result set, and the number of the result in it
    private jdbcStatement statement;
    /**
     * Index of this result within its statement. Every fetch and the final closeResultSet name it.
     */
    private int number;
    private apiStatement apiStmt;

    // values of the current row, null when not on a row
    private dtInterface[] row;

    // rows moved over so far; the current row's number while on a row
    private int rowNumber = 0;

    private boolean afterLast = false;
    private boolean closed = false;

    // true once the engine cursor has been handed back
    private boolean released = false;

    /**
     * Set by every column read through value, including a read that later fails to convert.
     */
    private boolean lastWasNull = false;

    private SQLWarning warnings = null;

    /**
     * Starts at the statement's fetch block size. Within this class it and fetchDirection are only
     * stored and returned.
     */
    private int fetchSize;
    private int fetchDirection = ResultSet.FETCH_FORWARD;

    private jdbcResultSetMetaData metaData;

    // values given by the updateXxx methods, by column, for updateRow or insertRow
    private apiBindParameter[] updates;
    /**
     * While true, updateRow, cancelRowUpdates and refreshRow fail with 25105, and insertRow is
     * allowed.
     */
    private boolean onInsertRow = false;

    /**
     * For subclasses that build their rows themselves.
     */
    protected jdbcResultSet()
    {
    }

    // One row of values read by the getters alone (a callable statement's OUT values).
    jdbcResultSet(dtInterface[] row)
    {
        this.row = row;
        // Placed on its one row, so getRow gives 1 and isFirst is true.
        this.rowNumber = 1;
    }

    public jdbcResultSet(apiResultHeader header, jdbcStatement statement, int number)
        throws dbexcpException
    {
        this.header = header;
        this.statement = statement;
        this.number = number;
        // The engine statement is taken once here and used for every fetch after.
        this.apiStmt = statement.getApiStatement();
        this.fetchSize = statement.getFetchBlockSize();
    }

    public boolean absolute(int row)
        throws SQLException
    {
        checkOpen();
        // last passes -1 here. For a scrollable cursor, the row number kept is the engine's, not
        // this argument.
        try
        {
            // the cursor moves forward only: the engine refuses an earlier row
            return takeRow(apiStmt.fetchAbsoluteRow(number, row), row);
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

    public void afterLast()
        throws SQLException
    {
        // On a forward only cursor, the read that runs off the end also hands the engine cursor
        // back.
        checkOpen();
        // the rows left are read and dropped
        while (next())
        {
        }
    }

    public void beforeFirst()
        throws SQLException
    {
        checkOpen();
        // Already before the first row: nothing is fetched, so a forward only cursor accepts this.
        if (rowNumber == 0 && !afterLast)
        {
            return;
        }
        try
        {
            // going back to the start is refused by the forward-only engine cursor (25019)
            takeRow(apiStmt.fetchAbsoluteRow(number, 0), 0);
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

    public void cancelRowUpdates()
        throws SQLException
    {
        checkUpdatable();
        if (onInsertRow)
        {
            throw new dbexcpException(25105).getSQLException();
        }
        // Only pending values are dropped. The current row's values stay as fetched.
        updates = null;
    }

    public void clearWarnings()
        throws SQLException
    {
        checkOpen();
        warnings = null;
    }

    public void close()
        throws SQLException
    {
        if (closed)
        {
            return;
        }
        // Marked closed and the row dropped before release, so the result set counts as closed
        // even when release throws.
        closed = true;
        row = null;
        try
        {
            release();
        }
        catch (SQLException e)
        {
            // the statement or its connection is gone: nothing is left to hand back
            if (statement.getApiStatement() != null && !statement.getApiStatement().isClosed())
            {
                throw e;
            }
        }
    }

    public void deleteRow()
        throws SQLException
    {
        checkOpen();
        // Needs a current row. Off the rows it fails with 86028, the same code as a closed result
        // set.
        if (row == null)
        {
            throw new dbexcpException(86028).getSQLException();
        }
        try
        {
            apiStmt.deleteRow();
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

    public int findColumn(String columnLabel)
        throws SQLException
    {
        checkOpen();
        if (header != null && columnLabel != null)
        {
            // Label or name match, ignoring case. With duplicates, the lowest column number wins.
            for (int i = 1; i <= header.getColumnCount(); i++)
            {
                apiResultMetaData md = header.getMetaData(i);
                if (columnLabel.equalsIgnoreCase(md.getColumnLabel())
                    || columnLabel.equalsIgnoreCase(md.getColumnName()))
                {
                    return i;
                }
            }
        }
        throw new dbexcpException(86015).getSQLException();
    }

    public boolean first()
        throws SQLException
    {
        return absolute(1);
    }

    public Array getArray(String columnLabel)
        throws SQLException
    {
        // the engine has no values of this type
        jdbcDatabaseMetaData.unsupportedMethod("getArray");
        return null;
    }

    public Array getArray(int columnIndex)
        throws SQLException
    {
        // the engine has no values of this type
        jdbcDatabaseMetaData.unsupportedMethod("getArray");
        return null;
    }

    public InputStream getAsciiStream(String columnLabel)
        throws SQLException
    {
        return getAsciiStream(findColumn(columnLabel));
    }

    public InputStream getAsciiStream(int columnIndex)
        throws SQLException
    {
        String text = getString(columnIndex);
        if (text == null)
        {
            return null;
        }
        try
        {
            // Characters outside ASCII are encoded as '?' by the standard US-ASCII encoder.
            return new ByteArrayInputStream(text.getBytes("US-ASCII"));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new dbexcpException(86019).getSQLException();
        }
    }

    public BigDecimal getBigDecimal(String columnLabel, int scale)
        throws SQLException
    {
        return getBigDecimal(findColumn(columnLabel), scale);
    }

    public BigDecimal getBigDecimal(String columnLabel)
        throws SQLException
    {
        return getBigDecimal(findColumn(columnLabel));
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale)
        throws SQLException
    {
        BigDecimal n = getBigDecimal(columnIndex);
        // Rounds half away from zero: 2.345 at scale 2 gives 2.35, -2.5 at scale 0 gives -3.
        return n == null ? null : n.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public BigDecimal getBigDecimal(int columnIndex)
        throws SQLException
    {
        dtInterface v = value(columnIndex);
        if (v == null)
        {
            return null;
        }
        try
        {
            // an exact number keeps its declared scale
            Object o = v.getValue();
            // Values that are not BigDecimal go through number, so text " 12.50 " reads as 12.50.
            if (o instanceof BigDecimal)
            {
                return (BigDecimal) o;
            }
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
        return number(v);
    }

    public InputStream getBinaryStream(String columnLabel)
        throws SQLException
    {
        return getBinaryStream(findColumn(columnLabel));
    }

    public InputStream getBinaryStream(int columnIndex)
        throws SQLException
    {
        byte[] bytes = getBytes(columnIndex);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    public Blob getBlob(String columnLabel)
        throws SQLException
    {
        return getBlob(findColumn(columnLabel));
    }

    public Blob getBlob(int columnIndex)
        throws SQLException
    {
        byte[] bytes = getBytes(columnIndex);
        // The blob holds its own bytes, detached from the row.
        return bytes == null ? null : new SerialBlob(bytes);
    }

    public boolean getBoolean(String columnLabel)
        throws SQLException
    {
        return getBoolean(findColumn(columnLabel));
    }

    public boolean getBoolean(int columnIndex)
        throws SQLException
    {
        dtInterface v = value(columnIndex);
        if (v == null)
        {
            return false;
        }
        // SQL NULL reads as false. wasNull tells it apart from a stored false.
        if (v instanceof dtBoolean)
        {
            return ((dtBoolean) v).getBooleanValue();
        }
        if (v instanceof dtNumber)
        {
            // Any non-zero number is true: 0.5 gives true, 0.00 gives false.
            return number(v).signum() != 0;
        }
        String text = v.toString().trim();
        // Text is trimmed and compared ignoring case, so " TRUE " is true but "01" fails with
        // 25015.
        if (text.equalsIgnoreCase("true") || text.equals("1"))
        {
            return true;
        }
        if (text.equalsIgnoreCase("false") || text.equals("0"))
        {
            return false;
        }
        throw new dbexcpException(25015).getSQLException();
    }

    public byte getByte(String columnLabel)
        throws SQLException
    {
        return getByte(findColumn(columnLabel));
    }

    public byte getByte(int columnIndex)
        throws SQLException
    {
        BigDecimal n = numberValue(columnIndex);
        // The fraction is cut toward zero: 127.9 gives 127, -1.7 gives -1, 128 fails with 25203.
        return n == null ? 0 : (byte) exact(n, Byte.MIN_VALUE, Byte.MAX_VALUE);
    }

    public byte[] getBytes(String columnLabel)
        throws SQLException
    {
        return getBytes(findColumn(columnLabel));
    }

    public byte[] getBytes(int columnIndex)
        throws SQLException
    {
        dtInterface v = value(columnIndex);
        if (v == null)
        {
            return null;
        }
        try
        {
            // A LOB gives its bytes and text the platform default encoding. Other values give
            // their raw buffer.
            if (v instanceof dtLob)
            {
                return ((dtLob) v).getBytes();
            }
            if (v instanceof dtString)
            {
                return v.toString().getBytes();
            }
            return v.getBufferRange().getBytes();
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

    public Reader getCharacterStream(String columnLabel)
        throws SQLException
    {
        return getCharacterStream(findColumn(columnLabel));
    }

    public Reader getCharacterStream(int columnIndex)
        throws SQLException
    {
        String text = getString(columnIndex);
        return text == null ? null : new StringReader(text);
    }

    public Clob getClob(String columnLabel)
        throws SQLException
    {
        return getClob(findColumn(columnLabel));
    }

    public Clob getClob(int columnIndex)
        throws SQLException
    {
        String text = getString(columnIndex);
        // Built from a copy of the text, so the clob stays usable after the cursor moves.
        return text == null ? null : new jdbcClob(new SerialClob(text.toCharArray()));
    }

    public int getConcurrency()
        throws SQLException
    {
        checkOpen();
        // the concurrency the engine cursor gives, which may be less than was asked
        return (statement.getCursorType() & 0xf0) == 0x20 ? ResultSet.CONCUR_UPDATABLE
            : ResultSet.CONCUR_READ_ONLY;
    }

    public String getCursorName()
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getCursorName");
        return null;
    }

    public Date getDate(String columnLabel, Calendar cal)
        throws SQLException
    {
        return getDate(findColumn(columnLabel), cal);
    }

    public Date getDate(String columnLabel)
        throws SQLException
    {
        return getDate(findColumn(columnLabel));
    }

    public Date getDate(int columnIndex, Calendar cal)
        throws SQLException
    {
        // The calendar is not used. The value is read as by getDate(columnIndex).
        return getDate(columnIndex);
    }

    public Date getDate(int columnIndex)
        throws SQLException
    {
        dtInterface v = value(columnIndex);
        if (v == null)
        {
            return null;
        }
        Object o = dateTime(v);
        if (o instanceof Timestamp)
        {
            Timestamp t = (Timestamp) o;
            // A timestamp is cut to its day: hours, minutes, seconds and nanoseconds are dropped.
            return new Date(t.getYear(), t.getMonth(), t.getDate());
        }
        if (o instanceof Date)
        {
            return (Date) o;
        }
        throw new dbexcpException(86016).getSQLException();
    }

    public double getDouble(String columnLabel)
        throws SQLException
    {
        return getDouble(findColumn(columnLabel));
    }

    public double getDouble(int columnIndex)
        throws SQLException
    {
        BigDecimal n = numberValue(columnIndex);
        // SQL NULL reads as 0, told apart only by wasNull. Digits beyond double precision are
        // lost.
        return n == null ? 0 : n.doubleValue();
    }

    public int getFetchDirection()
        throws SQLException
    {
        checkOpen();
        return fetchDirection;
    }

    public int getFetchSize()
        throws SQLException
    {
        checkOpen();
        return fetchSize;
    }

    public float getFloat(String columnLabel)
        throws SQLException
    {
        return getFloat(findColumn(columnLabel));
    }

    public float getFloat(int columnIndex)
        throws SQLException
    {
        BigDecimal n = numberValue(columnIndex);
        return n == null ? 0 : n.floatValue();
    }

    public int getHoldability()
        throws SQLException
    {
        checkOpen();
        return statement.getResultSetHoldability();
    }

    public int getInt(String columnLabel)
        throws SQLException
    {
        return getInt(findColumn(columnLabel));
    }

    public int getInt(int columnIndex)
        throws SQLException
    {
        BigDecimal n = numberValue(columnIndex);
        return n == null ? 0 : (int) exact(n, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public long getLong(String columnLabel)
        throws SQLException
    {
        return getLong(findColumn(columnLabel));
    }

    public long getLong(int columnIndex)
        throws SQLException
    {
        BigDecimal n = numberValue(columnIndex);
        return n == null ? 0 : exact(n, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    public ResultSetMetaData getMetaData()
        throws SQLException
    {
        checkOpen();
        if (metaData == null)
        {
            // Built on first call and the same object returned after.
            metaData = new jdbcResultSetMetaData(header);
        }
        return metaData;
    }

    public Reader getNCharacterStream(String columnLabel)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNCharacterStream");
        return null;
    }

    public Reader getNCharacterStream(int columnIndex)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNCharacterStream");
        return null;
    }

    public NClob getNClob(String columnLabel)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNClob");
        return null;
    }

    public NClob getNClob(int columnIndex)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNClob");
        return null;
    }

    public String getNString(String columnLabel)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNString");
        return null;
    }

    public String getNString(int columnIndex)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNString");
        return null;
    }

    public <T> T getObject(String columnLabel, Class<T> type)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getObject");
        return null;
    }

    public Object getObject(String columnLabel, Map<String,Class<?>> map)
        throws SQLException
    {
        return getObject(findColumn(columnLabel), map);
    }

    public Object getObject(String columnLabel)
        throws SQLException
    {
        return getObject(findColumn(columnLabel));
    }

    public <T> T getObject(int columnIndex, Class<T> type)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getObject");
        return null;
    }

    public Object getObject(int columnIndex, Map<String,Class<?>> map)
        throws SQLException
    {
        return getObject(columnIndex);
    }

    public Object getObject(int columnIndex)
        throws SQLException
    {
        dtInterface v = value(columnIndex);
        if (v == null)
        {
            return null;
        }
        try
        {
            return v.getValue();
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

    public Ref getRef(String columnLabel)
        throws SQLException
    {
        // the engine has no values of this type
        jdbcDatabaseMetaData.unsupportedMethod("getRef");
        return null;
    }

    public Ref getRef(int columnIndex)
        throws SQLException
    {
        // the engine has no values of this type
        jdbcDatabaseMetaData.unsupportedMethod("getRef");
        return null;
    }

    public int getRow()
        throws SQLException
    {
        checkOpen();
        // 0 whenever not on a row, after the last row included.
        return row == null ? 0 : rowNumber;
    }

    public RowId getRowId(String columnLabel)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getRowId");
        return null;
    }

    public RowId getRowId(int columnIndex)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getRowId");
        return null;
    }

    public SQLXML getSQLXML(String columnLabel)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getSQLXML");
        return null;
    }

    public SQLXML getSQLXML(int columnIndex)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getSQLXML");
        return null;
    }

    public short getShort(String columnLabel)
        throws SQLException
    {
        return getShort(findColumn(columnLabel));
    }

    public short getShort(int columnIndex)
        throws SQLException
    {
        BigDecimal n = numberValue(columnIndex);
        return n == null ? 0 : (short) exact(n, Short.MIN_VALUE, Short.MAX_VALUE);
    }

    public Statement getStatement()
        throws SQLException
    {
        return statement;
    }

    public String getString(String columnLabel)
        throws SQLException
    {
        return getString(findColumn(columnLabel));
    }

    public String getString(int columnIndex)
        throws SQLException
    {
        dtInterface v = value(columnIndex);
        return v == null ? null : v.toString();
    }

    public Time getTime(String columnLabel, Calendar cal)
        throws SQLException
    {
        return getTime(findColumn(columnLabel), cal);
    }

    public Time getTime(String columnLabel)
        throws SQLException
    {
        return getTime(findColumn(columnLabel));
    }

    public Time getTime(int columnIndex, Calendar cal)
        throws SQLException
    {
        return getTime(columnIndex);
    }

    public Time getTime(int columnIndex)
        throws SQLException
    {
        dtInterface v = value(columnIndex);
        if (v == null)
        {
            return null;
        }
        Object o = dateTime(v);
        if (o instanceof Timestamp)
        {
            Timestamp t = (Timestamp) o;
            // The day and the fractional seconds are dropped.
            return new Time(t.getHours(), t.getMinutes(), t.getSeconds());
        }
        if (o instanceof Time)
        {
            return (Time) o;
        }
        // The message carries the value's text, which showed none of the three formats.
        throw new dbexcpException(86035, v.toString()).getSQLException();
    }

    public Timestamp getTimestamp(String columnLabel, Calendar cal)
        throws SQLException
    {
        return getTimestamp(findColumn(columnLabel), cal);
    }

    public Timestamp getTimestamp(String columnLabel)
        throws SQLException
    {
        return getTimestamp(findColumn(columnLabel));
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal)
        throws SQLException
    {
        return getTimestamp(columnIndex);
    }

    public Timestamp getTimestamp(int columnIndex)
        throws SQLException
    {
        dtInterface v = value(columnIndex);
        if (v == null)
        {
            return null;
        }
        Object o = dateTime(v);
        if (o instanceof Timestamp)
        {
            return (Timestamp) o;
        }
        if (o instanceof Date)
        {
            return new Timestamp(((Date) o).getTime());
        }
        if (o instanceof Time)
        {
            // A time keeps its own millisecond value, so the date part is whatever the Time
            // carries.
            return new Timestamp(((Time) o).getTime());
        }
        throw new dbexcpException(86016).getSQLException();
    }

    public int getType()
        throws SQLException
    {
        checkOpen();
        // the type the engine cursor gives: a sensitive one is given as insensitive
        return (statement.getCursorType() & 0xf) > 0x01 ? ResultSet.TYPE_SCROLL_INSENSITIVE
            : ResultSet.TYPE_FORWARD_ONLY;
    }

    public URL getURL(String columnLabel)
        throws SQLException
    {
        // the engine has no values of this type
        jdbcDatabaseMetaData.unsupportedMethod("getURL");
        return null;
    }

    public URL getURL(int columnIndex)
        throws SQLException
    {
        // the engine has no values of this type
        jdbcDatabaseMetaData.unsupportedMethod("getURL");
        return null;
    }

    public InputStream getUnicodeStream(String columnLabel)
        throws SQLException
    {
        return getUnicodeStream(findColumn(columnLabel));
    }

    public InputStream getUnicodeStream(int columnIndex)
        throws SQLException
    {
        String text = getString(columnIndex);
        if (text == null)
        {
            return null;
        }
        try
        {
            // Two bytes per character, high byte first: "A" gives 0x00 0x41.
            return new ByteArrayInputStream(text.getBytes("UTF-16BE"));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new dbexcpException(86019).getSQLException();
        }
    }

    public SQLWarning getWarnings()
        throws SQLException
    {
        checkOpen();
        return warnings;
    }

    public void insertRow()
        throws SQLException
    {
        checkUpdatable();
        // Needs the insert row and at least one value set. 25105 otherwise.
        if (!onInsertRow || updates == null)
        {
            throw new dbexcpException(25105).getSQLException();
        }
        try
        {
            apiStmt.insertRow(updates);
            // Cleared only after the engine accepts the row, so values stay pending when the
            // insert fails.
            updates = null;
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

    public boolean isAfterLast()
        throws SQLException
    {
        checkOpen();
        // An empty result leaves rowNumber 1 after the first next, so this stays false as JDBC
        // asks. With one row read it is 2 and true.
        return afterLast && rowNumber > 1;
    }

    public boolean isBeforeFirst()
        throws SQLException
    {
        checkOpen();
        return rowNumber == 0 && !afterLast;
    }

    public boolean isClosed()
        throws SQLException
    {
        return closed;
    }

    public boolean isFirst()
        throws SQLException
    {
        checkOpen();
        return row != null && rowNumber == 1;
    }

    public boolean isLast()
        throws SQLException
    {
        checkOpen();
        try
        {
            // The engine is asked. Off the rows this is false without asking.
            return row != null && apiStmt.isLast();
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

    public boolean isWrapperFor(Class<?> iface)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("isWrapperFor");
        return false;
    }

    public boolean last()
        throws SQLException
    {
        return absolute(-1);
    }

    public void moveToCurrentRow()
        throws SQLException
    {
        checkUpdatable();
        // Pending values are dropped even when called from the current row.
        onInsertRow = false;
        updates = null;
    }

    public void moveToInsertRow()
        throws SQLException
    {
        checkUpdatable();
        onInsertRow = true;
        // Values pending for the current row are dropped and not carried to the insert row.
        updates = null;
    }

    public boolean next()
        throws SQLException
    {
        checkOpen();
        // Answered here without the engine, whose cursor may already have been handed back.
        if (afterLast)
        {
            return false;
        }
        try
        {
            return takeRow(apiStmt.fetchRelativeRow(number, 1), rowNumber + 1);
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

    public boolean previous()
        throws SQLException
    {
        checkOpen();
        try
        {
            // the engine cursor moves forward only and refuses this with 25019
            return takeRow(apiStmt.fetchRelativeRow(number, -1), rowNumber - 1);
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

    public void refreshRow()
        throws SQLException
    {
        checkOpen();
        if (onInsertRow)
        {
            throw new dbexcpException(25105).getSQLException();
        }
        try
        {
            // A null reply is taken as running off the rows, as in takeRow. A forward only cursor
            // is then handed back.
            takeRow(apiStmt.refreshRow(), rowNumber);
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

    public boolean relative(int rows)
        throws SQLException
    {
        checkOpen();
        try
        {
            // rows may be negative, and 0 fetches the current row again.
            return takeRow(apiStmt.fetchRelativeRow(number, rows), rowNumber + rows);
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

    public boolean rowDeleted()
        throws SQLException
    {
        checkOpen();
        try
        {
            return apiStmt.rowDeleted();
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

    public boolean rowInserted()
        throws SQLException
    {
        // rows inserted through the result set are not among its rows
        checkOpen();
        return false;
    }

    public boolean rowUpdated()
        throws SQLException
    {
        checkOpen();
        try
        {
            return apiStmt.rowUpdated();
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

    public void setFetchDirection(int direction)
        throws SQLException
    {
        checkOpen();
        if (direction != ResultSet.FETCH_FORWARD && direction != ResultSet.FETCH_REVERSE
            && direction != ResultSet.FETCH_UNKNOWN)
        {
            // Anything but the three JDBC directions fails with 86040.
            throw new dbexcpException(86040).getSQLException();
        }
        fetchDirection = direction;
    }

    public void setFetchSize(int rows)
        throws SQLException
    {
        checkOpen();
        // 0 is accepted. A negative size fails with 86031, naming the value.
        if (rows < 0)
        {
            throw new dbexcpException(86031, Integer.toString(rows)).getSQLException();
        }
        fetchSize = rows;
    }

    public <T> T unwrap(Class<T> iface)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("unwrap");
        return null;
    }

    public void updateArray(String columnLabel, Array x)
        throws SQLException
    {
        updateArray(findColumn(columnLabel), x);
    }

    public void updateArray(int columnIndex, Array x)
        throws SQLException
    {
        // the engine has no values of this type
        jdbcDatabaseMetaData.unsupportedMethod("updateArray");
    }

    public void updateAsciiStream(String columnLabel, InputStream x, int length)
        throws SQLException
    {
        updateAsciiStream(findColumn(columnLabel), x, length);
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateAsciiStream");
    }

    public void updateAsciiStream(String columnLabel, InputStream x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateAsciiStream");
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length)
        throws SQLException
    {
        // The bytes are read as US-ASCII text and sent as a character stream of the same length.
        updateCharacterStream(columnIndex, jdbcPreparedStatement.textReader(x, "US-ASCII"), length);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateAsciiStream");
    }

    public void updateAsciiStream(int columnIndex, InputStream x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateAsciiStream");
    }

    public void updateBigDecimal(String columnLabel, BigDecimal x)
        throws SQLException
    {
        updateBigDecimal(findColumn(columnLabel), x);
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x)
        throws SQLException
    {
        update(columnIndex, Types.DECIMAL, x);
    }

    public void updateBinaryStream(String columnLabel, InputStream x, int length)
        throws SQLException
    {
        updateBinaryStream(findColumn(columnLabel), x, length);
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateBinaryStream");
    }

    public void updateBinaryStream(String columnLabel, InputStream x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateBinaryStream");
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length)
        throws SQLException
    {
        try
        {
            // Parameters count from 0, columns from 1.
            update(columnIndex, new apiBindParameterInputStream(columnIndex - 1, 30, x, length, 0));
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateBinaryStream");
    }

    public void updateBinaryStream(int columnIndex, InputStream x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateBinaryStream");
    }

    public void updateBlob(String columnLabel, InputStream x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateBlob");
    }

    public void updateBlob(String columnLabel, InputStream x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateBlob");
    }

    public void updateBlob(String columnLabel, Blob x)
        throws SQLException
    {
        updateBlob(findColumn(columnLabel), x);
    }

    public void updateBlob(int columnIndex, InputStream x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateBlob");
    }

    public void updateBlob(int columnIndex, InputStream x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateBlob");
    }

    public void updateBlob(int columnIndex, Blob x)
        throws SQLException
    {
        // A null blob is sent as a null stream of length 0.
        updateBinaryStream(columnIndex, x == null ? null : x.getBinaryStream(),
            x == null ? 0 : (int) x.length());
    }

    public void updateBoolean(String columnLabel, boolean x)
        throws SQLException
    {
        updateBoolean(findColumn(columnLabel), x);
    }

    public void updateBoolean(int columnIndex, boolean x)
        throws SQLException
    {
        update(columnIndex, Types.BOOLEAN, Boolean.valueOf(x));
    }

    public void updateByte(String columnLabel, byte x)
        throws SQLException
    {
        updateByte(findColumn(columnLabel), x);
    }

    public void updateByte(int columnIndex, byte x)
        throws SQLException
    {
        // A byte is bound as SMALLINT, the same type as updateShort uses.
        update(columnIndex, Types.SMALLINT, new Byte(x));
    }

    public void updateBytes(String columnLabel, byte[] x)
        throws SQLException
    {
        updateBytes(findColumn(columnLabel), x);
    }

    public void updateBytes(int columnIndex, byte[] x)
        throws SQLException
    {
        update(columnIndex, 122, x);
    }

    public void updateCharacterStream(String columnLabel, Reader x, int length)
        throws SQLException
    {
        updateCharacterStream(findColumn(columnLabel), x, length);
    }

    public void updateCharacterStream(String columnLabel, Reader x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateCharacterStream");
    }

    public void updateCharacterStream(String columnLabel, Reader x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateCharacterStream");
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length)
        throws SQLException
    {
        try
        {
            update(columnIndex, new apiBindParameterReader(columnIndex - 1, 40, x, length, 0));
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateCharacterStream");
    }

    public void updateCharacterStream(int columnIndex, Reader x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateCharacterStream");
    }

    public void updateClob(String columnLabel, Reader x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateClob");
    }

    public void updateClob(String columnLabel, Reader x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateClob");
    }

    public void updateClob(String columnLabel, Clob x)
        throws SQLException
    {
        updateClob(findColumn(columnLabel), x);
    }

    public void updateClob(int columnIndex, Reader x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateClob");
    }

    public void updateClob(int columnIndex, Reader x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateClob");
    }

    public void updateClob(int columnIndex, Clob x)
        throws SQLException
    {
        updateCharacterStream(columnIndex, x == null ? null : x.getCharacterStream(),
            x == null ? 0 : (int) x.length());
    }

    public void updateDate(String columnLabel, Date x)
        throws SQLException
    {
        updateDate(findColumn(columnLabel), x);
    }

    public void updateDate(int columnIndex, Date x)
        throws SQLException
    {
        update(columnIndex, Types.DATE, x);
    }

    public void updateDouble(String columnLabel, double x)
        throws SQLException
    {
        updateDouble(findColumn(columnLabel), x);
    }

    public void updateDouble(int columnIndex, double x)
        throws SQLException
    {
        update(columnIndex, Types.DOUBLE, new Double(x));
    }

    public void updateFloat(String columnLabel, float x)
        throws SQLException
    {
        updateFloat(findColumn(columnLabel), x);
    }

    public void updateFloat(int columnIndex, float x)
        throws SQLException
    {
        update(columnIndex, Types.REAL, new Float(x));
    }

    public void updateInt(String columnLabel, int x)
        throws SQLException
    {
        updateInt(findColumn(columnLabel), x);
    }

    public void updateInt(int columnIndex, int x)
        throws SQLException
    {
        update(columnIndex, Types.INTEGER, new Integer(x));
    }

    public void updateLong(String columnLabel, long x)
        throws SQLException
    {
        updateLong(findColumn(columnLabel), x);
    }

    public void updateLong(int columnIndex, long x)
        throws SQLException
    {
        update(columnIndex, 9, new Long(x));
    }

    public void updateNCharacterStream(String columnLabel, Reader x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNCharacterStream");
    }

    public void updateNCharacterStream(String columnLabel, Reader x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNCharacterStream");
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNCharacterStream");
    }

    public void updateNCharacterStream(int columnIndex, Reader x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNCharacterStream");
    }

    public void updateNClob(String columnLabel, Reader x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNClob");
    }

    public void updateNClob(String columnLabel, Reader x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNClob");
    }

    public void updateNClob(String columnLabel, NClob x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNClob");
    }

    public void updateNClob(int columnIndex, Reader x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNClob");
    }

    public void updateNClob(int columnIndex, Reader x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNClob");
    }

    public void updateNClob(int columnIndex, NClob x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNClob");
    }

    public void updateNString(String columnLabel, String x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNString");
    }

    public void updateNString(int columnIndex, String x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNString");
    }

    public void updateNull(String columnLabel)
        throws SQLException
    {
        updateNull(findColumn(columnLabel));
    }

    public void updateNull(int columnIndex)
        throws SQLException
    {
        update(columnIndex, Types.NULL, null);
    }

    public void updateObject(String columnLabel, Object x, int targetSqlType)
        throws SQLException
    {
        updateObject(findColumn(columnLabel), x, targetSqlType);
    }

    public void updateObject(String columnLabel, Object x)
        throws SQLException
    {
        updateObject(findColumn(columnLabel), x);
    }

    public void updateObject(int columnIndex, Object x, int targetSqlType)
        throws SQLException
    {
        update(columnIndex, targetSqlType, x);
    }

    public void updateObject(int columnIndex, Object x)
        throws SQLException
    {
        // Only a String gets VARCHAR. Every other object is bound as OTHER.
        update(columnIndex, x instanceof String ? Types.VARCHAR : Types.OTHER, x);
    }

    public void updateRef(String columnLabel, Ref x)
        throws SQLException
    {
        updateRef(findColumn(columnLabel), x);
    }

    public void updateRef(int columnIndex, Ref x)
        throws SQLException
    {
        // the engine has no values of this type
        jdbcDatabaseMetaData.unsupportedMethod("updateRef");
    }

    public void updateRow()
        throws SQLException
    {
        checkUpdatable();
        if (onInsertRow)
        {
            throw new dbexcpException(25105).getSQLException();
        }
        if (row == null)
        {
            // Needs a current row. Off the rows it fails with 25108.
            throw new dbexcpException(25108).getSQLException();
        }
        try
        {
            // With nothing pending, the engine is not called and the row is left as it was.
            // Otherwise its reply replaces the row's values.
            if (updates != null)
            {
                takeRow(apiStmt.updateRow(updates), rowNumber);
            }
            updates = null;
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

    public void updateRowId(String columnLabel, RowId x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateRowId");
    }

    public void updateRowId(int columnIndex, RowId x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateRowId");
    }

    public void updateSQLXML(String columnLabel, SQLXML x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateSQLXML");
    }

    public void updateSQLXML(int columnIndex, SQLXML x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateSQLXML");
    }

    public void updateShort(String columnLabel, short x)
        throws SQLException
    {
        updateShort(findColumn(columnLabel), x);
    }

    public void updateShort(int columnIndex, short x)
        throws SQLException
    {
        update(columnIndex, Types.SMALLINT, new Short(x));
    }

    public void updateString(String columnLabel, String x)
        throws SQLException
    {
        updateString(findColumn(columnLabel), x);
    }

    public void updateString(int columnIndex, String x)
        throws SQLException
    {
        update(columnIndex, Types.VARCHAR, x);
    }

    public void updateTime(String columnLabel, Time x)
        throws SQLException
    {
        updateTime(findColumn(columnLabel), x);
    }

    public void updateTime(int columnIndex, Time x)
        throws SQLException
    {
        update(columnIndex, Types.TIME, x);
    }

    public void updateTimestamp(String columnLabel, Timestamp x)
        throws SQLException
    {
        updateTimestamp(findColumn(columnLabel), x);
    }

    public void updateTimestamp(int columnIndex, Timestamp x)
        throws SQLException
    {
        update(columnIndex, Types.TIMESTAMP, x);
    }

    public boolean wasNull()
        throws SQLException
    {
        checkOpen();
        return lastWasNull;
    }

    // Keeps the values of the row fetched, or notes the end of the rows when there is none;
    // true when on a row.
    private boolean takeRow(apiResultSet values, int position)
        throws SQLException, dbexcpException
    {
        // Decided by the type the statement asked for, not the type getType reports.
        boolean forwardOnly = statement.getResultSetType() == ResultSet.TYPE_FORWARD_ONLY;
        // a scrollable cursor knows where it stopped
        position = forwardOnly ? position : apiStmt.getCurrRowNumber();
        if (values == null)
        {
            // off the rows: a forward only engine cursor is done with past the last row
            row = null;
            // Example: an empty result's first next gives position 1, so afterLast is true with
            // rowNumber 1. A position of 0 or less means before the first row.
            afterLast = position > 0;
            rowNumber = Math.max(position, 0);
            if (forwardOnly)
            {
                // Only a forward only cursor is handed back at the end. A scrollable one may still
                // move back.
                release();
            }
            return false;
        }
        // Gathered into a vector first, since the enumerator gives no count to size the array.
        collxnVector copy = new collxnVector();
        collxnIEnumerator e = values.getResultSetRowData();
        while (e.hasMoreElements())
        {
            copy.addElement(e.nextElement());
        }
        row = new dtInterface[copy.size()];
        for (int i = 0; i < row.length; i++)
        {
            row[i] = (dtInterface) copy.elementAt(i);
        }
        rowNumber = position;
        afterLast = false;
        return true;
    }

    // The value a column takes at updateRow or insertRow.
    private void update(int columnIndex, int dataType, Object x)
        throws SQLException
    {
        // Parameters count from 0, columns from 1.
        update(columnIndex, new jdbcPreparedStatement.boundValue(columnIndex - 1, dataType, x));
    }

    private void update(int columnIndex, apiBindParameter value)
        throws SQLException
    {
        checkUpdatable();
        // Checked against the header's column count, so an index past the last column fails with
        // 86015.
        if (columnIndex < 1 || columnIndex > header.getColumnCount())
        {
            throw new dbexcpException(86015).getSQLException();
        }
        if (updates == null)
        {
            // Sized to the column count. Columns never set stay null in the array.
            updates = new apiBindParameter[header.getColumnCount()];
        }
        updates[columnIndex - 1] = value;
    }

    // the result set must be open and updatable (25105 otherwise)
    private void checkUpdatable()
        throws SQLException
    {
        checkOpen();
        // Goes by the concurrency the engine cursor gives, not the one asked for.
        if (getConcurrency() != ResultSet.CONCUR_UPDATABLE)
        {
            throw new dbexcpException(25105).getSQLException();
        }
    }

    // the result set must be open
    private void checkOpen()
        throws SQLException
    {
        if (closed)
        {
            throw new dbexcpException(86028).getSQLException();
        }
    }

    // Hands the engine cursor back once: the statement's result is closed, which commits in
    // auto-commit mode when no other cursor is open.
    private void release()
        throws SQLException
    {
        if (released)
        {
            return;
        }
        // Set before the call, so a closeResultSet that fails is not sent again by close.
        released = true;
        try
        {
            statement.closeResultSet(number);
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

    // The value of a column of the current row, null for SQL NULL (remembered for wasNull).
    private dtInterface value(int columnIndex)
        throws SQLException
    {
        checkOpen();
        if (row == null)
        {
            throw new dbexcpException(86028).getSQLException();
        }
        // Checked against the row's length, not the header's column count.
        if (columnIndex < 1 || columnIndex > row.length)
        {
            throw new dbexcpException(86015).getSQLException();
        }
        dtInterface v = row[columnIndex - 1];
        // A missing element and an engine NULL both count as SQL NULL.
        lastWasNull = v == null || v.isNull();
        return lastWasNull ? null : v;
    }

    private BigDecimal numberValue(int columnIndex)
        throws SQLException
    {
        dtInterface v = value(columnIndex);
        return v == null ? null : number(v);
    }

    // A value read as a number: numbers as they are, booleans as 1 or 0, text parsed.
    private static BigDecimal number(dtInterface v)
        throws SQLException
    {
        try
        {
            if (v instanceof dtNumber)
            {
                return ((dtNumber) v).bigDecimalValue();
            }
            if (v instanceof dtBoolean)
            {
                return ((dtBoolean) v).getBooleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
            }
            // Text is trimmed first. "1e3" reads as 1E+3, and "abc" fails with 86017.
            return new BigDecimal(v.toString().trim());
        }
        catch (NumberFormatException e)
        {
            throw new dbexcpException(86017).getSQLException();
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

    // The integral part of a number within the bounds, 25203 when out of range.
    private static long exact(BigDecimal n, long min, long max)
        throws SQLException
    {
        // Cut toward zero: 3.99 gives 3, -3.99 gives -3.
        BigDecimal whole = n.setScale(0, BigDecimal.ROUND_DOWN);
        if (whole.compareTo(BigDecimal.valueOf(min)) < 0
            || whole.compareTo(BigDecimal.valueOf(max)) > 0)
        {
            // The message carries the number as read, fraction included.
            throw new dbexcpException(25203, n.toString()).getSQLException();
        }
        return whole.longValue();
    }

    // A date, time or timestamp value as its Java object; text is parsed as a timestamp,
    // date or time, in that order.
    private static Object dateTime(dtInterface v)
        throws SQLException
    {
        try
        {
            if (v instanceof dtDateTime)
            {
                return v.getValue();
            }
            if (v instanceof dtString)
            {
                String text = v.toString().trim();
                try
                {
                    // Only the full timestamp form passes here. Date-only text falls to
                    // Date.valueOf, and time-only text to Time.valueOf.
                    return Timestamp.valueOf(text);
                }
                catch (IllegalArgumentException e)
                {
                    // not a timestamp
                }
                try
                {
                    return Date.valueOf(text);
                }
                catch (IllegalArgumentException e)
                {
                    // not a date
                }
                try
                {
                    return Time.valueOf(text);
                }
                catch (IllegalArgumentException e)
                {
                    // Text in none of the three forms fails with 86016.
                    throw new dbexcpException(86016);
                }
            }
            // Numbers, booleans and other kinds have no date reading and fail with 25015.
            throw new dbexcpException(25015);
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }
}
