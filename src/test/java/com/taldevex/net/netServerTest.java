package com.taldevex.net;

import com.taldevex.crypto.cryptoTeaCipher;
import com.taldevex.jdbc.jdbcPooledDataSource;
import com.taldevex.testHarness;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

// The jobs of a client of the network server, which runs in this JVM behind the licence check
// on a free port of this machine.
class netServerTest
{
    static netServer server;

    @BeforeAll
    static void startServer() throws Exception
    {
        System.setProperty("database.home", Files.createTempDirectory("dbhome").toString());
        testHarness.behindLicenceCheck();
        Class.forName("com.taldevex.jdbc.jdbcUniversalDriver");
        server = new netServer(0);
        server.setObservationLevel(0);
        server.start();
    }

    /**
     * Every connection opens the same NET, created by whichever test connects first, so each test
     * needs its own table names.
     */
    static String url(netServer s, String options)
    {
        return "jdbc:pointbase://localhost:" + s.getPort() + "/NET;create=true" + options;
    }

    static Connection connect(String options) throws SQLException
    {
        return DriverManager.getConnection(url(server, options), "PBPUBLIC", "PBPUBLIC");
    }

    static List<String> rows(ResultSet rs) throws SQLException
    {
        List<String> values = new ArrayList<>();
        while (rs.next())
        {
            values.add(rs.getInt(1) + ":" + rs.getString(2));
        }
        rs.close();
        return values;
    }

    // create, insert with markers, read back in blocks, commit and roll back
    static void sqlJobs(Connection c, String table) throws SQLException
    {
        Statement s = c.createStatement();
        s.executeUpdate("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY, name VARCHAR(20))");
        PreparedStatement ins = c.prepareStatement("INSERT INTO " + table + " VALUES (?, ?)");
        for (int i = 1; i <= 25; i++)
        {
            ins.setInt(1, i);
            // Row 3 gets a NULL name so the read-back shows it crossing the wire as "3:null".
            ins.setString(2, i == 3 ? null : "n" + i);
            assertEquals(1, ins.executeUpdate());
        }
        c.setAutoCommit(false);
        // Ids 6 to 25 are 20 rows; the rollback brings all 25 back.
        assertEquals(20, s.executeUpdate("DELETE FROM " + table + " WHERE id > 5"));
        c.rollback();
        List<String> all = rows(s.executeQuery("SELECT id, name FROM " + table + " ORDER BY id"));
        // Ordered by id 1 to 25, index 2 is id 3 and index 24 is id 25.
        assertEquals(List.of(25, "3:null", "25:n25"), List.of(all.size(), all.get(2), all.get(24)));
        // Ids 3 to 25 are 23 rows; committed, only 1 and 2 stay.
        assertEquals(23, s.executeUpdate("DELETE FROM " + table + " WHERE id > 2"));
        c.commit();
        c.setAutoCommit(true);
        ResultSet rs = s.executeQuery("SELECT id, name FROM " + table + " ORDER BY id DESC");
        assertEquals("NAME", rs.getMetaData().getColumnName(2));
        assertEquals(List.of("2:n2", "1:n1"), rows(rs));
    }

    @Test
    void sqlThroughTheServer() throws Exception
    {
        try (Connection c = connect(""))
        {
            sqlJobs(c, "plain");
            // a result set that scrolls comes a row at a time
            assertEquals(List.of("1:n1", "2:n2"), rows(c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY).executeQuery("SELECT id, name FROM plain ORDER BY id")));
            ResultSet scroll = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY).executeQuery("SELECT id FROM plain");
            scroll.afterLast();
            assertTrue(scroll.isAfterLast());
            DatabaseMetaData md = c.getMetaData();
            assertEquals(List.of(Connection.TRANSACTION_READ_COMMITTED, true),
                List.of(md.getDefaultTransactionIsolation(), md.getConnection() == c));
            PreparedStatement sel = c.prepareStatement("SELECT id, name FROM plain WHERE id > ?");
            sel.setInt(1, 1);
            // One marker and two columns, known before the statement runs.
            assertEquals(List.of(1, 2), List.of(sel.getParameterMetaData().getParameterCount(),
                sel.getMetaData().getColumnCount()));
            assertEquals(List.of("2:n2"), rows(sel.executeQuery()));
            c.createStatement().executeUpdate("CREATE PROCEDURE SQUARE (IN X INTEGER, OUT Y INTEGER) LANGUAGE JAVA"
                + " EXTERNAL NAME 'com.taldevex.croutine.routineInput::square'");
            CallableStatement call = c.prepareCall("CALL SQUARE(?, ?)");
            call.setInt(1, 3);
            call.registerOutParameter(2, Types.INTEGER);
            call.execute();
            // SQUARE of 3 comes back through the OUT parameter as 9.
            assertEquals(9, call.getInt(2));
        }
    }

    @Test
    void valuesReadAsTheEmbeddedDriverReadsThem() throws Exception
    {
        try (Connection c = connect(""))
        {
            c.createStatement().executeUpdate("CREATE TABLE typed (id INTEGER PRIMARY KEY, big BIGINT, "
                + "price DECIMAL(8,2), born DATE, at TIME, ok BOOLEAN, num VARCHAR(9))");
            PreparedStatement ins = c.prepareStatement("INSERT INTO typed VALUES (?, ?, ?, ?, ?, ?, ?)");
            Object[] values = {1, 30000000000L, new BigDecimal("12.50"), Date.valueOf("2020-01-02"),
                Time.valueOf("10:00:02"), true, " 42 "};
            for (int i = 0; i < values.length; i++)
            {
                ins.setObject(i + 1, values[i]);
            }
            ins.executeUpdate();
            ResultSet rs = c.createStatement().executeQuery("SELECT * FROM typed");
            assertTrue(rs.next());
            // The BIGINT 30000000000 reads as 3E+10 (unscaled 3, scale -10); BigDecimal.equals
            // compares scale, so "30000000000" would not match. getShort on 12.50 drops the
            // fraction to 12, " 42 " reads as 42 despite its spaces, and a DATE read as a
            // timestamp is midnight.
            assertEquals(List.of(new BigDecimal("3E+10"), new BigDecimal("12.50"), (short) 12, 42,
                Timestamp.valueOf("2020-01-02 00:00:00"), "TRUE", true),
                List.of(rs.getBigDecimal(2), rs.getBigDecimal(3), rs.getShort(3), rs.getInt(7),
                    rs.getTimestamp(4), rs.getString(6), rs.getBoolean(6)));
            // Refused: getTime on a DATE, getDate on a TIME, getInt on 30000000000 (beyond
            // 2147483647), and column 8 of seven.
            assertEquals(List.of(86035, 86016, 25203, 86015), List.of(code(() -> rs.getTime(4)),
                code(() -> rs.getDate(5)), code(() -> rs.getInt(2)), code(() -> rs.getInt(8))));
            assertFalse(rs.next());
            // Reading a column once the rows are used up is refused too.
            assertEquals(86028, code(() -> rs.getInt(1)));
        }
    }

    static int code(Executable step)
    {
        // Fails the test unless the step throws an SQLException; gives back its error code.
        return assertThrows(SQLException.class, step).getErrorCode();
    }

    @Test
    void errorsComeBackWithTheirCodes() throws Exception
    {
        try (Connection c = connect(""))
        {
            Statement s = c.createStatement();
            assertEquals(15006, code(() -> s.executeQuery("SELECT id FROM nosuch")));
            s.close();
            // After close the same call is refused with a different code.
            assertEquals(86005, code(() -> s.executeQuery("SELECT id FROM nosuch")));
            // the server let go of the closed statement's object
            assertEquals(83000, code(s::getMaxRows));
        }
    }

    @Test
    void encryptedConnection() throws Exception
    {
        // Same checks as the plain connection, with encryption on; table "secret" keeps it apart
        // from "plain" in NET.
        try (Connection c = connect(";crypto.communicationEnabled=true"))
        {
            sqlJobs(c, "secret");
        }
        // the wire carries the block changed, and the other side reads it back
        byte[] block = "8 bytes!".getBytes();
        byte[] wire = new byte[8];
        byte[] back = new byte[8];
        cryptoTeaCipher cipher = new cryptoTeaCipher("KEY");
        cipher.encrypt(block, 0, wire, 0);
        cipher.decrypt(wire, 0, back, 0);
        assertFalse(Arrays.equals(block, wire));
        assertArrayEquals(block, back);
    }

    @Test
    void twoClientsAtOnce() throws Exception
    {
        try (Connection a = connect(""); Connection b = connect(""))
        {
            a.createStatement().executeUpdate("CREATE TABLE both2 (id INTEGER PRIMARY KEY, name VARCHAR(9))");
            a.createStatement().executeUpdate("INSERT INTO both2 VALUES (1, 'a')");
            // b sees a's row because a runs in autocommit.
            b.createStatement().executeUpdate("INSERT INTO both2 VALUES (2, 'b')");
            assertEquals(List.of("1:a", "2:b"),
                rows(b.createStatement().executeQuery("SELECT id, name FROM both2 ORDER BY id")));
        }
    }

    @Test
    void pooledConnectionFromTheServer() throws Exception
    {
        jdbcPooledDataSource ds = new jdbcPooledDataSource();
        ds.setServerName("localhost");
        ds.setPortNumber(server.getPort());
        ds.setDatabaseName("NET");
        ds.setDbIni("create=true");
        Connection first = ds.getConnection("PBPUBLIC", "PBPUBLIC");
        first.createStatement().executeUpdate("CREATE TABLE pooled (id INTEGER PRIMARY KEY, name VARCHAR(9))");
        first.createStatement().executeUpdate("INSERT INTO pooled VALUES (1, 'p')");
        first.close();
        // The second connection must see what the first, already closed, one wrote.
        try (Connection c = ds.getConnection("PBPUBLIC", "PBPUBLIC"))
        {
            assertEquals(List.of("1:p"), rows(c.createStatement().executeQuery("SELECT id, name FROM pooled")));
        }
    }

    @Test
    void consoleStopsTheServerAndItsConnections() throws Exception
    {
        // A server of its own, so stopping it leaves the shared one for the other tests.
        netServer other = new netServer(0);
        other.setObservationLevel(0);
        other.start();
        Connection c = DriverManager.getConnection(url(other, ""), "PBPUBLIC", "PBPUBLIC");
        Statement s = c.createStatement();
        InputStream in = System.in;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Console input lines ?, Q and Y; the help text and the open-connection warning they print
        // are checked below.
        System.setIn(new ByteArrayInputStream("?\nQ\nY\n".getBytes()));
        // Autoflush, so everything printed is in the buffer when it is read.
        System.setErr(new PrintStream(printed, true));
        try
        {
            // run on this thread, so the console has finished before the assertions.
            new KbdThread(other, "console").run();
        }
        finally
        {
            // Restored even when run throws, so later tests get the real streams.
            System.setIn(in);
            System.setErr(err);
        }
        assertTrue(printed.toString().contains("Q, X    Stop the server"), printed.toString());
        assertTrue(printed.toString().contains("1 connection(s) still open"), printed.toString());
        // The connection left open is refused after the stop.
        assertEquals(83002, code(() -> s.executeQuery("SELECT id FROM nosuch")));
        assertTrue(other.connectionHandlers.isEmpty());
    }
}
