package com.taldevex.croutine;

import com.taldevex.testHarness;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

// Java procedures and functions, and triggers, as a user of the embedded driver runs them behind
// the licence check; routineInput holds the Java methods.
class routineJobsTest
{
    static final String URL = "jdbc:pointbase:embedded:";
    static final String JAVA = " LANGUAGE JAVA EXTERNAL NAME 'com.taldevex.croutine.routineInput::";

    @BeforeAll
    static void behindLicence() throws Exception
    {
        System.setProperty("database.home", Files.createTempDirectory("dbhome").toString());
        testHarness.behindLicenceCheck();
        Class.forName("com.taldevex.jdbc.jdbcUniversalDriver");
    }

    static Connection connect(String db, String options) throws SQLException
    {
        return DriverManager.getConnection(URL + db + options, "PBPUBLIC", "PBPUBLIC");
    }

    // The rows of a query, each as its values joined by a space.
    static List<String> rows(Statement s, String sql) throws SQLException
    {
        List<String> rows = new ArrayList<>();
        ResultSet rs = s.executeQuery(sql);
        while (rs.next())
        {
            StringBuilder row = new StringBuilder(rs.getString(1));
            for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++)
            {
                row.append(' ').append(rs.getString(i));
            }
            rows.add(row.toString());
        }
        rs.close();
        return rows;
    }

    static int code(Statement s, String sql)
    {
        return assertThrows(SQLException.class, () -> rows(s, sql)).getErrorCode();
    }

    static int codeOf(Statement s, String sql)
    {
        return assertThrows(SQLException.class, () -> s.execute(sql)).getErrorCode();
    }

    static void routines(Statement s) throws SQLException
    {
        s.executeUpdate("CREATE TABLE D (DID INTEGER, NAME VARCHAR(10))");
        s.executeUpdate("CREATE TABLE LOG (V INTEGER)");
        s.executeUpdate("INSERT INTO D VALUES (1, 'one')");
        s.executeUpdate("INSERT INTO D VALUES (3, 'three')");
        s.executeUpdate("CREATE FUNCTION TWICE (X INTEGER) RETURNS INTEGER" + JAVA + "twice'");
        s.executeUpdate("CREATE PROCEDURE LOGIT (IN X INTEGER)" + JAVA + "log'");
    }

    @Test
    void javaProceduresAndFunctions() throws Exception
    {
        try (Connection c = connect("JAVA", ";create=true"))
        {
            Statement s = c.createStatement();
            routines(s);
            // an instance method inserts through the connection the engine hands it
            s.execute("CALL LOGIT(5)");
            PreparedStatement call = c.prepareStatement("CALL LOGIT(?)");
            call.setInt(1, 7);
            call.execute();
            s.execute("CALL LOGIT(TWICE(4))");
            assertEquals(List.of("5", "7", "8"), rows(s, "SELECT V FROM LOG"));
            assertEquals(List.of("1 2", "3 6"), rows(s, "SELECT DID, TWICE(DID) FROM D"));
            assertEquals(List.of("3"), rows(s, "SELECT DID FROM D WHERE TWICE(DID) > 4"));
            assertEquals(List.of("42"), rows(s, "RETURN TWICE(21)"));
            // an OUT parameter needs no value; its value is read back through CallableStatement
            s.executeUpdate("CREATE PROCEDURE SQUARE (IN X INTEGER, OUT Y INTEGER)" + JAVA + "square'");
            CallableStatement out = c.prepareCall("CALL SQUARE(?, ?)");
            out.setInt(1, 3);
            out.registerOutParameter(2, Types.INTEGER);
            out.execute();
            assertEquals(9, out.getInt(2));
        }
    }

    @Test
    void timestampFunctionKeepsItsMilliseconds() throws Exception
    {
        try (Connection c = connect("STAMP", ";create=true"))
        {
            Statement s = c.createStatement();
            s.executeUpdate("CREATE FUNCTION LATER (X INTEGER) RETURNS TIMESTAMP" + JAVA + "later'");
            assertEquals(List.of("2020-01-02 10:00:00.25"), rows(s, "RETURN LATER(250)"));
        }
    }

    @Test
    void routineFaults() throws Exception
    {
        try (Connection c = connect("FAULTS", ";create=true"))
        {
            Statement s = c.createStatement();
            routines(s);
            s.executeUpdate("CREATE FUNCTION FAIL (X INTEGER) RETURNS INTEGER" + JAVA + "fail'");
            s.executeUpdate("CREATE FUNCTION NOPE (X INTEGER) RETURNS INTEGER" + JAVA + "nope'");
            assertEquals(15059, codeOf(s, "CREATE PROCEDURE P (IN X INTEGER) LANGUAGE SQL EXTERNAL"));
            assertEquals(15026, codeOf(s, "CREATE FUNCTION TWICE (X INTEGER) RETURNS INTEGER" + JAVA + "twice'"));
            assertEquals(15025, codeOf(s, "CALL LOGIT(1, 2)"));
            assertEquals(15029, code(s, "SELECT NOPE(DID) FROM D"));
            assertEquals(15030, code(s, "SELECT FAIL(DID) FROM D"));
            // DROP names the routine by its parameter types or by its (specific) name
            assertEquals(15025, codeOf(s, "DROP PROCEDURE LOGIT (VARCHAR(5), INTEGER)"));
            assertEquals(15025, codeOf(s, "DROP PROCEDURE TWICE"));
            s.executeUpdate("DROP PROCEDURE LOGIT (INTEGER)");
            assertEquals(15025, codeOf(s, "CALL LOGIT(5)"));
            s.executeUpdate("DROP SPECIFIC FUNCTION TWICE");
            assertEquals(15025, code(s, "SELECT TWICE(DID) FROM D"));
        }
    }

    @Test
    void triggersFireOnInsertUpdateDelete() throws Exception
    {
        try (Connection c = connect("TRIG", ";create=true"))
        {
            Statement s = c.createStatement();
            s.executeUpdate("CREATE TABLE D (DID INTEGER, NAME VARCHAR(10))");
            s.executeUpdate("CREATE TABLE AUDIT (A INTEGER, B VARCHAR(10))");
            // before row triggers
            s.executeUpdate("CREATE TRIGGER BI BEFORE INSERT ON D REFERENCING NEW AS N FOR EACH ROW"
                + " SET N.NAME = 'new', N.DID = N.DID * 10");
            s.executeUpdate("CREATE TRIGGER BU BEFORE UPDATE OF DID ON D REFERENCING OLD AS O NEW AS N"
                + " FOR EACH ROW SET N.NAME = O.NAME || '+'");
            s.executeUpdate("CREATE TRIGGER BD BEFORE DELETE ON D REFERENCING OLD AS O FOR EACH ROW"
                + " WHEN (O.DID > 10) INSERT INTO AUDIT VALUES (O.DID, O.NAME)");
            // after statement triggers
            s.executeUpdate("CREATE TRIGGER AI AFTER INSERT ON D FOR EACH STATEMENT INSERT INTO AUDIT VALUES (0, 'I')");
            s.executeUpdate("CREATE TRIGGER AU AFTER UPDATE ON D INSERT INTO AUDIT VALUES (0, 'U')");
            s.executeUpdate("CREATE TRIGGER AD AFTER DELETE ON D FOR EACH STATEMENT"
                + " BEGIN ATOMIC INSERT INTO AUDIT VALUES (0, 'D'); INSERT INTO AUDIT VALUES (1, 'D'); END");

            s.executeUpdate("INSERT INTO D VALUES (1, 'one')");
            s.executeUpdate("INSERT INTO D VALUES (2, 'two')");
            assertEquals(List.of("10 new", "20 new"), rows(s, "SELECT * FROM D"));
            assertEquals(List.of("0 I", "0 I"), rows(s, "SELECT * FROM AUDIT"));
            s.executeUpdate("UPDATE D SET NAME = 'x' WHERE DID = 10");
            s.executeUpdate("UPDATE D SET DID = DID + 1 WHERE DID = 20");
            assertEquals(List.of("10 x", "21 new+"), rows(s, "SELECT * FROM D"));
            s.executeUpdate("DELETE FROM D");
            assertEquals(List.of("0 I", "0 I", "0 U", "0 U", "21 new+", "0 D", "1 D"),
                rows(s, "SELECT * FROM AUDIT"));

            // the checks of CREATE TRIGGER
            assertEquals(15027, codeOf(s, "CREATE TRIGGER AI AFTER INSERT ON D INSERT INTO AUDIT VALUES (0, 'I')"));
            assertEquals(10041, codeOf(s, "CREATE TRIGGER T AFTER INSERT ON D REFERENCING NEW AS N"
                + " FOR EACH STATEMENT INSERT INTO AUDIT VALUES (N.DID, 'I')"));
            assertEquals(10038, codeOf(s, "CREATE TRIGGER T AFTER INSERT ON D REFERENCING OLD AS O"
                + " FOR EACH ROW INSERT INTO AUDIT VALUES (O.DID, 'I')"));
            assertEquals(86037, codeOf(s, "CREATE TRIGGER T AFTER INSERT ON D REFERENCING NEW AS N"
                + " FOR EACH ROW SET N.DID = 1"));
            assertEquals(10056, codeOf(s, "CREATE TRIGGER T AFTER INSERT ON D INSERT INTO NOSUCH VALUES (1)"));

            // DROP TRIGGER, and DROP TABLE with the triggers of its table
            s.executeUpdate("DROP TRIGGER AI");
            assertEquals(15024, codeOf(s, "DROP TRIGGER AI"));
            s.executeUpdate("INSERT INTO D VALUES (3, 'three')");
            assertEquals(List.of("30 new"), rows(s, "SELECT * FROM D"));
            // a body statement that no longer compiles fails the statement that fires it
            s.executeUpdate("CREATE TABLE GONE (V INTEGER)");
            s.executeUpdate("CREATE TRIGGER AG AFTER INSERT ON D FOR EACH STATEMENT"
                + " BEGIN ATOMIC INSERT INTO AUDIT VALUES (2, 'G'); INSERT INTO GONE VALUES (2); END");
            s.executeUpdate("DROP TABLE GONE");
            assertEquals(15006, codeOf(s, "INSERT INTO D VALUES (5, 'five')"));
            assertEquals(List.of(), rows(s, "SELECT * FROM AUDIT WHERE A = 2"));
            assertEquals(List.of("30 new"), rows(s, "SELECT * FROM D"));
            s.executeUpdate("DROP TRIGGER AG");
            s.executeUpdate("DROP TABLE D");
            s.executeUpdate("CREATE TABLE D (DID INTEGER, NAME VARCHAR(10))");
            s.executeUpdate("INSERT INTO D VALUES (4, 'four')");
            assertEquals(List.of("4 four"), rows(s, "SELECT * FROM D"));
            s.executeUpdate("CREATE TRIGGER BI AFTER INSERT ON D INSERT INTO AUDIT VALUES (9, 'I')");
        }
    }

    @Test
    void triggerRecursionPastTheLimit() throws Exception
    {
        try (Connection c = connect("RECURSE", ";create=true"))
        {
            Statement s = c.createStatement();
            s.executeUpdate("CREATE TABLE R (V INTEGER)");
            s.executeUpdate("CREATE TRIGGER TR AFTER INSERT ON R REFERENCING NEW AS N FOR EACH ROW"
                + " INSERT INTO R VALUES (N.V + 1)");
            assertEquals(25703, codeOf(s, "INSERT INTO R VALUES (0)"));
            assertEquals(List.of("0"), rows(s, "SELECT COUNT(*) FROM R"));
        }
    }

    @Test
    void routinesAndTriggersLastAcrossReopen() throws Exception
    {
        try (Connection c = connect("REOPEN", ";create=true"))
        {
            Statement s = c.createStatement();
            routines(s);
            s.executeUpdate("CREATE TRIGGER TC AFTER INSERT ON D REFERENCING NEW AS N FOR EACH ROW"
                + " CALL LOGIT(TWICE(N.DID))");
            s.execute("SHUTDOWN");
        }
        try (Connection c = connect("REOPEN", ""))
        {
            Statement s = c.createStatement();
            s.executeUpdate("INSERT INTO D VALUES (5, 'five')");
            assertEquals(List.of("10"), rows(s, "SELECT V FROM LOG"));
            assertEquals(List.of("2", "6", "10"), rows(s, "SELECT TWICE(DID) FROM D"));
            // the routine a trigger calls goes only with it (15094 under RESTRICT)
            assertEquals(15094, codeOf(s, "DROP PROCEDURE LOGIT RESTRICT"));
            s.executeUpdate("DROP PROCEDURE LOGIT");
            s.executeUpdate("INSERT INTO D VALUES (6, 'six')");
            assertEquals(List.of("10"), rows(s, "SELECT V FROM LOG"));
            assertEquals(15024, codeOf(s, "DROP TRIGGER TC"));
        }
    }
}
