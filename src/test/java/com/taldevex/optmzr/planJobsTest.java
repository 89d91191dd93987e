package com.taldevex.optmzr;

import com.taldevex.testHarness;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

// Plan-only mode: a query's plan goes into PLAN_TABLE and PLAN_QUERIES instead of its rows.
class planJobsTest
{
    @BeforeAll
    static void behindLicence() throws Exception
    {
        System.setProperty("database.home", Files.createTempDirectory("dbhome").toString());
        testHarness.behindLicenceCheck();
        Class.forName("com.taldevex.jdbc.jdbcUniversalDriver");
    }

    // A database with two small tables, in plan-only mode.
    static Statement planOnly(String db) throws SQLException
    {
        // Each test passes its own database name, since this creates tables a and b in it.
        Connection c = DriverManager.getConnection("jdbc:pointbase:embedded:" + db + ";create=true",
            "PBPUBLIC", "PBPUBLIC");
        Statement s = c.createStatement();
        s.executeUpdate("CREATE TABLE a (id INTEGER, grp INTEGER)");
        s.executeUpdate("CREATE TABLE b (aid INTEGER, name VARCHAR(10))");
        s.executeUpdate("INSERT INTO a VALUES (1, 10), (2, 10), (3, 20)");
        s.executeUpdate("INSERT INTO b VALUES (1, 'x'), (3, 'y')");
        // From here queries give no rows and other statements are refused.
        s.execute("SET PLANONLY ON");
        return s;
    }

    static List<String> rows(Statement s, String sql) throws SQLException
    {
        return testHarness.rows(s.executeQuery(sql), "|");
    }

    @Test
    void queriesLeaveTheirPlans() throws Exception
    {
        Statement s = planOnly("PLANS");
        String join = "SELECT a.id, b.name FROM a, b WHERE a.id = b.aid ORDER BY b.name";
        String group = "SELECT a.grp, COUNT(*) FROM a, b WHERE a.id < b.aid GROUP BY a.grp";
        String distinct = "SELECT DISTINCT a.grp FROM a, b WHERE a.id = b.aid";
        String union = "SELECT id FROM a UNION SELECT aid FROM b WHERE aid > 1";
        for (String query : List.of(join, group, distinct, union))
        {
            assertEquals(List.of(), rows(s, query));
        }
        // Turned off first: in plan-only mode the SELECT on plan_table would itself give no rows.
        s.execute("SET PLANONLY OFF");
        String hash = "HASH JOIN PREDICATES: =(ID,AID), JOIN PREDICATES: =(ID,AID)";
        // Query numbers follow the order run; the union has two blocks, the second holding b's
        // filter, the sort and the distinct.
        assertEquals(List.of(
            "1|1|1|SCAN|TABLE SCAN|A|null",
            "1|1|2|HASH JOIN|TABLE SCAN|B|" + hash,
            "1|1|3|SORT|null|null|(NAME)",
            "2|1|1|SCAN|TABLE SCAN|A|null",
            "2|1|2|NESTED LOOP JOIN|TABLE SCAN|B|JOIN PREDICATES: <(ID,AID)",
            "2|1|3|SORT|null|null|(GRP)",
            "2|1|4|GROUP BY|null|null|(GRP)",
            "3|1|1|SCAN|TABLE SCAN|A|null",
            "3|1|2|HASH JOIN|TABLE SCAN|B|" + hash,
            "3|1|3|SORT|null|null|(GRP)",
            "3|1|4|DISTINCT|null|null|(GRP)",
            "4|1|1|SCAN|TABLE SCAN|A|null",
            "4|2|1|SCAN|TABLE SCAN|B|>(AID,1)",
            "4|2|2|SORT|null|null|(ID)",
            "4|2|3|DISTINCT|null|null|(ID)"),
            rows(s, "SELECT query, block, step, operation, access_method, tablename, expressions"
                + " FROM plan_table ORDER BY query, block, step"));
        assertEquals(List.of("1|" + join, "2|" + group, "3|" + distinct, "4|" + union),
            rows(s, "SELECT * FROM plan_queries ORDER BY query"));
        s.getConnection().close();
    }

    @Test
    void longPredicatesAreCutToTheirColumn() throws Exception
    {
        Statement s = planOnly("LONG");
        StringBuilder query = new StringBuilder("SELECT id FROM a WHERE id > 0");
        // 120 " AND grp <> n" terms make the predicate text longer than the expressions column
        // holds.
        for (int i = 1; i <= 120; i++)
        {
            query.append(" AND grp <> ").append(i);
        }
        assertEquals(List.of(), rows(s, query.toString()));
        s.execute("SET PLANONLY OFF");
        // One table, so one plan row, its text cut to 900 characters.
        assertEquals(List.of("900"), rows(s, "SELECT CHAR_LENGTH(expressions) FROM plan_table"));
        s.getConnection().close();
    }

    @Test
    void otherStatementsAreRefused() throws Exception
    {
        Statement s = planOnly("REFUSED");
        SQLException e = assertThrows(SQLException.class,
            () -> s.executeUpdate("INSERT INTO a VALUES (4, 30)"));
        assertEquals(25010, e.getErrorCode());
        s.execute("SET PLANONLY OFF");
        assertEquals(List.of("1|x", "3|y"),
            rows(s, "SELECT a.id, b.name FROM a, b WHERE a.id = b.aid ORDER BY b.name"));
        // Still 3 rows: the refused INSERT changed nothing.
        assertEquals(List.of("3"), rows(s, "SELECT COUNT(*) FROM a"));
        s.getConnection().close();
    }
}
