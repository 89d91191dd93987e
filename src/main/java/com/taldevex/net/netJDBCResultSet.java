package com.taldevex.net;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.jdbc.jdbcDatabaseMetaData;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

// Client-side result set of the network JDBC driver; rows are fetched from the server-side result set.
public class netJDBCResultSet extends netJDBCPrimitives
    implements ResultSet
{
    private netJDBCConnection m_cnx;
    private netJDBCStatement m_statement;

    // the block of rows fetched last, the next of them, and whether it was the last block
    private Object[] rows = new Object[0];
    private int position = 0;
    private boolean lastBlock = false;

    // the values of the current row (null when not on a row) and its number
    private Object[] row = null;
    private int rowNumber = 0;
    private boolean afterLast = false;
    private boolean closed = false;
    private boolean lastWasNull = false;

    // column numbers by label, as the server found them
    private HashMap columns = new HashMap();

    public netJDBCResultSet(netJDBCConnection cnx, netJDBCStatement statement, DataOutputStream dos,
        DataInputStream dis, int id)
    {
        m_cnx = cnx;
        m_statement = statement;
        // At least one row per fetch, even when the connection's block size is 0 or negative.
        m_fetchBlockSize = Math.max(cnx.m_fetchBlockSize, 1);
        setObjectId(id);
    }

    public boolean absolute(int row) throws SQLException
    {
        // Every move made on the server goes through moved, which drops the rows fetched ahead.
        return moved(((Boolean) call(m_cnx, "absolute( $int )", row)).booleanValue());
    }

    public void afterLast() throws SQLException
    {
        call(m_cnx, "afterLast()");
        moved(false);
    }

    public void beforeFirst() throws SQLException
    {
        call(m_cnx, "beforeFirst()");
        moved(false);
    }

    public void cancelRowUpdates() throws SQLException
    {
        call(m_cnx, "cancelRowUpdates()");
    }

    public void clearWarnings() throws SQLException
    {
        call(m_cnx, "clearWarnings()");
    }

    public void close() throws SQLException
    {
        if (!closed)
        {
            // Set before the call, so a second close sends nothing, even when the first call
            // failed.
            closed = true;
            call(m_cnx, "close()");
        }
    }

    public void deleteRow() throws SQLException
    {
        call(m_cnx, "deleteRow()");
    }

    public int findColumn(String columnLabel) throws SQLException
    {
        // Labels are cached exactly as written: "Name" and "NAME" go to the server once each. A
        // label the server rejects is not cached.
        Integer column = (Integer) columns.get(columnLabel);
        if (column == null)
        {
            column = (Integer) call(m_cnx, "findColumn( String )", columnLabel);
            columns.put(columnLabel, column);
        }
        return column.intValue();
    }

    public boolean first() throws SQLException
    {
        return moved(((Boolean) call(m_cnx, "first()")).booleanValue());
    }

    public Array getArray(String columnLabel) throws SQLException
    {
        return getArray(findColumn(columnLabel));
    }

    public Array getArray(int columnIndex) throws SQLException
    {
        return (Array) call(m_cnx, "getArray( $int )", columnIndex);
    }

    public InputStream getAsciiStream(String columnLabel) throws SQLException
    {
        return getAsciiStream(findColumn(columnLabel));
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException
    {
        // Characters outside US-ASCII become '?' in the stream.
        return stream(getString(columnIndex), "US-ASCII");
    }

    public BigDecimal getBigDecimal(String columnLabel) throws SQLException
    {
        return getBigDecimal(findColumn(columnLabel));
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException
    {
        Object v = value(columnIndex);
        return v == null ? null : number(v);
    }

    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException
    {
        return getBigDecimal(findColumn(columnLabel), scale);
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
    {
        BigDecimal n = getBigDecimal(columnIndex);
        // Rounds half up: 2.345 at scale 2 is 2.35, and -2.345 is -2.35.
        return n == null ? null : n.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public InputStream getBinaryStream(String columnLabel) throws SQLException
    {
        return getBinaryStream(findColumn(columnLabel));
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException
    {
        byte[] bytes = getBytes(columnIndex);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    public Blob getBlob(String columnLabel) throws SQLException
    {
        return getBlob(findColumn(columnLabel));
    }

    // the value fetched with the row when it is one, else the server's
    public Blob getBlob(int columnIndex) throws SQLException
    {
        Object v = value(columnIndex);
        // Only a row value that is not a Blob costs a server request.
        return v == null || v instanceof Blob ? (Blob) v
            : (Blob) call(m_cnx, "getBlob( $int )", columnIndex);
    }

    public boolean getBoolean(String columnLabel) throws SQLException
    {
        return getBoolean(findColumn(columnLabel));
    }

    public boolean getBoolean(int columnIndex) throws SQLException
    {
        Object v = value(columnIndex);
        if (v == null || v instanceof Boolean)
        {
            // NULL reads as false.
            return v != null && ((Boolean) v).booleanValue();
        }
        if (v instanceof Number)
        {
            // Any nonzero number is true, so 0.5 is true.
            return number(v).signum() != 0;
        }
        // text: true or 1, false or 0
        String text = v.toString().trim();
        // Text is trimmed and compared ignoring case: " True " is true. Any other text throws
        // 25015.
        boolean isTrue = text.equalsIgnoreCase("true") || text.equals("1");
        if (!isTrue && !text.equalsIgnoreCase("false") && !text.equals("0"))
        {
            throw new dbexcpException(25015).getSQLException();
        }
        return isTrue;
    }

    public byte getByte(String columnLabel) throws SQLException
    {
        return getByte(findColumn(columnLabel));
    }

    public byte getByte(int columnIndex) throws SQLException
    {
        // Fractions are cut toward zero and the whole part must fit a byte: 12.9 gives 12, -12.9
        // gives -12, and 200 throws.
        return (byte) exact(columnIndex, Byte.MIN_VALUE, Byte.MAX_VALUE);
    }

    public byte[] getBytes(String columnLabel) throws SQLException
    {
        return getBytes(findColumn(columnLabel));
    }

    public byte[] getBytes(int columnIndex) throws SQLException
    {
        Object v = value(columnIndex);
        // Values that are not bytes are turned into the bytes of their text in the platform's
        // default charset.
        return v == null || v instanceof byte[] ? (byte[]) v : v.toString().getBytes();
    }

    public Reader getCharacterStream(String columnLabel) throws SQLException
    {
        return getCharacterStream(findColumn(columnLabel));
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException
    {
        String text = getString(columnIndex);
        return text == null ? null : new StringReader(text);
    }

    public Clob getClob(String columnLabel) throws SQLException
    {
        return getClob(findColumn(columnLabel));
    }

    // the value fetched with the row when it is one, else the server's
    public Clob getClob(int columnIndex) throws SQLException
    {
        Object v = value(columnIndex);
        return v == null || v instanceof Clob ? (Clob) v
            : (Clob) call(m_cnx, "getClob( $int )", columnIndex);
    }

    public int getConcurrency() throws SQLException
    {
        return ((Integer) call(m_cnx, "getConcurrency()")).intValue();
    }

    public String getCursorName() throws SQLException
    {
        return (String) call(m_cnx, "getCursorName()");
    }

    public Date getDate(String columnLabel) throws SQLException
    {
        return getDate(findColumn(columnLabel));
    }

    public Date getDate(int columnIndex) throws SQLException
    {
        java.util.Date d = dateTime(columnIndex);
        if (d instanceof Time)
        {
            throw new dbexcpException(86016).getSQLException();
        }
        // A Time is refused. A Timestamp is not a java.sql.Date, so it is cut to its year, month
        // and day.
        return d == null || d instanceof Date ? (Date) d : new Date(d.getYear(), d.getMonth(), d.getDate());
    }

    public Date getDate(String columnLabel, Calendar cal) throws SQLException
    {
        return getDate(findColumn(columnLabel), cal);
    }

    public Date getDate(int columnIndex, Calendar cal) throws SQLException
    {
        return getDate(columnIndex);
    }

    public double getDouble(String columnLabel) throws SQLException
    {
        return getDouble(findColumn(columnLabel));
    }

    public double getDouble(int columnIndex) throws SQLException
    {
        Object v = value(columnIndex);
        // NULL reads as 0.
        return v == null ? 0 : number(v).doubleValue();
    }

    public int getFetchDirection() throws SQLException
    {
        return ((Integer) call(m_cnx, "getFetchDirection()")).intValue();
    }

    public int getFetchSize() throws SQLException
    {
        return ((Integer) call(m_cnx, "getFetchSize()")).intValue();
    }

    public float getFloat(String columnLabel) throws SQLException
    {
        return getFloat(findColumn(columnLabel));
    }

    public float getFloat(int columnIndex) throws SQLException
    {
        Object v = value(columnIndex);
        return v == null ? 0 : number(v).floatValue();
    }

    public int getInt(String columnLabel) throws SQLException
    {
        return getInt(findColumn(columnLabel));
    }

    public int getInt(int columnIndex) throws SQLException
    {
        return (int) exact(columnIndex, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public long getLong(String columnLabel) throws SQLException
    {
        return getLong(findColumn(columnLabel));
    }

    public long getLong(int columnIndex) throws SQLException
    {
        return exact(columnIndex, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    public ResultSetMetaData getMetaData() throws SQLException
    {
        // The server answers with the id of its metadata object.
        return new netJDBCResultSetMetaData(m_cnx, null, null,
            ((Integer) call(m_cnx, "getMetaData()")).intValue());
    }

    public Object getObject(String columnLabel) throws SQLException
    {
        return getObject(findColumn(columnLabel));
    }

    public Object getObject(int columnIndex) throws SQLException
    {
        return value(columnIndex);
    }

    public Object getObject(String columnLabel, Map map) throws SQLException
    {
        return getObject(findColumn(columnLabel), map);
    }

    public Object getObject(int columnIndex, Map map) throws SQLException
    {
        return getObject(columnIndex);
    }

    public Ref getRef(String columnLabel) throws SQLException
    {
        return getRef(findColumn(columnLabel));
    }

    public Ref getRef(int columnIndex) throws SQLException
    {
        return (Ref) call(m_cnx, "getRef( $int )", columnIndex);
    }

    public int getRow() throws SQLException
    {
        checkOpen();
        // Before the first row, past the last and off any row the result is 0, whatever rowNumber
        // holds.
        return row == null ? 0 : rowNumber;
    }

    public short getShort(String columnLabel) throws SQLException
    {
        return getShort(findColumn(columnLabel));
    }

    public short getShort(int columnIndex) throws SQLException
    {
        return (short) exact(columnIndex, Short.MIN_VALUE, Short.MAX_VALUE);
    }

    public Statement getStatement() throws SQLException
    {
        return m_statement;
    }

    public String getString(String columnLabel) throws SQLException
    {
        return getString(findColumn(columnLabel));
    }

    public String getString(int columnIndex) throws SQLException
    {
        Object v = value(columnIndex);
        // a boolean reads TRUE or FALSE, as the engine writes it
        return v == null ? null : v instanceof Boolean ? v.toString().toUpperCase() : v.toString();
    }

    public Time getTime(String columnLabel) throws SQLException
    {
        return getTime(findColumn(columnLabel));
    }

    public Time getTime(int columnIndex) throws SQLException
    {
        java.util.Date d = dateTime(columnIndex);
        if (d instanceof Date)
        {
            throw new dbexcpException(86035, d.toString()).getSQLException();
        }
        // A java.sql.Date is refused. A Timestamp keeps only hours, minutes and seconds, and its
        // fraction is dropped.
        return d == null || d instanceof Time ? (Time) d : new Time(d.getHours(), d.getMinutes(), d.getSeconds());
    }

    public Time getTime(String columnLabel, Calendar cal) throws SQLException
    {
        return getTime(findColumn(columnLabel), cal);
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException
    {
        return getTime(columnIndex);
    }

    public Timestamp getTimestamp(String columnLabel) throws SQLException
    {
        return getTimestamp(findColumn(columnLabel));
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException
    {
        java.util.Date d = dateTime(columnIndex);
        // A Date or Time is converted through its milliseconds.
        return d == null || d instanceof Timestamp ? (Timestamp) d : new Timestamp(d.getTime());
    }

    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException
    {
        return getTimestamp(findColumn(columnLabel), cal);
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException
    {
        return getTimestamp(columnIndex);
    }

    public int getType() throws SQLException
    {
        return ((Integer) call(m_cnx, "getType()")).intValue();
    }

    public URL getURL(String columnLabel) throws SQLException
    {
        return getURL(findColumn(columnLabel));
    }

    public URL getURL(int columnIndex) throws SQLException
    {
        return (URL) call(m_cnx, "getURL( $int )", columnIndex);
    }

    public InputStream getUnicodeStream(String columnLabel) throws SQLException
    {
        return getUnicodeStream(findColumn(columnLabel));
    }

    public InputStream getUnicodeStream(int columnIndex) throws SQLException
    {
        // UTF-16BE writes two bytes per character with no byte-order mark: "ab" gives 4 bytes.
        return stream(getString(columnIndex), "UTF-16BE");
    }

    public SQLWarning getWarnings() throws SQLException
    {
        return (SQLWarning) call(m_cnx, "getWarnings()");
    }

    public void insertRow() throws SQLException
    {
        call(m_cnx, "insertRow()");
    }

    public boolean isAfterLast() throws SQLException
    {
        checkOpen();
        // When next() fails on a result with no rows, rowNumber is left at 1, and such a result
        // does not count as after its last row.
        return afterLast && rowNumber != 1;
    }

    public boolean isBeforeFirst() throws SQLException
    {
        checkOpen();
        // An empty result stops counting as before first once next() has returned false.
        return rowNumber == 0 && !afterLast;
    }

    public boolean isFirst() throws SQLException
    {
        checkOpen();
        return row != null && rowNumber == 1;
    }

    public boolean isLast() throws SQLException
    {
        return ((Boolean) call(m_cnx, "isLast()")).booleanValue();
    }

    public boolean last() throws SQLException
    {
        return moved(((Boolean) call(m_cnx, "last()")).booleanValue());
    }

    public void moveToCurrentRow() throws SQLException
    {
        call(m_cnx, "moveToCurrentRow()");
        // A nonzero row number from the server means the cursor is on a row again.
        moved(((Integer) call(m_cnx, "getRow()")).intValue() != 0);
    }

    public void moveToInsertRow() throws SQLException
    {
        call(m_cnx, "moveToInsertRow()");
        moved(false);
    }

    public boolean next() throws SQLException
    {
        checkOpen();
        // A new block is requested only when this one is used up and did not end the rows.
        if (position == rows.length && !lastBlock)
        {
            // a null after the last row marks the end of the rows
            rows = (Object[]) call(m_cnx, "fetch( $int )", m_fetchBlockSize);
            position = 0;
            // Example with block size 3: [r1, r2, null] ends the rows after r2, while [r1, r2, r3]
            // fetches another block after r3. An empty block does not set lastBlock, so the next
            // call fetches again.
            lastBlock = rows.length > 0 && rows[rows.length - 1] == null;
        }
        row = position < rows.length ? (Object[]) rows[position] : null;
        if (row != null)
        {
            position++;
            rowNumber++;
            return true;
        }
        // past the last row, counted once as the embedded result set does
        if (!afterLast)
        {
            // Example: with two rows, next() returns false with rowNumber 3, and further calls
            // leave it at 3.
            rowNumber++;
        }
        afterLast = true;
        return false;
    }

    public boolean previous() throws SQLException
    {
        return moved(((Boolean) call(m_cnx, "previous()")).booleanValue());
    }

    public void refreshRow() throws SQLException
    {
        call(m_cnx, "refreshRow()");
        moved(((Integer) call(m_cnx, "getRow()")).intValue() != 0);
    }

    public boolean relative(int rows) throws SQLException
    {
        return moved(((Boolean) call(m_cnx, "relative( $int )", rows)).booleanValue());
    }

    public boolean rowDeleted() throws SQLException
    {
        return ((Boolean) call(m_cnx, "rowDeleted()")).booleanValue();
    }

    public boolean rowInserted() throws SQLException
    {
        return ((Boolean) call(m_cnx, "rowInserted()")).booleanValue();
    }

    public boolean rowUpdated() throws SQLException
    {
        return ((Boolean) call(m_cnx, "rowUpdated()")).booleanValue();
    }

    public void setFetchDirection(int direction) throws SQLException
    {
        call(m_cnx, "setFetchDirection( $int )", direction);
    }

    public void setFetchSize(int rows) throws SQLException
    {
        call(m_cnx, "setFetchSize( $int )", rows);
    }

    public void updateArray(String columnLabel, Array x) throws SQLException
    {
        updateArray(findColumn(columnLabel), x);
    }

    public void updateArray(int columnIndex, Array x) throws SQLException
    {
        call(m_cnx, "updateArray( $int , Array )", columnIndex, x);
    }

    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException
    {
        updateAsciiStream(findColumn(columnLabel), x, length);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException
    {
        call(m_cnx, "updateAsciiStream( $int , InputStream , $int )", columnIndex, x, length);
    }

    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException
    {
        updateBigDecimal(findColumn(columnLabel), x);
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException
    {
        call(m_cnx, "updateBigDecimal( $int , BigDecimal )", columnIndex, x);
    }

    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException
    {
        updateBinaryStream(findColumn(columnLabel), x, length);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException
    {
        call(m_cnx, "updateBinaryStream( $int , InputStream , $int )", columnIndex, x, length);
    }

    public void updateBlob(String columnLabel, Blob x) throws SQLException
    {
        updateBlob(findColumn(columnLabel), x);
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException
    {
        call(m_cnx, "updateBlob( $int , Blob )", columnIndex, x);
    }

    public void updateBoolean(String columnLabel, boolean x) throws SQLException
    {
        updateBoolean(findColumn(columnLabel), x);
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException
    {
        call(m_cnx, "updateBoolean( $int , $boolean )", columnIndex, x);
    }

    public void updateByte(String columnLabel, byte x) throws SQLException
    {
        updateByte(findColumn(columnLabel), x);
    }

    public void updateByte(int columnIndex, byte x) throws SQLException
    {
        call(m_cnx, "updateByte( $int , $byte )", columnIndex, x);
    }

    public void updateBytes(String columnLabel, byte[] x) throws SQLException
    {
        updateBytes(findColumn(columnLabel), x);
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException
    {
        call(m_cnx, "updateBytes( $int , $byte[] )", columnIndex, x);
    }

    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException
    {
        updateCharacterStream(findColumn(columnLabel), x, length);
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException
    {
        call(m_cnx, "updateCharacterStream( $int , Reader , $int )", columnIndex, x, length);
    }

    public void updateClob(String columnLabel, Clob x) throws SQLException
    {
        updateClob(findColumn(columnLabel), x);
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException
    {
        call(m_cnx, "updateClob( $int , Clob )", columnIndex, x);
    }

    public void updateDate(String columnLabel, Date x) throws SQLException
    {
        updateDate(findColumn(columnLabel), x);
    }

    public void updateDate(int columnIndex, Date x) throws SQLException
    {
        call(m_cnx, "updateDate( $int , Date )", columnIndex, x);
    }

    public void updateDouble(String columnLabel, double x) throws SQLException
    {
        updateDouble(findColumn(columnLabel), x);
    }

    public void updateDouble(int columnIndex, double x) throws SQLException
    {
        call(m_cnx, "updateDouble( $int , $double )", columnIndex, x);
    }

    public void updateFloat(String columnLabel, float x) throws SQLException
    {
        updateFloat(findColumn(columnLabel), x);
    }

    public void updateFloat(int columnIndex, float x) throws SQLException
    {
        call(m_cnx, "updateFloat( $int , $float )", columnIndex, x);
    }

    public void updateInt(String columnLabel, int x) throws SQLException
    {
        updateInt(findColumn(columnLabel), x);
    }

    public void updateInt(int columnIndex, int x) throws SQLException
    {
        call(m_cnx, "updateInt( $int , $int )", columnIndex, x);
    }

    public void updateLong(String columnLabel, long x) throws SQLException
    {
        updateLong(findColumn(columnLabel), x);
    }

    public void updateLong(int columnIndex, long x) throws SQLException
    {
        call(m_cnx, "updateLong( $int , $long )", columnIndex, x);
    }

    public void updateNull(String columnLabel) throws SQLException
    {
        updateNull(findColumn(columnLabel));
    }

    public void updateNull(int columnIndex) throws SQLException
    {
        call(m_cnx, "updateNull( $int )", columnIndex);
    }

    public void updateObject(String columnLabel, Object x) throws SQLException
    {
        updateObject(findColumn(columnLabel), x);
    }

    public void updateObject(int columnIndex, Object x) throws SQLException
    {
        call(m_cnx, "updateObject( $int , Object )", columnIndex, x);
    }

    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException
    {
        updateObject(findColumn(columnLabel), x, scaleOrLength);
    }

    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException
    {
        call(m_cnx, "updateObject( $int , Object , $int )", columnIndex, x, scaleOrLength);
    }

    public void updateRef(String columnLabel, Ref x) throws SQLException
    {
        updateRef(findColumn(columnLabel), x);
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException
    {
        call(m_cnx, "updateRef( $int , Ref )", columnIndex, x);
    }

    public void updateRow() throws SQLException
    {
        call(m_cnx, "updateRow()");
    }

    public void updateShort(String columnLabel, short x) throws SQLException
    {
        updateShort(findColumn(columnLabel), x);
    }

    public void updateShort(int columnIndex, short x) throws SQLException
    {
        call(m_cnx, "updateShort( $int , $short )", columnIndex, x);
    }

    public void updateString(String columnLabel, String x) throws SQLException
    {
        updateString(findColumn(columnLabel), x);
    }

    public void updateString(int columnIndex, String x) throws SQLException
    {
        call(m_cnx, "updateString( $int , String )", columnIndex, x);
    }

    public void updateTime(String columnLabel, Time x) throws SQLException
    {
        updateTime(findColumn(columnLabel), x);
    }

    public void updateTime(int columnIndex, Time x) throws SQLException
    {
        call(m_cnx, "updateTime( $int , Time )", columnIndex, x);
    }

    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException
    {
        updateTimestamp(findColumn(columnLabel), x);
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException
    {
        call(m_cnx, "updateTimestamp( $int , Timestamp )", columnIndex, x);
    }

    public boolean wasNull() throws SQLException
    {
        checkOpen();
        // Set by every getter that reads the fetched row, getInt and getString included. getArray,
        // getRef and getURL ask the server and leave it unchanged.
        return lastWasNull;
    }

    // methods of newer JDBC versions

    public int getHoldability() throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getHoldability");
        return 0;
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNCharacterStream");
        return null;
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNCharacterStream");
        return null;
    }

    public NClob getNClob(String columnLabel) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNClob");
        return null;
    }

    public NClob getNClob(int columnIndex) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNClob");
        return null;
    }

    public String getNString(String columnLabel) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNString");
        return null;
    }

    public String getNString(int columnIndex) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNString");
        return null;
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getObject");
        return null;
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getObject");
        return null;
    }

    public RowId getRowId(String columnLabel) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getRowId");
        return null;
    }

    public RowId getRowId(int columnIndex) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getRowId");
        return null;
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getSQLXML");
        return null;
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getSQLXML");
        return null;
    }

    public boolean isClosed() throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("isClosed");
        return false;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("isWrapperFor");
        return false;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("unwrap");
        return null;
    }

    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateAsciiStream");
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateAsciiStream");
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateAsciiStream");
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateAsciiStream");
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateBinaryStream");
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateBinaryStream");
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateBinaryStream");
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateBinaryStream");
    }

    public void updateBlob(String columnLabel, InputStream x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateBlob");
    }

    public void updateBlob(int columnIndex, InputStream x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateBlob");
    }

    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateBlob");
    }

    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateBlob");
    }

    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateCharacterStream");
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateCharacterStream");
    }

    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateCharacterStream");
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateCharacterStream");
    }

    public void updateClob(String columnLabel, Reader x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateClob");
    }

    public void updateClob(int columnIndex, Reader x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateClob");
    }

    public void updateClob(String columnLabel, Reader x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateClob");
    }

    public void updateClob(int columnIndex, Reader x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateClob");
    }

    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNCharacterStream");
    }

    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNCharacterStream");
    }

    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNCharacterStream");
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNCharacterStream");
    }

    public void updateNClob(String columnLabel, Reader x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNClob");
    }

    public void updateNClob(String columnLabel, NClob x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNClob");
    }

    public void updateNClob(int columnIndex, Reader x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNClob");
    }

    public void updateNClob(int columnIndex, NClob x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNClob");
    }

    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNClob");
    }

    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNClob");
    }

    public void updateNString(String columnLabel, String x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNString");
    }

    public void updateNString(int columnIndex, String x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNString");
    }

    public void updateRowId(String columnLabel, RowId x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateRowId");
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateRowId");
    }

    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateSQLXML");
    }

    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateSQLXML");
    }

    private void checkOpen()
        throws SQLException
    {
        if (closed)
        {
            throw new dbexcpException(86028).getSQLException();
        }
    }

    // The value of the column in the current row; null for NULL.
    private Object value(int columnIndex)
        throws SQLException
    {
        // closed, or not on a row
        if (closed || row == null)
        {
            throw new dbexcpException(86028).getSQLException();
        }
        // Columns count from 1, so a row of 3 values takes 1 to 3.
        if (columnIndex < 1 || columnIndex > row.length)
        {
            throw new dbexcpException(86015).getSQLException();
        }
        // Set only after both checks pass, so a failing read keeps the previous answer.
        lastWasNull = row[columnIndex - 1] == null;
        return row[columnIndex - 1];
    }

    // A value read as a number as the embedded driver reads it: exact decimals with their scale,
    // other numbers without trailing zeros, as the engine holds them; booleans as 1 or 0, text
    // parsed.
    private static BigDecimal number(Object v)
        throws SQLException
    {
        if (v instanceof Number && !(v instanceof BigDecimal))
        {
            // Example: Double 1.50 reads as 1.5, and Integer 100 reads as 1E+2 with scale -2. A
            // BigDecimal skips this branch and keeps its scale, so 1.50 stays 1.50.
            return new BigDecimal(v.toString()).stripTrailingZeros();
        }
        if (v instanceof Boolean)
        {
            return ((Boolean) v).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        try
        {
            // BigDecimal values and text both come here. Text is trimmed first, so " 12.5 " reads
            // as 12.5.
            return new BigDecimal(v.toString().trim());
        }
        catch (NumberFormatException e)
        {
            throw new dbexcpException(86017).getSQLException();
        }
    }

    // The integral part of the column's number within the bounds, 25203 when out of range.
    private long exact(int columnIndex, long min, long max)
        throws SQLException
    {
        Object v = value(columnIndex);
        if (v == null)
        {
            // NULL reads as 0 for every integral getter.
            return 0;
        }
        BigDecimal n = number(v);
        // Cut toward zero before the range check, so 127.9 fits a byte as 127 while 128 does not.
        BigDecimal whole = n.setScale(0, BigDecimal.ROUND_DOWN);
        if (whole.compareTo(BigDecimal.valueOf(min)) < 0
            || whole.compareTo(BigDecimal.valueOf(max)) > 0)
        {
            throw new dbexcpException(25203, n.toString()).getSQLException();
        }
        return whole.longValue();
    }

    // A date, time or timestamp value; text is parsed as a timestamp, date or time.
    private java.util.Date dateTime(int columnIndex)
        throws SQLException
    {
        Object v = value(columnIndex);
        if (v == null || v instanceof java.util.Date)
        {
            return (java.util.Date) v;
        }
        if (!(v instanceof String))
        {
            // Only strings are parsed; a number here throws 25015.
            throw new dbexcpException(25015).getSQLException();
        }
        String text = v.toString().trim();
        // The text is tried as a timestamp (yyyy-[m]m-[d]d hh:mm:ss[.f...]), then a date
        // (yyyy-[m]m-[d]d), then a time (hh:mm:ss), and the first form that parses wins. So
        // "10:15:30" becomes a Time.
        for (int form = 0; form < 3; form++)
        {
            try
            {
                return form == 0 ? Timestamp.valueOf(text)
                    : form == 1 ? (java.util.Date) Date.valueOf(text) : Time.valueOf(text);
            }
            catch (IllegalArgumentException e)
            {
                // try the next form
            }
        }
        throw new dbexcpException(86016).getSQLException();
    }

    private static InputStream stream(String text, String encoding)
        throws SQLException
    {
        try
        {
            // Every Java platform supports US-ASCII and UTF-16BE, the two encodings the callers
            // pass.
            return text == null ? null : new ByteArrayInputStream(text.getBytes(encoding));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new dbexcpException(86019).getSQLException();
        }
    }

    // After a move on the server: its current row becomes this one's; the move's result.
    private boolean moved(boolean onRow)
        throws SQLException
    {
        // The server's cursor has moved, so rows fetched ahead no longer follow it. The next
        // next() fetches from the new position.
        rows = new Object[0];
        position = 0;
        lastBlock = false;
        // current() is requested only when on a row. Then getRow and isAfterLast follow, so a move
        // costs up to three more requests.
        row = onRow ? (Object[]) call(m_cnx, "current()") : null;
        rowNumber = ((Integer) call(m_cnx, "getRow()")).intValue();
        afterLast = ((Boolean) call(m_cnx, "isAfterLast()")).booleanValue();
        return onRow;
    }
}
