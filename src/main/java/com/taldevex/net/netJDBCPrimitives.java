package com.taldevex.net;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaSessionIniProps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

// Base of the client-side network JDBC objects: sends method requests for a server-side object
// and reads the server's responses.
//
// A request is: int object id, short method id (-1: the method text follows as UTF), int count
// of arguments (-1 for none), the arguments as values. A response is: byte 0 and the result as
// a value (a server-side JDBC object by its Integer id, null for none), or byte 1 and the
// exception thrown. A value is: byte 0 (null), 1 (int length, serialized object), 2 (int length,
// bytes of a stream) or 3 (int length, characters of a reader).
public class netJDBCPrimitives
{
    // session settings of the connection
    protected dbgaSessionIniProps m_SessionIniProps;

    // number of rows fetched per request
    protected int m_fetchBlockSize;

    // id of the server-side object this object stands for
    private int objectId;

    // connection of the last request, which tells whether its server is gone
    private netJDBCConnection connection;

    // Method texts by method id: name and parameter types of the method the server calls ($ marks
    // a primitive type).
    static final String[] methodTexts = new String[184];

    // Classes a serialized value may consist of: JDBC values, their LOB copies, calendars (with
    // their time zones) and exceptions.
    private static final ObjectInputFilter VALUE_FILTER = ObjectInputFilter.Config.createFilter(
        "java.**;sun.util.calendar.ZoneInfo;javax.sql.rowset.serial.*;com.taldevex.**;!*");

    /**
     * Method ids are positions in methodTexts: "addBatch( String )" is 34 and "setNull( $int ,
     * $int )" is 67. The first block fills 34 to 92, the second 141 to 167. Ids not filled stay
     * null.
     */
    static
    {
        texts(34, new String[] {"addBatch( String )", "cancel()", "clearBatch()", "close()",
            "execute( String )", "execute( String , $int )", "executeBatch()", "executeQuery( String )",
            "executeUpdate( String )", "executeUpdate( String , $int )", "getFetchDirection()",
            "getFetchSize()", "getGeneratedKeys()", "getMaxFieldSize()", "getMaxRows()",
            "getMoreResults()", "getResultSet()", "getResultSetConcurrency()",
            "getResultSetHoldability()", "getResultSetType()", "getUpdateCount()",
            "setEscapeProcessing( $boolean )", "setFetchDirection( $int )", "setFetchSize( $int )",
            "setMaxFieldSize( $int )", "setMaxRows( $int )",
            "addBatch()", "clearBatch()", "clearParameters()", "executeBatch()", "executeQuery()",
            "executeUpdate()", "getMetaData()", "setNull( $int , $int )",
            "setBoolean( $int , $boolean )", "setByte( $int , $byte )", "setShort( $int , $short )",
            "setInt( $int , $int )", "setLong( $int , $long )", "setFloat( $int , $float )",
            "setDouble( $int , $double )", "setBigDecimal( $int , BigDecimal )",
            "setString( $int , String )", "setBytes( $int , $byte[] )", "setDate( $int , Date )",
            "setTime( $int , Time )", "setTimestamp( $int , Timestamp )",
            "setAsciiStream( $int , InputStream , $int )", "setUnicodeStream( $int , InputStream , $int )",
            "setBinaryStream( $int , InputStream , $int )", "setObject( $int , Object , $int , $int )",
            "setObject( $int , Object , $int )", "setObject( $int , Object )",
            "setBlob( $int , Blob )", "setCharacterStream( $int , Reader , $int )",
            "setClob( $int , Clob )", "setDate( $int , Date , Calendar )",
            "setTime( $int , Time , Calendar )", "setTimestamp( $int , Timestamp , Calendar )"});
        texts(141, new String[] {"registerOutParameter( $int , $int )",
            "registerOutParameter( $int , $int , $int )", "wasNull()", "getString( $int )",
            "getBoolean( $int )", "getByte( $int )", "getShort( $int )", "getInt( $int )",
            "getLong( $int )", "getFloat( $int )", "getDouble( $int )",
            "getBigDecimal( $int , $int )", "getBigDecimal( $int )", "getBytes( $int )",
            "getDate( $int )", "getTime( $int )", "getTimestamp( $int )", "getObject( $int )",
            "registerOutParameter( $int , $int , String )", "executeBatch()", "getArray( $int )",
            "getBlob( $int )", "getClob( $int )", "getRef( $int )", "getDate( $int , Calendar )",
            "getTime( $int , Calendar )", "getTimestamp( $int , Calendar )"});
        texts(178, new String[] {"release()"});
        texts(182, new String[] {"execute()", "getParameterMetaData()"});
    }

    /**
     * A block running past index 183 makes the static initializer throw
     * ArrayIndexOutOfBoundsException. Where two blocks overlap, the later call overwrites the
     * earlier.
     */
    private static void texts(int firstId, String[] texts)
    {
        System.arraycopy(texts, 0, methodTexts, firstId, texts.length);
    }

    protected void setObjectId(int objectId)
    {
        this.objectId = objectId;
    }

    protected void sendMethodRequestByID(netJDBCConnection cnx, DataOutputStream dos,
        short methodId, Serializable[] args)
        throws SQLException
    {
        sendRequest(cnx, dos, methodId, null, args, true);
    }

    /**
     * Writes without flushing, so several requests or bind entries can go out with one later
     * flush.
     */
    protected void sendMethodRequestByIDNoFlush(netJDBCConnection cnx, DataOutputStream dos,
        short methodId, Serializable[] args)
        throws SQLException
    {
        sendRequest(cnx, dos, methodId, null, args, false);
    }

    protected void sendMethodRequest(netJDBCConnection cnx, DataOutputStream dos,
        String method, Serializable[] args)
        throws SQLException
    {
        // Method id -1 tells the server that the method text follows.
        sendRequest(cnx, dos, (short) -1, method, args, true);
    }

    private void sendRequest(netJDBCConnection cnx, DataOutputStream dos, short methodId,
        String method, Object[] args, boolean flush)
        throws SQLException
    {
        // Recorded first, so an I/O failure while reading the response marks the connection of
        // this request.
        connection = cnx;
        try
        {
            // Checked before any byte is written, so a closed connection gets no partial request.
            cnx.checkOpen();
            dos.writeInt(objectId);
            dos.writeShort(methodId);
            // Only requests by text carry it; requests by id pass null.
            if (method != null)
            {
                dos.writeUTF(method);
            }
            writeArgs(dos, args);
            if (flush)
            {
                flushOutput(dos);
            }
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
        catch (IOException e)
        {
            // Any write failure marks the server as gone, which isServerShutdown then reports.
            throw ioFailure(cnx);
        }
    }

    // One bind entry of a prepared statement: the setter's method id and its arguments.
    protected void sendBindByIDNoFlush(netJDBCConnection cnx, DataOutputStream dos,
        short methodId, Object[] args)
        throws IOException, SQLException
    {
        // Unlike a full request, a bind entry has no object id and no method text.
        dos.writeShort(methodId);
        writeArgs(dos, args);
    }

    // Calls the named method without arguments on the server-side object of the target.
    protected Object callMethod(netJDBCConnection cnx, Object target, String method,
        Serializable[] args)
        throws SQLException
    {
        netJDBCPrimitives object = (netJDBCPrimitives) target;
        // A request and its response must not interleave with another thread's on the same
        // connection, so both happen under its monitor.
        synchronized (cnx.getMonitor())
        {
            // Sent as the target's request, so it carries the target's object id. "()" is
            // appended, so method is a bare name such as "close".
            object.sendMethodRequest(cnx, cnx.m_dos, method + "()", args);
            return object.handlePrimitiveResponse(cnx.m_dis);
        }
    }

    // Sends the request for the method of this text and gives back its result.
    protected Object call(netJDBCConnection cnx, String method, Object... args)
        throws SQLException
    {
        synchronized (cnx.getMonitor())
        {
            // An empty argument list goes out as count -1, the same as none.
            sendRequest(cnx, cnx.m_dos, (short) -1, method, args.length == 0 ? null : args, true);
            return handlePrimitiveResponse(cnx.m_dis);
        }
    }

    // The method text of a Java method: its name and parameter types.
    static String methodText(Method method)
    {
        // Example: setInt(int, int) gives "setInt( $int , $int )" and close() gives "close()", the
        // form methodTexts holds.
        StringBuffer text = new StringBuffer(method.getName()).append('(');
        Class[] types = method.getParameterTypes();
        for (int i = 0; i < types.length; i++)
        {
            text.append(i == 0 ? " " : " , ").append(typeName(types[i]));
        }
        return text.append(types.length == 0 ? ")" : " )").toString();
    }

    private static String typeName(Class type)
    {
        if (type.isArray())
        {
            // Arrays recurse on their element type: byte[] gives "$byte[]".
            return typeName(type.getComponentType()) + "[]";
        }
        // Primitive names get "$"; other types use their simple name without package.
        return type.isPrimitive() ? "$" + type.getName() : type.getSimpleName();
    }

    protected void flushOutput(DataOutputStream dos) throws IOException
    {
        dos.flush();
    }

    protected Object handlePrimitiveResponse(DataInputStream dis) throws SQLException
    {
        try
        {
            // The value is read even for a failure, so the stream is left after the whole
            // response.
            boolean failed = dis.readByte() != 0;
            Object value = readValue(dis);
            if (!failed)
            {
                return value;
            }
            // A failed response must carry an SQLException, an Error or a RuntimeException;
            // anything else fails the cast below.
            if (value instanceof SQLException)
            {
                throw (SQLException) value;
            }
            if (value instanceof Error)
            {
                throw (Error) value;
            }
            throw (RuntimeException) value;
        }
        catch (IOException e)
        {
            throw ioFailure(connection);
        }
    }

    // The id of the server-side object in the response; -10 when there is none.
    protected int handleJDBCObjectResponse(DataInputStream dis) throws SQLException
    {
        Object id = handlePrimitiveResponse(dis);
        // The response must hold an Integer or null.
        return id == null ? -10 : ((Integer) id).intValue();
    }

    protected boolean isServerShutdown()
    {
        return connection != null && connection.serverShutdown;
    }

    static SQLException ioFailure(netJDBCConnection cnx)
    {
        // cnx is null when this object has not yet sent a request.
        if (cnx != null)
        {
            cnx.serverShutdown = true;
        }
        // Returned rather than thrown, so callers write throw ioFailure(...).
        return new dbexcpException(83002).getSQLException();
    }

    private static void writeArgs(DataOutputStream dos, Object[] args) throws IOException
    {
        // null is sent as count -1 and an empty array as 0. readArgs turns both into an empty
        // array.
        dos.writeInt(args == null ? -1 : args.length);
        for (int i = 0; args != null && i < args.length; i++)
        {
            writeValue(dos, args[i]);
        }
    }

    static Object[] readArgs(DataInputStream dis) throws IOException
    {
        int count = dis.readInt();
        // A negative count, as sent for no arguments, reads as no arguments.
        Object[] args = new Object[Math.max(count, 0)];
        for (int i = 0; i < args.length; i++)
        {
            args[i] = readValue(dis);
        }
        return args;
    }

    static void writeValue(DataOutputStream dos, Object value) throws IOException
    {
        // Streams and readers are tested before serialization, so they travel as their content.
        // Sending them reads them to the end.
        if (value == null)
        {
            dos.writeByte(0);
        }
        else if (value instanceof InputStream)
        {
            // The whole stream is held in memory before anything is written.
            byte[] bytes = ((InputStream) value).readAllBytes();
            dos.writeByte(2);
            dos.writeInt(bytes.length);
            dos.write(bytes);
        }
        else if (value instanceof Reader)
        {
            StringWriter chars = new StringWriter();
            ((Reader) value).transferTo(chars);
            dos.writeByte(3);
            // The length counts characters, and writeChars writes two bytes each: "ab" is kind 3,
            // length 2, then 4 bytes.
            dos.writeInt(chars.getBuffer().length());
            dos.writeChars(chars.toString());
        }
        else
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // A value that cannot be serialized throws NotSerializableException, which is an
            // IOException.
            out.writeObject(portable(value));
            out.close();
            dos.writeByte(1);
            dos.writeInt(bytes.size());
            bytes.writeTo(dos);
        }
    }

    // LOBs of classes that cannot be serialized travel as their serializable copies.
    static Object portable(Object value) throws IOException
    {
        try
        {
            if (value instanceof Blob && !(value instanceof Serializable))
            {
                return new SerialBlob((Blob) value);
            }
            if (value instanceof Clob && !(value instanceof Serializable))
            {
                return new SerialClob((Clob) value);
            }
            return value;
        }
        catch (SQLException e)
        {
            // A failed copy becomes an IOException, so sendRequest handles it as it handles a
            // failed write.
            throw new IOException(e.getMessage());
        }
    }

    static Object readValue(DataInputStream dis) throws IOException
    {
        // Kinds other than 0, 2 and 3 are read as a serialized object.
        byte kind = dis.readByte();
        if (kind == 0)
        {
            return null;
        }
        int length = dis.readInt();
        if (kind == 3)
        {
            // readChar takes two bytes per character, matching writeChars on the sending side.
            char[] chars = new char[length];
            for (int i = 0; i < length; i++)
            {
                chars[i] = dis.readChar();
            }
            return new netLengthedReader(new CharArrayReader(chars), length);
        }
        byte[] bytes = new byte[length];
        dis.readFully(bytes);
        if (kind == 2)
        {
            return new netLengthedInputStream(new ByteArrayInputStream(bytes), length);
        }
        try
        {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            // Set before readObject. A class that VALUE_FILTER rejects makes readObject throw
            // InvalidClassException, an IOException.
            in.setObjectInputFilter(VALUE_FILTER);
            return in.readObject();
        }
        catch (ClassNotFoundException e)
        {
            throw new IOException(e.getMessage());
        }
    }
}
