package com.taldevex.ddl;

import com.taldevex.jdbc.jdbcStatement;
import com.taldevex.optmzr.optmzrScan;
import com.taldevex.optmzr.optmzrScanIndex;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.select.selectCommand;
import com.taldevex.testHarness;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

// An index created on a table that already holds thousands of rows (its keys sorted into a new
// B-tree of many pages), used by queries, kept up by later changes and read after a reopen.
class indexBuildJobsTest
{
    static final String URL = "jdbc:pointbase:embedded:";

    static final int ROWS = 3000;

    @BeforeAll
    static void behindLicence() throws Exception
    {
        System.setProperty("database.home", Files.createTempDirectory("dbhome").toString());
        testHarness.behindLicenceCheck();
        Class.forName("com.taldevex.jdbc.jdbcUniversalDriver");
    }

    static Connection connect() throws SQLException
    {
        return DriverManager.getConnection(URL + "BIG;create=true", "PBPUBLIC", "PBPUBLIC");
    }

    static String key(int id)
    {
        // 7919 shares no factor with 3000, so (id * 7919) % 3000 visits each of 0..2999 once: the
        // keys are distinct but inserted out of order. id 1 gives "key-01919-" and id 2999
        // "key-01081-", each then 30 x's, 40 characters in all.
        return String.format("key-%05d-%s", (id * 7919) % ROWS, "x".repeat(30));
    }

    @Test
    void indexOnTableWithRowsIsSortedIntoManyPages() throws Exception
    {
        TreeMap<String, Integer> byKey = new TreeMap<>();
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            s.execute("CREATE TABLE BIG (ID INTEGER, K VARCHAR(60), G INTEGER)");
            // The 3000 inserts form one transaction, committed before the first CREATE INDEX, so
            // each index is built over a table already holding every row.
            c.setAutoCommit(false);
            try (PreparedStatement p = c.prepareStatement("INSERT INTO BIG VALUES (?, ?, ?)"))
            {
                for (int id = 0; id < ROWS; id++)
                {
                    p.setInt(1, id);
                    p.setString(2, key(id));
                    p.setInt(3, id % 7);
                    p.executeUpdate();
                    byKey.put(key(id), id);
                }
            }
            c.commit();
            s.execute("CREATE INDEX BK ON BIG (K)");
            s.execute("CREATE UNIQUE INDEX BI ON BIG (ID DESC)");
            // G is id % 7, so its seven values repeat and a unique index is refused; paired with
            // the unique ID in BG it is accepted.
            assertEquals(25222, schemaJobsTest.code(s, "CREATE UNIQUE INDEX BG ON BIG (G)"));
            s.execute("CREATE INDEX BG ON BIG (G, ID)");
            c.commit();
            // The plan for an equality on K must begin with an index scan, showing BK is used.
            selectCommand byK = (selectCommand) ((jdbcStatement) c.prepareStatement(
                "SELECT ID FROM BIG WHERE K = ?")).getApiStatement().getCommand();
            assertTrue(optmzrScan.planBlock(((qexpQueryTop) byK.getQueryExp())
                .getQueryBlockAt(0))[0] instanceof optmzrScanIndex);
            checkQueries(s, byKey);
            // ID 5 exists and BI keeps ID unique.
            assertEquals(25222, schemaJobsTest.code(s, "INSERT INTO BIG VALUES (5, 'new', 0)"));
            // ID -1 is free. 'key-01234-a' sorts just before the stored key-01234 key, since 'a' <
            // 'x', inside the 1200..1299 range checked below.
            s.execute("INSERT INTO BIG VALUES (-1, 'key-01234-a', 9)");
            s.execute("DELETE FROM BIG WHERE K = '" + key(1) + "'");
            // byKey mirrors the table so checkQueries knows the expected order of K.
            byKey.put("key-01234-a", -1);
            byKey.remove(key(1));
            c.commit();
            checkQueries(s, byKey);
        }
        // A fresh connection reads the indexes as committed.
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            checkQueries(s, byKey);
        }
    }

    static void checkQueries(Statement s, TreeMap<String, Integer> byKey) throws SQLException
    {
        List<String> all = new ArrayList<>();
        byKey.values().forEach(id -> all.add(String.valueOf(id)));
        // Every key begins "key-", so K >= 'key' matches all rows, which must follow the TreeMap
        // order.
        assertEquals(all, schemaJobsTest.rows(s, "SELECT ID FROM BIG WHERE K >= 'key' ORDER BY K"));
        List<String> range = new ArrayList<>();
        // subMap excludes its upper bound, as K < 'key-01300' does.
        byKey.subMap("key-01200", "key-01300").values().forEach(id -> range.add(String.valueOf(id)));
        assertEquals(range, schemaJobsTest.rows(s, "SELECT ID FROM BIG WHERE K >= 'key-01200' AND K < 'key-01300' ORDER BY K"));
        assertEquals(List.of(String.valueOf(byKey.get(key(2999)))),
            schemaJobsTest.rows(s, "SELECT ID FROM BIG WHERE K = '" + key(2999) + "'"));
        assertEquals(List.of("2999", "2998"), schemaJobsTest.rows(s, "SELECT ID FROM BIG WHERE ID > 2997 ORDER BY ID DESC"));
        // G = 6 and ID < 20 leave 6 and 13, listed by ID descending.
        assertEquals(List.of("13", "6"), schemaJobsTest.rows(s, "SELECT ID FROM BIG WHERE G = 6 AND ID < 20 ORDER BY G, ID DESC"));
    }
}
