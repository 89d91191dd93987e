package com.taldevex.exp;

import com.taldevex.jdbc.jdbcStatement;
import com.taldevex.optmzr.optmzrJoinHash;
import com.taldevex.optmzr.optmzrScan;
import com.taldevex.optmzr.optmzrScanFullTable;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

// LIKE, the SQL functions and index scans, as a user of the embedded driver runs them.
class exprJobsTest
{
    static Connection conn;

    @BeforeAll
    static void setUp() throws Exception
    {
        // Set before connecting, so each run gets its own new home directory.
        System.setProperty("database.home", Files.createTempDirectory("dbhome").toString());
        // Comes before the connect: without a licence getConnection fails with error 2019.
        testHarness.behindLicenceCheck();
        Class.forName("com.taldevex.jdbc.jdbcUniversalDriver");
        conn = DriverManager.getConnection("jdbc:pointbase:embedded:EXPR;create=true", "PBPUBLIC",
                                           "PBPUBLIC");
        Statement s = conn.createStatement();
        s.executeUpdate("CREATE TABLE D (DID INTEGER PRIMARY KEY, DNAME VARCHAR(20))");
        s.executeUpdate("CREATE TABLE E (EID INTEGER PRIMARY KEY, ENAME VARCHAR(20), DID INTEGER,"
                        + " SAL DECIMAL(8,2))");
        s.executeUpdate("INSERT INTO D VALUES (1, 'sales')");
        s.executeUpdate("INSERT INTO E VALUES (1, 'bob', 1, 100.50)");
        s.executeUpdate("INSERT INTO E VALUES (2, 'bill', 1, 200.00)");
        s.executeUpdate("INSERT INTO E VALUES (3, 'ann_b', 1, 300.00)");
        // annab's NULL salary splits COUNT(*) 4 from COUNT(SAL) 3, and AVG is 600.50 / 3 =
        // 200.166..., shown as 200.16 rather than rounded up.
        s.executeUpdate("INSERT INTO E VALUES (4, 'annab', 1, NULL)");
    }

    // The rows of a query, each row its values joined with '|'.
    static List<String> rows(String sql) throws SQLException
    {
        return rows(conn.createStatement().executeQuery(sql));
    }

    static List<String> rows(ResultSet result) throws SQLException
    {
        List<String> rows = new ArrayList<>();
        // Closes the result set even when a getString throws.
        try (ResultSet rs = result)
        {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next())
            {
                // A SQL NULL shows as "null", in the first column as in the rest.
                StringBuilder row = new StringBuilder(String.valueOf(rs.getString(1)));
                for (int i = 2; i <= n; i++)
                {
                    row.append('|').append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    static List<String> sorted(List<String> rows)
    {
        List<String> sorted = new ArrayList<>(rows);
        // Natural string order, for results whose order the plan decides; "-296" sorts before
        // "-297".
        sorted.sort(null);
        return sorted;
    }

    static int code(String sql)
    {
        // Fails the test if the query does not throw.
        return assertThrows(SQLException.class, () -> rows(sql)).getErrorCode();
    }

    @Test
    void like() throws Exception
    {
        // With no ORDER BY the rows come back in insertion order.
        assertEquals(List.of("bob", "bill"), rows("SELECT ENAME FROM E WHERE ENAME LIKE 'b%'"));
        assertEquals(List.of("bob"), rows("SELECT ENAME FROM E WHERE ENAME LIKE 'b_b'"));
        // Two % in a row match the same as one.
        assertEquals(List.of("bob"), rows("SELECT ENAME FROM E WHERE ENAME LIKE 'bo%%'"));
        assertEquals(List.of("ann_b", "annab"),
                     rows("SELECT ENAME FROM E WHERE ENAME LIKE '%n_b'"));
        // The Java "\\" is one backslash in SQL. Escaped, '_' matches only itself, so annab drops
        // out.
        assertEquals(List.of("ann_b"),
                     rows("SELECT ENAME FROM E WHERE ENAME LIKE '%\\_b' ESCAPE '\\'"));
        // Drops names that start with a and hold a literal '_'; only ann_b does.
        assertEquals(List.of("bob", "bill", "annab"),
                     rows("SELECT ENAME FROM E WHERE ENAME NOT LIKE 'a%!_%' ESCAPE '!'"));
        PreparedStatement marker =
            conn.prepareStatement("SELECT ENAME FROM E WHERE ENAME LIKE ? ESCAPE ?");
        marker.setString(1, "ann!_%");
        marker.setString(2, "!");
        assertEquals(List.of("ann_b"), rows(marker.executeQuery()));
        // LIKE on a DECIMAL column is refused.
        assertEquals(10015, code("SELECT ENAME FROM E WHERE SAL LIKE '1%'"));
        // The escape must be a single character.
        assertEquals(25215, code("SELECT ENAME FROM E WHERE ENAME LIKE 'b%' ESCAPE 'xy'"));
        // An escape followed by an ordinary character is an error.
        assertEquals(25219, code("SELECT ENAME FROM E WHERE ENAME LIKE 'b!x' ESCAPE '!'"));
    }

    @Test
    void functions() throws Exception
    {
        // D holds one row, so each query FROM D yields one row.
        assertEquals(List.of("x|xa|aax"),
                     rows("SELECT TRIM(BOTH ' ' FROM ' x '), TRIM(LEADING 'a' FROM 'aaxa'),"
                          + " TRIM(TRAILING 'a' FROM 'aaxa') FROM D"));
        // The bare TRIM without BOTH, LEADING or TRAILING fails.
        assertEquals(10005, code("SELECT TRIM(' x ') FROM D"));
        // Positions are 1-based, and 0 means not found.
        assertEquals(List.of("2|0|bcd|bcdef"),
                     rows("SELECT POSITION('b' IN 'abc'), POSITION('z' IN 'abc'), SUBSTRING("
                          + "'abcdef' FROM 2 FOR 3), SUBSTRING('abcdef' FROM 2) FROM D"));
        assertEquals(List.of("2024|3|5|20"),
                     rows("SELECT EXTRACT(YEAR FROM CAST('2024-03-05' AS DATE)),"
                          + " EXTRACT(MONTH FROM CAST('2024-03-05' AS DATE)),"
                          + " EXTRACT(DAY FROM CAST('2024-03-05 10:20:30' AS TIMESTAMP)),"
                          + " EXTRACT(MINUTE FROM CAST('10:20:30' AS TIME)) FROM D"));
        // MOD takes the sign of the dividend: -7 = -2 * 3 - 1. LOCATE from 3 finds the b at 4.
        // From 5, past the end of four characters, it gives 0.
        assertEquals(List.of("2|-1|2|4|0"),
                     rows("SELECT MOD(17, 5), MOD(-7, 3), LOCATE('b', 'abcb'),"
                          + " LOCATE('b', 'abcb', 3), LOCATE('b', 'abcb', 5) FROM D"));
        // SAL - 200 keeps scale 2, so |100.50 - 200| = 99.50. SQRT gives a double, 4.0.
        assertEquals(List.of("abc|ABC|99.50|4.0|3|3|4|bo-"),
                     rows("SELECT LOWER('AbC'), UPPER('AbC'), ABS(SAL - 200), SQRT(16),"
                          + " CHAR_LENGTH('abc'), OCTET_LENGTH('abc'), LENGTH('abcd'),"
                          + " SUBSTRING(ENAME FROM 1 FOR 2) || '-' FROM E WHERE EID = 1"));
        assertEquals(List.of("PBPUBLIC|PBPUBLIC|EXPR"),
                     rows("SELECT CURRENT_USER, CURRENT_SCHEMA, CURRENT_DATABASE FROM D"));
        // Only the shape is checked: two digit runs around a colon.
        assertTrue(rows("SELECT CURRENT_LSN FROM D").get(0).matches("\\d+:\\d+"));
        assertEquals(List.of("4|600.50|100.50|300.00|200.16|3|1"),
                     rows("SELECT COUNT(*), SUM(SAL), MIN(SAL), MAX(SAL), AVG(SAL), COUNT(SAL),"
                          + " COUNT(DISTINCT DID) FROM E"));
    }

    // The plan of the single query block of a prepared query, as the planner makes it.
    static optmzrScan[] plan(PreparedStatement query) throws Exception
    {
        // The casts hold only for this driver's statements and a top-level query.
        selectCommand select =
            (selectCommand) ((jdbcStatement) query).getApiStatement().getCommand();
        return optmzrScan.planBlock(((qexpQueryTop) select.getQueryExp()).getQueryBlockAt(0));
    }

    @Test
    void indexScansAndJoins() throws Exception
    {
        conn.createStatement().executeUpdate("CREATE TABLE BIG (ID INTEGER PRIMARY KEY,"
                                             + " NAME VARCHAR(20), GRP INTEGER)");
        // All 601 inserts commit together at the commit below.
        conn.setAutoCommit(false);
        PreparedStatement insert = conn.prepareStatement("INSERT INTO BIG VALUES (?, ?, ?)");
        for (int i = 0; i < 600; i++)
        {
            // keys stored out of order, negative ones included
            int id = (i * 7) % 600 - 300;
            insert.setInt(1, id);
            insert.setString(2, "n" + id);
            // floorMod keeps GRP in 0..4 for negative ids: -17 gives 3, -296 gives 4.
            insert.setInt(3, Math.floorMod(id, 5));
            insert.executeUpdate();
        }
        // A NULL GRP equals nothing, so this row drops out of every join on GRP below.
        insert.setInt(1, 1000);
        insert.setString(2, "null group");
        insert.setNull(3, java.sql.Types.INTEGER);
        insert.executeUpdate();
        conn.commit();
        conn.setAutoCommit(true);
        PreparedStatement byKey =
            conn.prepareStatement("SELECT ID, NAME FROM BIG WHERE ID = ?");
        byKey.setInt(1, -17);
        assertEquals(List.of("-17|n-17"), rows(byKey.executeQuery()));
        // The same row through an expression on the key. ID + 0 gives a full table scan instead of
        // the index, as the plans below check.
        assertEquals(rows("SELECT ID, NAME FROM BIG WHERE ID + 0 = -17"), List.of("-17|n-17"));
        // No integer key equals 2.5: the result is no rows, not an error.
        assertEquals(List.of(), rows("SELECT NAME FROM BIG WHERE ID = 2.5"));
        assertTrue(plan(byKey)[0] instanceof optmzrScanIndex);
        assertTrue(plan(conn.prepareStatement("SELECT NAME FROM BIG WHERE ID + 0 = 1"))[0]
                   instanceof optmzrScanFullTable);
        assertTrue(plan(conn.prepareStatement("SELECT ENAME FROM E WHERE EID = 1"))[0]
                   instanceof optmzrScanFullTable);

        // a join through the primary key of B, and a hash join on B.GRP
        PreparedStatement byB = conn.prepareStatement("SELECT A.ID, B.NAME FROM BIG A, BIG B"
            + " WHERE B.ID = A.GRP AND (A.ID < -295 OR A.ID = 1000)");
        // A.ID -296..-300 have GRP 4..0, and each matches that B.ID. Row 1000 has a NULL GRP and
        // finds no B.
        assertEquals(List.of("-296|n4", "-297|n3", "-298|n2", "-299|n1", "-300|n0"),
                     sorted(rows(byB.executeQuery())));
        assertTrue(plan(byB)[1] instanceof optmzrScanIndex);
        PreparedStatement hashed = conn.prepareStatement("SELECT A.ID, B.ID FROM BIG A, BIG B"
            + " WHERE A.GRP = B.GRP AND A.ID < -290 AND B.ID > 295");
        // A.ID -291..-300 have GRP 4,3,2,1,0,4,3,2,1,0, and B.ID 296..299 have GRP 1..4. So the
        // two GRP 0 ids, -295 and -300, find no match.
        assertEquals(List.of("-291|299", "-292|298", "-293|297", "-294|296", "-296|299", "-297|298",
                             "-298|297", "-299|296"), sorted(rows(hashed.executeQuery())));
        // The hash join's scan is a class nested in optmzrJoinHash.
        assertTrue(plan(hashed)[1].getClass().getEnclosingClass() == optmzrJoinHash.class);
        // The 600 keyed rows form 5 groups of 120, so 5 * 120 * 120 = 72000. The NULL GRP row adds
        // none.
        assertEquals(List.of("72000"),
                     rows("SELECT COUNT(*) FROM BIG A, BIG B WHERE A.GRP = B.GRP"));
    }
}
