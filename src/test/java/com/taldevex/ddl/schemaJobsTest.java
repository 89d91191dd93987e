package com.taldevex.ddl;

import com.taldevex.testHarness;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

// Schema objects a user of the embedded driver makes, uses and drops, behind the licence check:
// indexes, schemas, views, constraints, ALTER TABLE, identity columns, LOBs and temporary tables.
class schemaJobsTest
{
    static final String URL = "jdbc:pointbase:embedded:";

    @BeforeAll
    static void behindLicence() throws Exception
    {
        System.setProperty("database.home", Files.createTempDirectory("dbhome").toString());
        testHarness.behindLicenceCheck();
        Class.forName("com.taldevex.jdbc.jdbcUniversalDriver");
    }

    static Connection connect(String db) throws SQLException
    {
        return DriverManager.getConnection(URL + db + ";create=true", "PBPUBLIC", "PBPUBLIC");
    }

    // The rows of a query, each as its values joined by commas.
    static List<String> rows(Statement s, String sql) throws SQLException
    {
        List<String> rows = new ArrayList<>();
        try (ResultSet rs = s.executeQuery(sql))
        {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next())
            {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= n; i++)
                {
                    row.append(i > 1 ? "," : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    static int code(Statement s, String sql)
    {
        return assertThrows(SQLException.class, () -> s.execute(sql)).getErrorCode();
    }

    @Test
    void indexesSchemasAndViews() throws Exception
    {
        try (Connection c = connect("OBJ"); Statement s = c.createStatement())
        {
            s.executeUpdate("CREATE TABLE E (EID INTEGER PRIMARY KEY, ENAME VARCHAR(20), SAL INTEGER)");
            s.executeUpdate("INSERT INTO E VALUES (1, 'ann', 10)");
            s.executeUpdate("INSERT INTO E VALUES (2, 'bob', 20)");
            s.executeUpdate("INSERT INTO E VALUES (3, 'cy', 30)");
            List<String> before = rows(s, "SELECT EID FROM E WHERE ENAME = 'bob'");
            s.executeUpdate("CREATE INDEX EI ON E (ENAME)");
            assertEquals(before, rows(s, "SELECT EID FROM E WHERE ENAME = 'bob'"));
            assertEquals(15012, code(s, "CREATE INDEX EI ON E (SAL)"));
            assertEquals(15069, code(s, "CREATE INDEX EJ ON E (ENAME)"));
            s.executeUpdate("CREATE UNIQUE INDEX EU ON E (SAL DESC)");
            assertEquals(25222, code(s, "INSERT INTO E VALUES (4, 'dan', 30)"));
            s.executeUpdate("CREATE TABLE D (A INTEGER, B INTEGER)");
            s.executeUpdate("INSERT INTO D VALUES (1, 1)");
            s.executeUpdate("INSERT INTO D VALUES (2, 1)");
            assertEquals(25222, code(s, "CREATE UNIQUE INDEX DU ON D (B)"));

            s.executeUpdate("CREATE SCHEMA S2");
            assertEquals(25228, code(s, "CREATE SCHEMA S2"));
            s.executeUpdate("CREATE TABLE S2.T (A INTEGER)");
            s.executeUpdate("INSERT INTO S2.T VALUES (5)");

            s.executeUpdate("CREATE VIEW V AS SELECT ENAME FROM E WHERE SAL > 15");
            s.executeUpdate("CREATE VIEW V2 (N, S) AS SELECT ENAME, SAL FROM E");
            assertEquals(15065, code(s, "CREATE VIEW V3 (N) AS SELECT ENAME, SAL FROM E"));
            assertEquals(List.of("bob", "cy"), rows(s, "SELECT * FROM V"));
        }
        try (Connection c = connect("OBJ"); Statement s = c.createStatement())
        {
            assertEquals(List.of("ann", "bob"), rows(s, "SELECT N FROM V2 WHERE S < 25"));
            assertEquals(List.of("3"), rows(s, "SELECT EID FROM E WHERE SAL = 30"));
            assertEquals(List.of("5"), rows(s, "SELECT A FROM S2.T"));
            assertEquals(25222, code(s, "INSERT INTO E VALUES (5, 'eve', 30)"));
            s.executeUpdate("DROP INDEX EU");
            s.executeUpdate("INSERT INTO E VALUES (5, 'eve', 30)");
            assertEquals(15010, code(s, "DROP INDEX EU"));
            s.executeUpdate("DROP VIEW V");
            assertEquals(15006, code(s, "SELECT * FROM V"));
            assertEquals(15093, code(s, "DROP SCHEMA S2 RESTRICT"));
            s.executeUpdate("DROP SCHEMA S2 CASCADE");
            assertEquals(15013, code(s, "SELECT * FROM S2.T"));
        }
    }
}
