package com.taldevex.api;

import com.taldevex.database.database;
import com.taldevex.database.databaseManager;
import com.taldevex.testHarness;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

// The jobs of a user of the embedded driver, behind the licence check.
class sqlJobsTest
{
    static final String URL = "jdbc:pointbase:embedded:";

    @BeforeAll
    static void behindLicence() throws Exception
    {
        // Set before the driver is loaded, so every database in this class lands in the new
        // directory.
        freshHome();
        testHarness.behindLicenceCheck();
        Class.forName("com.taldevex.jdbc.jdbcUniversalDriver");
    }

    // Each test JVM keeps its databases in a new directory, set before the settings are read.
    static void freshHome() throws Exception
    {
        System.setProperty("database.home", Files.createTempDirectory("dbhome").toString());
    }

    static Connection connect(String db, String options) throws SQLException
    {
        return DriverManager.getConnection(URL + db + options, "PBPUBLIC", "PBPUBLIC");
    }

    static List<String> column(ResultSet rs) throws SQLException
    {
        // Meant for single-column results, so each row comes back as just its value, e.g. "7".
        return testHarness.rows(rs, ",");
    }

    @Test
    void createOpenAndMissingDatabase() throws Exception
    {
        try (Connection c = connect("LIFE", ";create=true"))
        {
            // Autocommit is on by default, so the row outlives the close and is seen by the next
            // connection.
            c.createStatement().executeUpdate("CREATE TABLE t (id INTEGER PRIMARY KEY)");
            PreparedStatement ins = c.prepareStatement("INSERT INTO t VALUES (?)");
            ins.setInt(1, 7);
            ins.executeUpdate();
        }
        try (Connection c = connect("LIFE", ""))
        {
            assertEquals(List.of("7"), column(c.createStatement().executeQuery("SELECT id FROM t")));
            c.createStatement().execute("SHUTDOWN");
        }
        // SHUTDOWN closes the database itself, not only the connection; the next connect reopens
        // it with its data.
        assertFalse(databaseManager.getDatabaseManager().getDatabase("LIFE").isDatabaseOpen());
        try (Connection c = connect("LIFE", ""))
        {
            assertEquals(List.of("7"), column(c.createStatement().executeQuery("SELECT id FROM t")));
        }
        SQLException e = assertThrows(SQLException.class, () -> connect("NOSUCHDB", ""));
        // Without create=true, a database that does not exist is refused with 50006.
        assertEquals(50006, e.getErrorCode());

        // a user who creates a database gets his own schema, and his password is checked later
        try (Connection c = DriverManager.getConnection(URL + "OWNED;create=true", "SCOTT", "TIGER"))
        {
            c.createStatement().executeUpdate("CREATE TABLE mine (id INTEGER PRIMARY KEY)");
        }
        try (Connection c = DriverManager.getConnection(URL + "OWNED", "SCOTT", "TIGER"))
        {
            assertEquals(List.of(), column(c.createStatement().executeQuery("SELECT id FROM mine")));
        }
        // The creator's password is checked on later connections; a wrong one gives 15095.
        assertEquals(15095, code(() -> DriverManager.getConnection(URL + "OWNED", "SCOTT", "WRONG")));
    }

    @Test
    void tableRowsThroughSql() throws Exception
    {
        try (Connection c = connect("ROWS", ";create=true"))
        {
            Statement s = c.createStatement();
            s.executeUpdate("CREATE TABLE item (id INTEGER PRIMARY KEY, small SMALLINT, big BIGINT, "
                + "price DECIMAL(8,2), ratio REAL, weight DOUBLE PRECISION, code CHAR(3), "
                + "name VARCHAR(20), born DATE, at TIME, stamp TIMESTAMP, ok BOOLEAN)");
            s.executeUpdate("INSERT INTO item (id, name, price) VALUES (1, 'apple', 1.25)");
            PreparedStatement ins = c.prepareStatement(
                "INSERT INTO item (id, small, big, price, ratio, weight, code, name, born, at, stamp, ok) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            for (int i = 2; i <= 4; i++)
            {
                ins.setInt(1, i);
                ins.setShort(2, (short) i);
                // 10000000000 * 2 = 20000000000 is beyond the int range, so BIGINT must keep all
                // 64 bits.
                ins.setLong(3, 10000000000L * i);
                // "2.50" has scale 2, and BigDecimal.equals compares scale, so DECIMAL(8,2) must
                // come back with scale 2.
                ins.setBigDecimal(4, new BigDecimal(i + ".50"));
                // 2 / 4f = 0.5 is exact in float, so assertEquals can compare without a tolerance.
                ins.setFloat(5, i / 4f);
                ins.setDouble(6, i * 1.5);
                ins.setString(7, "C" + i);
                ins.setString(8, i == 3 ? null : "name" + i);
                // The one-digit day and second formats hold only while i stays at most 9.
                ins.setDate(9, java.sql.Date.valueOf("2020-01-0" + i));
                ins.setTime(10, java.sql.Time.valueOf("10:00:0" + i));
                ins.setTimestamp(11, java.sql.Timestamp.valueOf("2020-01-0" + i + " 10:00:00"));
                ins.setBoolean(12, i % 2 == 0);
                assertEquals(1, ins.executeUpdate());
            }

            ResultSet rs = s.executeQuery("SELECT * FROM item WHERE id = 2");
            assertTrue(rs.next());
            assertEquals(2, rs.getShort(2));
            assertEquals(20000000000L, rs.getLong(3));
            assertEquals(new BigDecimal("2.50"), rs.getBigDecimal(4));
            assertEquals(0.5f, rs.getFloat(5));
            assertEquals(3.0, rs.getDouble(6));
            // CHAR(3) pads "C2" with a trailing blank.
            assertEquals("C2 ", rs.getString(7));
            assertEquals("name2", rs.getString(8));
            assertEquals(java.sql.Date.valueOf("2020-01-02"), rs.getDate(9));
            assertEquals(java.sql.Time.valueOf("10:00:02"), rs.getTime(10));
            assertEquals(java.sql.Timestamp.valueOf("2020-01-02 10:00:00"), rs.getTimestamp(11));
            assertTrue(rs.getBoolean(12));
            assertFalse(rs.next());
            rs.close();

            // AND binds tighter than OR: prices above 2 give ids 2, 3, 4, less id 3 gives 2, 4; id
            // 3 with a NULL name fails id > 10.
            assertEquals(List.of("4", "2"), column(s.executeQuery(
                "SELECT id FROM item WHERE (price > 2 AND NOT id = 3) OR name IS NULL AND id > 10 ORDER BY id DESC")));
            assertEquals(List.of("3"), column(s.executeQuery("SELECT id FROM item WHERE name IS NULL")));
            // Row 3 has a NULL name and is left out; "apple" sorts before "name2" and "name4".
            assertEquals(List.of("1", "2", "4"), column(s.executeQuery(
                "SELECT id FROM item WHERE name IS NOT NULL ORDER BY name")));

            PreparedStatement upd = c.prepareStatement("UPDATE item SET name = ? WHERE id >= ? AND id <= ?");
            upd.setString(1, "same");
            upd.setInt(2, 2);
            upd.setInt(3, 3);
            assertEquals(2, upd.executeUpdate());
            // Ids 1 and 4 are deleted; id 3, NULL before the update, is now 'same' and stays.
            assertEquals(2, s.executeUpdate("DELETE FROM item WHERE name <> 'same'"));
            assertEquals(List.of("2", "3"), column(s.executeQuery("SELECT id FROM item ORDER BY id")));

            s.executeUpdate("DROP TABLE item");
            assertEquals(15006, assertThrows(SQLException.class,
                () -> s.executeQuery("SELECT id FROM item")).getErrorCode());
        }
    }

    @Test
    void commitKeepsAndRollbackUndoes() throws Exception
    {
        try (Connection c = connect("TXN", ";create=true"))
        {
            c.createStatement().executeUpdate("CREATE TABLE t (id INTEGER PRIMARY KEY)");
            c.setAutoCommit(false);
            PreparedStatement ins = c.prepareStatement("INSERT INTO t VALUES (?)");
            ins.setInt(1, 1);
            ins.executeUpdate();
            c.commit();
            ins.setInt(1, 2);
            ins.executeUpdate();
            c.createStatement().executeUpdate("DELETE FROM t WHERE id = 1");
            // The rollback undoes both the insert of 2 and the delete of 1.
            c.rollback();
            assertEquals(List.of("1"), column(c.createStatement().executeQuery("SELECT id FROM t")));
        }
    }

    @Test
    void checkedErrorsComeBackWithTheirCodes() throws Exception
    {
        try (Connection c = connect("ERRS", ";create=true"))
        {
            Statement s = c.createStatement();
            s.executeUpdate("CREATE TABLE t (id INTEGER PRIMARY KEY, name VARCHAR(3))");
            s.executeUpdate("INSERT INTO t VALUES (1, 'abc')");
            assertEquals(25222, code(() -> s.executeUpdate("INSERT INTO t VALUES (1, 'x')")));
            assertEquals(15006, code(() -> s.executeQuery("SELECT id FROM nosuch")));
            assertEquals(15004, code(() -> s.executeQuery("SELECT nosuch FROM t")));
            assertEquals(10006, code(() -> s.executeQuery("SELECT id FROM t WHERE")));
            assertEquals(25201, code(() -> s.executeUpdate("INSERT INTO t VALUES (2, 'abcd')")));
            assertEquals(15039, code(() -> s.executeUpdate("INSERT INTO t VALUES (2)")));

            // a unique column holds any number of NULLs, but a value once
            s.executeUpdate("CREATE TABLE u (id INTEGER PRIMARY KEY, k INTEGER UNIQUE)");
            s.executeUpdate("INSERT INTO u (id) VALUES (1)");
            s.executeUpdate("INSERT INTO u (id) VALUES (2)");
            s.executeUpdate("INSERT INTO u VALUES (3, 5)");
            // The two NULLs in k did not clash, but a second 5 does.
            assertEquals(25222, code(() -> s.executeUpdate("INSERT INTO u VALUES (4, 5)")));
            assertEquals(List.of("1"), column(s.executeQuery("SELECT id FROM t")));
        }
    }

    // Enough keys to split the primary key's B-tree pages many times; every key stays findable.
    @Test
    void primaryKeyHoldsAcrossPageSplits() throws Exception
    {
        try (Connection c = connect("SPLIT", ";create=true"))
        {
            c.createStatement().executeUpdate("CREATE TABLE t (id INTEGER PRIMARY KEY, pad VARCHAR(40))");
            c.setAutoCommit(false);
            PreparedStatement ins = c.prepareStatement("INSERT INTO t VALUES (?, ?)");
            List<Integer> keys = new ArrayList<>();
            for (int i = 0; i < 3000; i++)
            {
                keys.add(i);
            }
            // The fixed seed gives the same insert order on every run, so a failure can be
            // repeated.
            java.util.Collections.shuffle(keys, new java.util.Random(7));
            for (int k : keys)
            {
                ins.setInt(1, k);
                ins.setString(2, "padding padding padding " + k);
                ins.executeUpdate();
            }
            c.commit();
            // The first, middle and last keys must still be found as duplicates after all the
            // splits.
            for (int k : new int[] {0, 1499, 2999})
            {
                ins.setInt(1, k);
                assertEquals(25222, code(ins::executeUpdate));
            }
            ins.setInt(1, 3000);
            assertEquals(1, ins.executeUpdate());
            c.commit();
            // 3000 shuffled keys plus key 3000 gives 3001.
            assertEquals(3001, column(c.createStatement().executeQuery("SELECT id FROM t")).size());
        }
    }

    // A SHUTDOWN refused while a second connection is open (90005) leaves the database as it
    // was: closing both connections then closes it.
    @Test
    void refusedShutdownLeavesTheDatabaseAsItWas() throws Exception
    {
        Connection a = connect("REFUSED", ";create=true");
        // Taken while open, so the same object can be checked after the last close.
        database db = databaseManager.getDatabaseManager().getDatabase("REFUSED");
        try (Connection b = connect("REFUSED", ""))
        {
            assertEquals(90005, code(() -> a.createStatement().execute("SHUTDOWN")));
        }
        a.close();
        // Closing the last connection closes the database, as if the refused SHUTDOWN had never
        // been sent.
        assertFalse(db.isDatabaseOpen());
    }

    interface sqlCall
    {
        Object run() throws SQLException;
    }

    static int code(sqlCall call)
    {
        // Fails the test when the call throws no SQLException.
        return assertThrows(SQLException.class, call::run).getErrorCode();
    }
}
