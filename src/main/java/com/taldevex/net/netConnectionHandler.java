package com.taldevex.net;

import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.jdbc.jdbcDriver;
import com.taldevex.jdbc.jdbcPooledDataSource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

// Serves one client connection of the network server on its own thread.
public class netConnectionHandler implements Runnable
{
    private netServer server;
    private Socket socket;
    private Thread thread;

    // the JDBC objects of the client by object id (the connection is 0), held in the
    // connection table under 0
    private collxnIntToObjHashtable objects = new collxnIntToObjHashtable();
    private collxnIntToObjHashtable connectionTable = new collxnIntToObjHashtable();
    /**
     * Ids start at 1 because 0 is the connection. They only grow and are never reused on a
     * connection.
     */
    private int nextObjectId = 1;

    private DataInputStream dis;
    private DataOutputStream dos;
    private String database = "";

    netConnectionHandler(netServer server, Socket socket)
    {
        this.server = server;
        this.socket = socket;
        connectionTable.put(0, objects);
        thread = new Thread(this, "connection " + socket.getPort());
    }

    public Thread getConnectionThread()
    {
        return thread;
    }

    // the JDBC objects of the client, in tables keyed by object id
    public collxnIntToObjHashtable getConnectionTable()
    {
        return connectionTable;
    }

    public String toString()
    {
        return socket.getInetAddress().getHostAddress() + ":" + socket.getPort() + " " + database;
    }

    public void run()
    {
        try
        {
            socket.setTcpNoDelay(true);
            // The first byte picks the stream form: 1 means encrypted, and any other value,
            // including end of stream (-1), means plain.
            boolean encrypted = socket.getInputStream().read() == 1;
            netEncryptionHandler handler = new netEncryptionHandler(socket);
            dis = new DataInputStream(new BufferedInputStream(handler.getInitialDataInputStream(encrypted)));
            dos = new DataOutputStream(new BufferedOutputStream(handler.getInitialDataOutputStream(encrypted)));
            // Requests are served only after a successful connect. A failed connect still sends
            // its response first.
            if (connect())
            {
                while (serve())
                {
                }
            }
        }
        catch (IOException e)
        {
            // the client or the server closed the connection
        }
        finally
        {
            // The socket is closed before the client's JDBC connection, so the session ends even
            // when the client disappeared mid-request.
            close();
            Object cnx = objects.get(0);
            if (cnx != null)
            {
                try
                {
                    ((Connection) cnx).close();
                }
                catch (Exception e)
                {
                    server.observe(1, "Close of " + this + ": " + e);
                }
            }
            server.connectionEnded(this);
            server.observe(1, "Disconnected " + this);
        }
    }

    // Opens the client's session on the engine of this process.
    private boolean connect() throws IOException
    {
        database = dis.readUTF();
        String user = (String) netJDBCPrimitives.readValue(dis);
        String password = (String) netJDBCPrimitives.readValue(dis);
        boolean pooled = dis.readBoolean();
        server.observe(1, "Connect " + this + (user == null ? "" : " as " + user));
        Throwable failure = null;
        try
        {
            Connection cnx;
            if (pooled)
            {
                int options = database.indexOf(';');
                jdbcPooledDataSource dataSource = new jdbcPooledDataSource();
                // For a pooled connect the text after the first ';' goes to setDbIni. For example,
                // "db;opts" gives name "db" and ini "opts"; without ';' the ini is null.
                dataSource.setDatabaseName(options < 0 ? database : database.substring(0, options));
                dataSource.setDbIni(options < 0 ? null : database.substring(options + 1));
                cnx = dataSource.getConnection(user, password);
            }
            else
            {
                Properties info = new Properties();
                if (user != null)
                {
                    info.put("user", user);
                }
                if (password != null)
                {
                    info.put("password", password);
                }
                // A non-pooled connect passes the whole text, options included, after the URL
                // prefix.
                cnx = new jdbcDriver().connect(jdbcDriver.URL_PREFIX + database, info);
            }
            objects.put(0, cnx);
        }
        catch (Throwable t)
        {
            server.observe(1, "Connect of " + this + " failed: " + t);
            failure = t;
        }
        // A response is written either way: the exception on failure, null on success.
        respond(failure != null, failure);
        return failure == null;
    }

    // Serves one request; false once the client closed its connection.
    private boolean serve() throws IOException
    {
        int objectId = dis.readInt();
        short methodId = dis.readShort();
        // Method id -1 sends the method text itself. Other ids go through methodTexts, and unknown
        // ids get a placeholder.
        String method = methodId == -1 ? dis.readUTF() : methodText(methodId);
        Object[] args = netJDBCPrimitives.readArgs(dis);
        // the setter calls queued on a prepared statement follow its execute and addBatch
        Vector binds = new Vector();
        // Only these four ids carry a count of queued setter calls. Client and server must agree
        // on this list, or the stream falls out of step.
        if (methodId == 60 || methodId == 64 || methodId == 65 || methodId == 182)
        {
            for (int count = dis.readInt(); count > 0; count--)
            {
                // An unknown setter id becomes placeholder text, which findMethod then rejects
                // with 83001.
                binds.addElement(methodText(dis.readShort()));
                binds.addElement(netJDBCPrimitives.readArgs(dis));
            }
        }
        server.observe(2, "Request of " + this + ": " + objectId + " " + method);
        server.observe(3, "  arguments " + Arrays.deepToString(args));
        Object target = objects.get(objectId);
        Object result;
        boolean failed = false;
        try
        {
            if (target == null)
            {
                // An unknown or released object id fails the request but keeps the connection
                // open.
                throw new dbexcpException(83000);
            }
            // Setters run in order before the call. A failing setter skips the remaining setters
            // and the call.
            for (int i = 0; i < binds.size(); i += 2)
            {
                invoke(target, objectId, (String) binds.elementAt(i), (Object[]) binds.elementAt(i + 1));
            }
            result = invoke(target, objectId, method, args);
        }
        catch (Throwable t)
        {
            server.observe(2, "  failed: " + t);
            failed = true;
            result = t;
        }
        respond(failed, result);
        // Only close() on object 0 ends the loop, and only after its response has been sent.
        return !(objectId == 0 && method.equals("close()"));
    }

    private static String methodText(short methodId)
    {
        return methodId >= 0 && methodId < netJDBCPrimitives.methodTexts.length
            && netJDBCPrimitives.methodTexts[methodId] != null
            ? netJDBCPrimitives.methodTexts[methodId] : "#" + methodId + "()";
    }

    // Calls the method of the text on the object; a JDBC object it returns is kept and given
    // back by its id.
    private Object invoke(Object target, int objectId, String method, Object[] args)
        throws Throwable
    {
        // release() only forgets the id and does not close the object.
        if (method.equals("release()"))
        {
            objects.remove(objectId);
            return null;
        }
        if (target instanceof ResultSet && method.equals("fetch( $int )"))
        {
            return fetch((ResultSet) target, ((Integer) args[0]).intValue());
        }
        if (target instanceof ResultSet && method.equals("current()"))
        {
            return row((ResultSet) target);
        }
        Object result;
        try
        {
            Method m = findMethod(target.getClass(), method);
            // Lets public methods declared in non-public implementation classes be called.
            m.setAccessible(true);
            result = m.invoke(target, args);
        }
        catch (InvocationTargetException e)
        {
            // The method's own exception is sent, not the reflection wrapper.
            throw e.getCause();
        }
        // A closed statement or result set is dropped from the table. Object 0 stays for the
        // cleanup in run.
        if (objectId != 0 && method.equals("close()"))
        {
            objects.remove(objectId);
        }
        if (result instanceof Statement || result instanceof ResultSet
            || result instanceof ResultSetMetaData || result instanceof ParameterMetaData
            || result instanceof DatabaseMetaData)
        {
            synchronized (objects)
            {
                // The object is kept for later requests, and the client receives its new id.
                objects.put(nextObjectId, result);
                return Integer.valueOf(nextObjectId++);
            }
        }
        return result;
    }

    private static Method findMethod(Class type, String method) throws dbexcpException
    {
        try
        {
            // "setInt( $int, $int )" gives the name setInt with types int and int. Text without
            // '(' or ')' throws here and fails with 83001.
            int open = method.indexOf('(');
            StringTokenizer tokens =
                new StringTokenizer(method.substring(open + 1, method.lastIndexOf(')')), " ,");
            Class[] types = new Class[tokens.countTokens()];
            for (int i = 0; i < types.length; i++)
            {
                types[i] = typeOf(tokens.nextToken());
            }
            return type.getMethod(method.substring(0, open).trim(), types);
        }
        catch (Exception e)
        {
            throw new dbexcpException(83001);
        }
    }

    // The type of a name of a method text: $ and a primitive type, or a class of java.lang,
    // java.sql, java.math, java.util or java.io; [] makes an array type.
    private static Class typeOf(String name) throws ClassNotFoundException
    {
        // Example: "$byte[]" gives byte[] and "String[]" gives String[].
        if (name.endsWith("[]"))
        {
            return java.lang.reflect.Array.newInstance(typeOf(name.substring(0, name.length() - 2)), 0).getClass();
        }
        // A $ name that is not a primitive falls through to the package search.
        if (name.startsWith("$"))
        {
            Class[] primitives = {int.class, boolean.class, byte.class, short.class, long.class,
                float.class, double.class, char.class};
            for (int i = 0; i < primitives.length; i++)
            {
                if (primitives[i].getName().equals(name.substring(1)))
                {
                    return primitives[i];
                }
            }
        }
        // Packages are tried in order, so a name found in two of them resolves to the first one:
        // Date gives java.sql.Date.
        String[] packages = {"java.lang.", "java.sql.", "java.math.", "java.util.", "java.io."};
        for (int i = 0; i < packages.length; i++)
        {
            try
            {
                return Class.forName(packages[i] + name);
            }
            catch (ClassNotFoundException e)
            {
                // try the next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    // The values of up to count next rows (one row for a result set that scrolls or updates,
    // so that its position is the client's), and a null after them once the rows end.
    private static Object[] fetch(ResultSet rs, int count) throws SQLException, IOException
    {
        if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY
            || rs.getConcurrency() != ResultSet.CONCUR_READ_ONLY)
        {
            count = 1;
        }
        Vector rows = new Vector();
        boolean more = true;
        // After count rows have been read, more stays true and no end marker is added, even if no
        // rows follow. A count of 0 returns an empty array.
        while (rows.size() < count && (more = rs.next()))
        {
            rows.addElement(row(rs));
        }
        if (!more)
        {
            // the end of the rows
            rows.addElement(null);
        }
        return rows.toArray();
    }

    private static Object[] row(ResultSet rs) throws SQLException, IOException
    {
        Object[] values = new Object[rs.getMetaData().getColumnCount()];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = netJDBCPrimitives.portable(rs.getObject(i + 1));
        }
        return values;
    }

    // Writes the result, or the exception thrown, as the response.
    private void respond(boolean failed, Object value) throws IOException
    {
        // Engine exceptions are sent as their SQLException. Other checked throwables are replaced
        // by error 83002.
        if (value instanceof dbexcpException)
        {
            value = ((dbexcpException) value).getSQLException();
        }
        else if (failed && !(value instanceof SQLException || value instanceof RuntimeException
            || value instanceof Error))
        {
            value = new dbexcpException(83002).getSQLException();
        }
        // The value is written to memory first, so a value that cannot be written leaves no
        // partial response on the socket.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try
        {
            netJDBCPrimitives.writeValue(new DataOutputStream(bytes), value);
        }
        catch (IOException e)
        {
            // what cannot be sent is told as an exception
            failed = true;
            bytes.reset();
            // The replacement carries only the value's text, and the status becomes 1 even for a
            // result that succeeded.
            netJDBCPrimitives.writeValue(new DataOutputStream(bytes), new RuntimeException(value.toString()));
        }
        // A response is one status byte, 1 for failure, followed by the value.
        dos.writeByte(failed ? 1 : 0);
        bytes.writeTo(dos);
        dos.flush();
    }

    // Ends the connection: its thread then closes the client's session.
    void close()
    {
        try
        {
            // Closing the socket makes the blocked read in run throw, which leads to its cleanup.
            socket.close();
        }
        catch (IOException e)
        {
            // closed either way
        }
    }
}
