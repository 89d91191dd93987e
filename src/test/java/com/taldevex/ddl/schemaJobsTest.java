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
        return testHarness.rows(s.executeQuery(sql), ",");
    }

    static void run(Statement s, String... statements) throws SQLException
    {
        for (String sql : statements)
        {
            s.execute(sql);
        }
    }

    // Each statement (after its code) is refused with that code.
    static void refused(Statement s, Object... codesAndStatements)
    {
        for (int i = 0; i < codesAndStatements.length; i += 2)
        {
            assertEquals(codesAndStatements[i], code(s, (String) codesAndStatements[i + 1]));
        }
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
            run(s, "CREATE TABLE E (EID INTEGER PRIMARY KEY, ENAME VARCHAR(20), SAL INTEGER)",
                "INSERT INTO E VALUES (1, 'ann', 10)", "INSERT INTO E VALUES (2, 'bob', 20)",
                "INSERT INTO E VALUES (3, 'cy', 30)");
            List<String> before = rows(s, "SELECT EID FROM E WHERE ENAME = 'bob'");
            s.executeUpdate("CREATE INDEX EI ON E (ENAME)");
            assertEquals(before, rows(s, "SELECT EID FROM E WHERE ENAME = 'bob'"));
            refused(s, 15012, "CREATE INDEX EI ON E (SAL)",
                15069, "CREATE INDEX EJ ON E (ENAME)");
            s.executeUpdate("CREATE UNIQUE INDEX EU ON E (SAL DESC)");
            assertEquals(25222, code(s, "INSERT INTO E VALUES (4, 'dan', 30)"));
            run(s, "CREATE TABLE D (A INTEGER, B INTEGER)", "INSERT INTO D VALUES (1, 1)",
                "INSERT INTO D VALUES (2, 1)");
            assertEquals(25222, code(s, "CREATE UNIQUE INDEX DU ON D (B)"));

            run(s, "CREATE SCHEMA S2", "CREATE TABLE S2.T (A INTEGER)", "INSERT INTO S2.T VALUES (5)");
            assertEquals(25228, code(s, "CREATE SCHEMA S2"));

            run(s, "CREATE VIEW V AS SELECT ENAME FROM E WHERE SAL > 15",
                "CREATE VIEW V2 (N, S) AS SELECT ENAME, SAL FROM E");
            assertEquals(15065, code(s, "CREATE VIEW V3 (N) AS SELECT ENAME, SAL FROM E"));
            assertEquals(List.of("bob", "cy"), rows(s, "SELECT * FROM V"));
        }
        try (Connection c = connect("OBJ"); Statement s = c.createStatement())
        {
            assertEquals(List.of("ann", "bob"), rows(s, "SELECT N FROM V2 WHERE S < 25"));
            assertEquals(List.of("3"), rows(s, "SELECT EID FROM E WHERE SAL = 30"));
            assertEquals(List.of("5"), rows(s, "SELECT A FROM S2.T"));
            assertEquals(25222, code(s, "INSERT INTO E VALUES (5, 'eve', 30)"));
            run(s, "DROP INDEX EU", "INSERT INTO E VALUES (5, 'eve', 30)");
            assertEquals(15010, code(s, "DROP INDEX EU"));
            s.executeUpdate("CREATE VIEW W AS SELECT N FROM V2 WHERE S = 20");
            assertEquals(List.of("bob"), rows(s, "SELECT * FROM W"));
            refused(s, 15068, "INSERT INTO V VALUES ('x')", 15068, "UPDATE V2 SET S = 4",
                15068, "DELETE FROM V", 15070, "DROP VIEW V2", 15070, "DROP TABLE E RESTRICT",
                15093, "DROP SCHEMA S2 RESTRICT");
            run(s, "DROP VIEW V", "DROP SCHEMA S2 CASCADE", "DROP TABLE E");
            refused(s, 15006, "SELECT * FROM V", 15006, "SELECT * FROM W",
                15013, "SELECT * FROM S2.T", 15013, "DROP SCHEMA S2", 15009, "DROP VIEW V",
                15009, "CREATE INDEX EX ON E (ENAME)", 15004, "CREATE INDEX DX ON D (Z)");

            // views over a join and an outer join; a column one uses (in ON too) goes only with
            // its views
            run(s, "CREATE TABLE E (EID INTEGER, ENAME VARCHAR(9), DID INTEGER)",
                "CREATE TABLE DD (DID INTEGER, DNAME VARCHAR(9))", "INSERT INTO DD VALUES (1, 'dev')",
                "INSERT INTO DD VALUES (2, 'ops')", "INSERT INTO E VALUES (1, 'ann', 1)",
                "INSERT INTO E VALUES (2, 'bob', 2)", "INSERT INTO E VALUES (3, 'cy', 1)",
                "INSERT INTO E VALUES (4, 'dan', NULL)",
                "CREATE VIEW J AS SELECT E.ENAME, DD.DNAME FROM E JOIN DD ON E.DID = DD.DID",
                "CREATE VIEW JL AS SELECT E.ENAME, DD.DNAME FROM E LEFT JOIN DD ON E.DID = DD.DID");
            assertEquals(List.of("cy,dev", "ann,dev"),
                rows(s, "SELECT * FROM J WHERE DNAME = 'dev' ORDER BY ENAME DESC"));
            assertEquals(List.of("bob,ops", "cy,dev", "dan,null"),
                rows(s, "SELECT * FROM JL WHERE ENAME > 'b' ORDER BY ENAME"));
            refused(s, 15070, "ALTER TABLE E DROP COLUMN DID RESTRICT",
                15070, "ALTER TABLE DD DROP COLUMN DNAME RESTRICT");
            run(s, "ALTER TABLE E DROP COLUMN EID RESTRICT", "ALTER TABLE DD DROP COLUMN DNAME CASCADE");
            refused(s, 15006, "SELECT * FROM J", 15006, "SELECT * FROM JL");
        }
    }

    @Test
    void constraintsRefuseBadRowsAndKeepGoodOnes() throws Exception
    {
        try (Connection c = connect("CONS"); Statement s = c.createStatement())
        {
            run(s, "CREATE TABLE D (DID INTEGER PRIMARY KEY, DN VARCHAR(10))",
                "CREATE TABLE E (EID INTEGER PRIMARY KEY, ENAME VARCHAR(20) NOT NULL,"
                    + " DID INTEGER REFERENCES D(DID), SAL DECIMAL(8,2) CHECK (SAL > 0),"
                    + " BONUS INTEGER DEFAULT 7)",
                "CREATE TABLE C2 (K INTEGER, P INTEGER, CONSTRAINT FKC FOREIGN KEY (P) REFERENCES D"
                    + " ON DELETE CASCADE)",
                "CREATE TABLE C3 (K INTEGER, P INTEGER REFERENCES D (DID) ON DELETE SET NULL)",
                "CREATE TABLE C5 (K INTEGER, P INTEGER DEFAULT 1 REFERENCES D ON DELETE SET DEFAULT"
                    + " ON UPDATE SET NULL)",
                "INSERT INTO D VALUES (4, 'four')", "INSERT INTO D VALUES (5, 'five')",
                "INSERT INTO C5 VALUES (1, 4)", "INSERT INTO C5 VALUES (2, 5)",
                "INSERT INTO D VALUES (1, 'one')", "INSERT INTO D VALUES (2, 'two')",
                "INSERT INTO D VALUES (3, 'three')", "INSERT INTO C2 VALUES (1, 3)",
                "INSERT INTO C3 VALUES (1, 3)",
                "CREATE TABLE P2 (A INTEGER, B INTEGER, PRIMARY KEY (A, B))",
                "CREATE TABLE Q2 (X INTEGER, Y INTEGER, FOREIGN KEY (X, Y) REFERENCES P2 (A, B))",
                "INSERT INTO P2 VALUES (1, 2)", "INSERT INTO Q2 VALUES (1, 2)",
                "INSERT INTO E (EID, ENAME, DID, SAL) VALUES (1, 'a', 1, 10)");
        }
        try (Connection c = connect("CONS"); Statement s = c.createStatement())
        {
            refused(s, 85000, "INSERT INTO E (EID, ENAME, DID, SAL) VALUES (2, 'b', 9, 10)",
                26803, "INSERT INTO E (EID, ENAME, DID, SAL) VALUES (2, 'b', 1, -5)",
                25204, "INSERT INTO E (EID, ENAME, DID, SAL) VALUES (2, NULL, 1, 5)",
                25222, "INSERT INTO E (EID, ENAME, DID, SAL) VALUES (1, 'x', 1, 5)",
                26803, "UPDATE E SET SAL = 0 WHERE EID = 1",
                85000, "UPDATE E SET DID = 9 WHERE EID = 1",
                85000, "INSERT INTO Q2 VALUES (2, 1)", 85000, "UPDATE Q2 SET Y = 3",
                85000, "DELETE FROM P2");
            s.executeUpdate("INSERT INTO E (EID, ENAME, DID, SAL) VALUES (2, 'b', NULL, NULL)");
            assertEquals(List.of("1,a,1,10.00,7", "2,b,null,null,7"), rows(s, "SELECT * FROM E"));

            refused(s, 85000, "DELETE FROM D WHERE DID = 1",
                85000, "UPDATE D SET DID = 7 WHERE DID = 1");
            s.executeUpdate("DELETE FROM D WHERE DID = 3");
            assertEquals(List.of(), rows(s, "SELECT * FROM C2"));
            assertEquals(List.of("1,null"), rows(s, "SELECT * FROM C3"));
            run(s, "DELETE FROM D WHERE DID = 4", "UPDATE D SET DID = 9 WHERE DID = 5");
            assertEquals(List.of("1,1", "2,null"), rows(s, "SELECT * FROM C5"));
            assertEquals(15002, code(s, "DROP TABLE D RESTRICT"));
        }
    }

    @Test
    void alterTable() throws Exception
    {
        try (Connection c = connect("ALT"); Statement s = c.createStatement())
        {
            run(s, "CREATE TABLE U (A INTEGER, B INTEGER, AGE INTEGER)", "INSERT INTO U VALUES (1, 1, 30)",
                "CREATE VIEW V AS SELECT A, AGE FROM U", "ALTER TABLE U ADD CONSTRAINT UC UNIQUE (B)",
                "ALTER TABLE U ADD CONSTRAINT CK CHECK (A < 5)");
            refused(s, 25222, "INSERT INTO U VALUES (2, 1, 0)",
                26803, "INSERT INTO U VALUES (7, 2, 0)",
                26803, "ALTER TABLE U ADD CONSTRAINT CK2 CHECK (A > 5)",
                15070, "ALTER TABLE U DROP COLUMN AGE RESTRICT");
            run(s, "ALTER TABLE U DROP COLUMN AGE CASCADE", "ALTER TABLE U DROP CONSTRAINT CK",
                "ALTER TABLE U ADD COLUMN N INTEGER DEFAULT 3", "INSERT INTO U (A, B) VALUES (7, 2)");
            refused(s, 15006, "SELECT * FROM V",
                15114, "ALTER TABLE U ALTER COLUMN B SMALLINT",
                15018, "ALTER TABLE U ALTER COLUMN X SMALLINT",
                15018, "ALTER TABLE U DROP COLUMN X");
            s.executeUpdate("ALTER TABLE U RENAME TO U2");

            run(s, "CREATE TABLE P (K VARCHAR(5) PRIMARY KEY, N INTEGER)",
                "CREATE TABLE C (F VARCHAR(5) REFERENCES P, M INTEGER DEFAULT 1)",
                "ALTER TABLE C ALTER COLUMN M DEFAULT 5", "INSERT INTO P VALUES ('a', 1)",
                "INSERT INTO C (F) VALUES ('a')");
            refused(s, 15116, "ALTER TABLE C ALTER COLUMN F VARCHAR(10)",
                15116, "ALTER TABLE P ALTER COLUMN K VARCHAR(10)",
                15118, "ALTER TABLE P ALTER COLUMN N INTEGER",
                15119, "ALTER TABLE P ALTER COLUMN K NULL",
                15002, "ALTER TABLE C DROP COLUMN F RESTRICT");
            run(s, "ALTER TABLE C DROP COLUMN F", "INSERT INTO C VALUES (7)");
            assertEquals(List.of("5", "7"), rows(s, "SELECT * FROM C"));
        }
        try (Connection c = connect("ALT"); Statement s = c.createStatement())
        {
            assertEquals(List.of("1,1,3", "7,2,3"), rows(s, "SELECT * FROM U2"));
            assertEquals(25222, code(s, "INSERT INTO U2 VALUES (8, 2, 0)"));
        }
    }

    @Test
    void selfJoinViewKeepsTheColumnsOfBothReferences() throws Exception
    {
        try (Connection c = connect("SELF"); Statement s = c.createStatement())
        {
            run(s, "CREATE TABLE T (X INTEGER, Y INTEGER)",
                "CREATE VIEW V AS SELECT A.X FROM T A, T B WHERE B.Y = A.X");
            assertEquals(15070, code(s, "ALTER TABLE T DROP COLUMN Y RESTRICT"));
        }
    }

    @Test
    void namedColumnForeignKeyKeepsItsName() throws Exception
    {
        try (Connection c = connect("FKN"); Statement s = c.createStatement())
        {
            run(s, "CREATE TABLE P (K INTEGER PRIMARY KEY)",
                "CREATE TABLE C (F INTEGER CONSTRAINT CF REFERENCES P)",
                "ALTER TABLE C DROP CONSTRAINT CF", "INSERT INTO C VALUES (9)");
        }
    }

    @Test
    void identityValuesInOrderAcrossAReopen() throws Exception
    {
        try (Connection c = connect("IDN"); Statement s = c.createStatement())
        {
            run(s, "CREATE TABLE I2 (ID INTEGER IDENTITY, V VARCHAR(5))",
                "CREATE TABLE I3 (ID INTEGER IDENTITY (10, 5), V VARCHAR(5))",
                "CREATE TABLE I7 (ID SMALLINT IDENTITY (32766, 1), V INTEGER)",
                "INSERT INTO I2 (V) VALUES ('a')", "INSERT INTO I2 VALUES (DEFAULT, 'b')",
                "INSERT INTO I3 (V) VALUES ('a')", "INSERT INTO I7 (V) VALUES (1)",
                "INSERT INTO I7 (V) VALUES (2)");
            refused(s, 10054, "UPDATE I2 SET ID = 5",
                10053, "INSERT INTO I7 (V) VALUES (3)",
                10050, "CREATE TABLE I4 (ID DECIMAL(5,2) IDENTITY)",
                10051, "CREATE TABLE I4 (ID INTEGER IDENTITY (0, 1))",
                10052, "CREATE TABLE I4 (ID INTEGER IDENTITY, J INTEGER IDENTITY)");
        }
        try (Connection c = connect("IDN"); Statement s = c.createStatement())
        {
            run(s, "INSERT INTO I2 (V) VALUES ('c')", "INSERT INTO I3 (V) VALUES ('b')");
            assertEquals(List.of("1,a", "2,b", "3,c"), rows(s, "SELECT * FROM I2"));
            assertEquals(List.of("10,a", "15,b"), rows(s, "SELECT * FROM I3"));
        }
    }

    @Test
    void clobAndBlobOfSeveralPages() throws Exception
    {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 30000; i++)
        {
            text.append((char) ('a' + i % 26));
        }
        byte[] bytes = new byte[50000];
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = (byte) i;
        }
        try (Connection c = connect("LOB"); Statement s = c.createStatement())
        {
            s.execute("CREATE TABLE L (ID INTEGER PRIMARY KEY, C CLOB(1M), B BLOB(64K))");
            java.sql.PreparedStatement ps = c.prepareStatement("INSERT INTO L VALUES (?, ?, ?)");
            ps.setInt(1, 1);
            ps.setString(2, text.toString());
            ps.setBytes(3, bytes);
            ps.executeUpdate();
            ps.setInt(1, 2);
            ps.setString(2, "short");
            ps.setBytes(3, bytes);
            ps.executeUpdate();
            ps.setInt(1, 3);
            ps.setBytes(3, new byte[70000]);
            assertEquals(25233, assertThrows(SQLException.class, ps::executeUpdate).getErrorCode());
        }
        try (Connection c = connect("LOB"); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT C, B FROM L"))
        {
            List<String> texts = new ArrayList<>();
            while (rs.next())
            {
                texts.add(rs.getString(1));
                assertEquals(java.util.Arrays.toString(bytes), java.util.Arrays.toString(rs.getBytes(2)));
                assertEquals(java.util.Arrays.toString(bytes),
                    java.util.Arrays.toString(rs.getBinaryStream(2).readAllBytes()));
            }
            assertEquals(List.of(text.toString(), "short"), texts);
        }
    }

    @Test
    void globalTemporaryTables() throws Exception
    {
        try (Connection c = connect("TMP"); Connection other = connect("TMP");
             Statement s = c.createStatement(); Statement o = other.createStatement())
        {
            run(s, "CREATE GLOBAL TEMPORARY TABLE G (A INTEGER, B VARCHAR(5)) ON COMMIT PRESERVE ROWS",
                "CREATE GLOBAL TEMPORARY TABLE G3 (A INTEGER)", "INSERT INTO G VALUES (1, 'x')",
                "INSERT INTO G VALUES (2, 'y')", "UPDATE G SET B = 'z' WHERE A = 1",
                "INSERT INTO G3 VALUES (5)");
            assertEquals(List.of("1,z", "2,y"), rows(s, "SELECT * FROM G"));
            // ON COMMIT DELETE ROWS: gone with the commit of the INSERT
            assertEquals(List.of(), rows(s, "SELECT * FROM G3"));
            c.setAutoCommit(false);
            java.sql.PreparedStatement p3 = c.prepareStatement("INSERT INTO G3 VALUES (?)");
            p3.setInt(1, 6);
            p3.executeUpdate();
            assertEquals(List.of("6"), rows(s, "SELECT * FROM G3"));
            c.commit();
            assertEquals(List.of(), rows(s, "SELECT * FROM G3"));
            // the next transaction's rows go to new storage, not to the storage dropped
            p3.setInt(1, 7);
            p3.executeUpdate();
            assertEquals(List.of("7"), rows(s, "SELECT * FROM G3"));
            // ON COMMIT PRESERVE ROWS: a rollback takes back the changes
            run(s, "INSERT INTO G VALUES (4, 'v')", "UPDATE G SET B = 'u' WHERE A = 2",
                "DELETE FROM G WHERE A = 1");
            c.rollback();
            c.setAutoCommit(true);
            // each session has rows of its own
            o.executeUpdate("INSERT INTO G VALUES (3, 'w')");
            assertEquals(List.of("3,w"), rows(o, "SELECT * FROM G"));
            assertEquals(List.of("1,z", "2,y"), rows(s, "SELECT * FROM G"));
            refused(s, 15102, "CREATE GLOBAL TEMPORARY TABLE G2 (A INTEGER PRIMARY KEY)",
                15102, "CREATE INDEX GI ON G (A)",
                15102, "CREATE TABLE F (X INTEGER REFERENCES G3 (A))",
                15102, "ALTER TABLE G ADD COLUMN C INTEGER",
                25034, "DROP TABLE G");
        }
        try (Connection c = connect("TMP"); Statement s = c.createStatement())
        {
            assertEquals(List.of(), rows(s, "SELECT * FROM G"));
            s.executeUpdate("DROP TABLE G");
            assertEquals(15006, code(s, "SELECT * FROM G"));
        }
    }

    @Test
    void longKeysSplitManyTimes() throws Exception
    {
        String pad = "x".repeat(1995);
        try (Connection c = connect("KEYS"); Statement s = c.createStatement())
        {
            s.execute("CREATE TABLE T (K VARCHAR(2100) PRIMARY KEY, N INTEGER)");
            java.sql.PreparedStatement ps = c.prepareStatement("INSERT INTO T VALUES (?, ?)");
            for (int i = 0; i < 100; i++)
            {
                int n = (i * 37) % 100;
                ps.setString(1, String.format("%05d", n) + pad);
                ps.setInt(2, n);
                ps.executeUpdate();
            }
            ps.setString(1, "y".repeat(2100));
            assertEquals(10066, assertThrows(SQLException.class, ps::executeUpdate).getErrorCode());
        }
        try (Connection c = connect("KEYS"); Statement s = c.createStatement())
        {
            List<String> expected = new ArrayList<>();
            for (int n = 0; n < 100; n++)
            {
                expected.add(Integer.toString(n));
            }
            assertEquals(expected, rows(s, "SELECT N FROM T ORDER BY K"));
            assertEquals(List.of("7"), rows(s, "SELECT N FROM T WHERE K = '00007" + pad + "'"));
        }
    }
}
