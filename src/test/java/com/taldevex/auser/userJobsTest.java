package com.taldevex.auser;

import com.taldevex.database.databaseManager;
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
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

// Users, roles and privileges, CONNECT, SET, START TRANSACTION and SHUTDOWN, as a user of the
// embedded driver runs them behind the licence check, with SQL security on. Each test closes
// its connections between steps, so what it checks has lasted across a reopen.
class userJobsTest
{
    static final String URL = "jdbc:pointbase:embedded:";

    @BeforeAll
    static void behindLicence() throws Exception
    {
        // The fixed database names used below start from an empty directory, and SQL security is
        // set before the driver is loaded and any database is opened.
        System.setProperty("database.home", Files.createTempDirectory("dbhome").toString());
        // The refusals with 15001 and the role rules asserted below are checked with this property
        // on.
        System.setProperty("SQLSecurity.enabled", "true");
        testHarness.behindLicenceCheck();
        Class.forName("com.taldevex.jdbc.jdbcUniversalDriver");
    }

    // A database created by OWNER (who gets schema OWNER), holding OWNER.E (A, B) = (1, 2) and
    // the users U1, U2 made by the administrator.
    static void ownedDatabase(String db) throws SQLException
    {
        // Opening with create=true as OWNER makes OWNER the creator. The connection is closed at
        // once, so the administrator's statements run in a session of their own.
        DriverManager.getConnection(URL + db + ";create=true", "OWNER", "opw").close();
        run(db, "PBSYSADMIN", "PBSYSADMIN", "CREATE TABLE OWNER.E (A INT, B INT)",
            "INSERT INTO OWNER.E VALUES (1, 2)", "CREATE USER U1 PASSWORD 'pw'",
            "CREATE USER U2 PASSWORD 'pw2'");
    }

    // Runs the statements in one connection of the user, then closes it.
    static void run(String db, String user, String password, String... sql) throws SQLException
    {
        // The connection closes even when a statement fails. Statements after a failing one are
        // not run.
        try (Connection c = DriverManager.getConnection(URL + db, user, password))
        {
            for (String s : sql)
            {
                c.createStatement().execute(s);
            }
        }
    }

    static List<String> rows(String db, String user, String password, String sql) throws SQLException
    {
        try (Connection c = DriverManager.getConnection(URL + db, user, password))
        {
            return rows(c.createStatement(), sql);
        }
    }

    static List<String> rows(Statement s, String sql) throws SQLException
    {
        List<String> values = new ArrayList<>();
        // Only the first column of each row is read.
        ResultSet rs = s.executeQuery(sql);
        while (rs.next())
        {
            values.add(rs.getString(1));
        }
        rs.close();
        return values;
    }

    static int code(String db, String user, String password, String sql)
    {
        // Fails the test if the statement succeeds. Otherwise it gives the vendor error code.
        return assertThrows(SQLException.class, () -> run(db, user, password, sql)).getErrorCode();
    }

    static int code(Statement s, String sql)
    {
        // Runs on an open statement, so the user, role and grants of its connection hold across
        // checks.
        return assertThrows(SQLException.class, () -> s.execute(sql)).getErrorCode();
    }

    @Test
    void userLogsOnAndPrivilegesAreGrantedAndRevoked() throws Exception
    {
        ownedDatabase("PRIV");
        // A wrong password fails at connect with 15095, the code CONNECT TO gives for a stale
        // password below.
        assertEquals(15095, assertThrows(SQLException.class,
            () -> DriverManager.getConnection(URL + "PRIV", "U1", "wrong")).getErrorCode());
        // U1 exists but holds no privilege on OWNER.E yet.
        assertEquals(15001, code("PRIV", "U1", "pw", "SELECT A FROM OWNER.E"));

        run("PRIV", "PBSYSADMIN", "PBSYSADMIN", "GRANT SELECT ON OWNER.E TO U1");
        assertEquals(List.of("1"), rows("PRIV", "U1", "pw", "SELECT A FROM OWNER.E"));

        run("PRIV", "PBSYSADMIN", "PBSYSADMIN", "REVOKE SELECT ON OWNER.E FROM U1");
        assertEquals(15001, code("PRIV", "U1", "pw", "SELECT B FROM OWNER.E"));
        // This grant is made by the owner, not the administrator. PUBLIC reaches U2, who was never
        // granted directly.
        run("PRIV", "OWNER", "opw", "GRANT SELECT ON OWNER.E TO PUBLIC");
        assertEquals(List.of("2"), rows("PRIV", "U2", "pw2", "SELECT B FROM OWNER.E"));

        // EXECUTE on a procedure, checked when the CALL is compiled
        run("PRIV", "OWNER", "opw", "CREATE PROCEDURE OWNER.NAP(IN X BIGINT) LANGUAGE JAVA NO SQL "
            + "EXTERNAL NAME 'java.lang.Thread.sleep' PARAMETER STYLE SQL");
        // Missing EXECUTE shows at prepareStatement, so the CALL is never run.
        try (Connection c = DriverManager.getConnection(URL + "PRIV", "U1", "pw"))
        {
            assertEquals(15001, assertThrows(SQLException.class,
                () -> c.prepareStatement("CALL OWNER.NAP(0)")).getErrorCode());
        }
        // The parameter type list picks the procedure to grant on.
        run("PRIV", "OWNER", "opw", "GRANT EXECUTE ON PROCEDURE OWNER.NAP (BIGINT) TO U1");
        try (Connection c = DriverManager.getConnection(URL + "PRIV", "U1", "pw"))
        {
            // Prepared and closed without executing, so nothing sleeps.
            c.prepareStatement("CALL OWNER.NAP(0)").close();
        }
    }

    @Test
    void columnPrivilegesGrantOptionAndWarnings() throws Exception
    {
        ownedDatabase("COLS");
        run("COLS", "OWNER", "opw", "GRANT SELECT (A), UPDATE (B) ON OWNER.E TO U1 WITH GRANT OPTION");
        try (Connection c = DriverManager.getConnection(URL + "COLS", "U1", "pw"))
        {
            Statement s = c.createStatement();
            assertEquals(List.of("1"), rows(s, "SELECT A FROM OWNER.E"));
            assertEquals(15001, code(s, "SELECT B FROM OWNER.E"));
            // E has one row. Only B changes, and the SELECT A checks below still see 1.
            assertEquals(1, s.executeUpdate("UPDATE OWNER.E SET B = 3"));
            assertEquals(15001, code(s, "UPDATE OWNER.E SET A = 3"));
            assertEquals(15001, code(s, "INSERT INTO OWNER.E VALUES (5, 6)"));
            assertEquals(15001, code(s, "DELETE FROM OWNER.E"));
            s.execute("GRANT SELECT (A) ON OWNER.E TO U2 WITH GRANT OPTION");
            // U1 can pass on only what it holds with grant option. SELECT on B was never granted
            // to it.
            assertEquals(15080, code(s, "GRANT SELECT (B) ON OWNER.E TO U2"));
        }
        try (Connection c = DriverManager.getConnection(URL + "COLS", "U2", "pw2"))
        {
            Statement s = c.createStatement();
            assertEquals(List.of("1"), rows(s, "SELECT A FROM OWNER.E"));
            s.execute("GRANT SELECT (A) ON OWNER.E TO U1");
            // U1 already holds SELECT (A) from OWNER. The grant succeeds with a warning, not an
            // error.
            assertEquals(1022, s.getWarnings().getErrorCode());
        }

        try (Connection c = DriverManager.getConnection(URL + "COLS", "PBSYSADMIN", "PBSYSADMIN"))
        {
            Statement s = c.createStatement();
            // Granting to oneself, granting to the owner, and revoking a privilege never granted
            // each succeed, with warnings 1020, 1021 and 1010.
            s.execute("GRANT SELECT ON OWNER.E TO PBSYSADMIN");
            assertEquals(1020, s.getWarnings().getErrorCode());
            s.execute("GRANT SELECT ON OWNER.E TO OWNER");
            assertEquals(1021, s.getWarnings().getErrorCode());
            s.execute("REVOKE DELETE ON OWNER.E FROM U1");
            assertEquals(1010, s.getWarnings().getErrorCode());
        }
    }

    @Test
    void roleGrantedAndSetCarriesItsPrivileges() throws Exception
    {
        ownedDatabase("ROLES");
        // R1 holds the privileges, R2 holds R1, and U1 holds R2. U1 reaches OWNER.E only through
        // this chain.
        run("ROLES", "PBSYSADMIN", "PBSYSADMIN", "CREATE ROLE R1", "CREATE ROLE R2",
            "GRANT SELECT, INSERT ON OWNER.E TO R1", "GRANT R1 TO R2", "GRANT R2 TO U1");
        try (Connection c = DriverManager.getConnection(URL + "ROLES", "U1", "pw"))
        {
            Statement s = c.createStatement();
            // U1 has no default role yet, so no granted role is active on connect.
            assertEquals(15001, code(s, "SELECT A FROM OWNER.E"));
            assertEquals(15079, code(s, "SET ROLE DBA"));
            // R1 is held only through R2, yet it can be set.
            s.execute("SET ROLE R1");
            assertEquals(List.of("1"), rows(s, "SELECT A FROM OWNER.E"));
            s.execute("SET ROLE NONE");
            assertEquals(15001, code(s, "SELECT B FROM OWNER.E"));
        }
        try (Connection c = DriverManager.getConnection(URL + "ROLES", "PBSYSADMIN", "PBSYSADMIN"))
        {
            Statement s = c.createStatement();
            // R1 is already granted to R2, so this grant would close a loop.
            assertEquals(15074, code(s, "GRANT R2 TO R1"));
            s.execute("ALTER USER U1 DEFAULT ROLE R1");
            s.execute("REVOKE R2 FROM U2");
            // U2 never held R2, so the revoke warns with 1011 instead of failing.
            assertEquals(1011, s.getWarnings().getErrorCode());
        }
        // the default role is the role of a new connection
        assertEquals(List.of("1"), rows("ROLES", "U1", "pw", "SELECT A FROM OWNER.E"));
        run("ROLES", "PBSYSADMIN", "PBSYSADMIN", "DROP ROLE R2");
        // Dropping R2 takes away U1's only path to R1, its default role.
        assertEquals(15001, code("ROLES", "U1", "pw", "SELECT B FROM OWNER.E"));

        // a role passed on with the grant option, and back to its grantor
        run("ROLES", "PBSYSADMIN", "PBSYSADMIN", "CREATE ROLE R3", "GRANT R1 TO U2 WITH GRANT OPTION");
        // U1 lost R1 with R2, so it has nothing to grant.
        assertEquals(15081, code("ROLES", "U1", "pw", "GRANT R1 TO U2"));
        run("ROLES", "U2", "pw2", "GRANT R1 TO U1 WITH GRANT OPTION");
        try (Connection c = DriverManager.getConnection(URL + "ROLES", "U1", "pw"))
        {
            Statement s = c.createStatement();
            s.execute("GRANT R1 TO U2");
            // U2 already holds R1, so granting it back gives warning 1023. R3 was never granted to
            // U1 and is refused.
            assertEquals(1023, s.getWarnings().getErrorCode());
            assertEquals(15081, code(s, "GRANT R3 TO U2"));
        }
    }

    @Test
    void connectSwitchesTheUser() throws Exception
    {
        ownedDatabase("SWITCH");
        // U2's password is changed before U2 connects, so 'pw2' no longer works.
        run("SWITCH", "PBSYSADMIN", "PBSYSADMIN", "ALTER USER U2 PASSWORD 'new'",
            "GRANT SELECT ON OWNER.E TO U2");
        try (Connection c = DriverManager.getConnection(URL + "SWITCH", "U1", "pw"))
        {
            Statement s = c.createStatement();
            assertEquals(15001, code(s, "SELECT A FROM OWNER.E"));
            // A failed CONNECT TO leaves the statement usable as U1 for the next attempt.
            assertEquals(15095, code(s, "CONNECT TO SWITCH USER U2 USING 'pw2'"));
            assertEquals(15021, code(s, "CONNECT TO ELSEWHERE USER U2 USING 'new'"));
            s.execute("CONNECT TO SWITCH USER U2 USING 'new'");
            assertEquals(List.of("1"), rows(s, "SELECT A FROM OWNER.E"));
            // After the switch the session acts as U2. It may change its own password but not
            // U1's.
            assertEquals(15087, code(s, "ALTER USER U1 PASSWORD 'x'"));
            s.execute("ALTER USER U2 PASSWORD 'newer'");
        }
        // This connect succeeds only if the password set through the switched session was stored
        // for U2.
        DriverManager.getConnection(URL + "SWITCH", "U2", "newer").close();
    }

    @Test
    void setOptionsAndReadOnlyTransaction() throws Exception
    {
        ownedDatabase("SETS");
        try (Connection c = DriverManager.getConnection(URL + "SETS", "OWNER", "opw"))
        {
            Statement s = c.createStatement();
            // The unqualified E is not found until SET SCHEMA OWNER.
            assertEquals(15006, code(s, "SELECT A FROM E"));
            s.execute("SET SCHEMA OWNER");
            assertEquals(List.of("1"), rows(s, "SELECT A FROM E"));
            assertEquals(10025, code(s, "SET COLOUR BLUE"));
            assertEquals(15013, code(s, "SET PATH NOWHERE"));
            s.execute("SET PLANONLY OFF");

            // With autocommit off, START TRANSACTION and commit() mark where each transaction
            // begins and ends.
            c.setAutoCommit(false);
            s.execute("START TRANSACTION READ ONLY");
            assertEquals(25407, code(s, "INSERT INTO E VALUES (3, 4)"));
            // A transaction is already running, so a second START TRANSACTION fails.
            assertEquals(25402, code(s, "START TRANSACTION"));
            c.commit();
            s.execute("SET TRANSACTION ISOLATION LEVEL SERIALIZABLE, READ ONLY");
            assertEquals(Connection.TRANSACTION_SERIALIZABLE, c.getTransactionIsolation());
            assertTrue(c.isReadOnly());
            assertEquals(25407, code(s, "DELETE FROM E"));
            c.commit();
            // Read-write is set back before the insert that is expected to succeed.
            s.execute("SET TRANSACTION READ WRITE");
            s.execute("START TRANSACTION ISOLATION LEVEL READ COMMITTED");
            assertEquals(1, s.executeUpdate("INSERT INTO E VALUES (3, 4)"));
            c.commit();
        }
        // Only the row from the read-write transaction is there, because both read-only attempts
        // were refused.
        assertEquals(List.of("1", "3"), rows("SETS", "OWNER", "opw", "SELECT A FROM OWNER.E ORDER BY A"));
    }

    @Test
    void predefinedUsersAndShutdown() throws Exception
    {
        ownedDatabase("ADMIN");
        try (Connection c = DriverManager.getConnection(URL + "ADMIN", "PBSYSADMIN", "PBSYSADMIN"))
        {
            Statement s = c.createStatement();
            // Each refusal has its own code: dropping a predefined user or role, PUBLIC as a user
            // name, a duplicate user, an unknown user.
            assertEquals(15076, code(s, "DROP USER PBPUBLIC"));
            assertEquals(15077, code(s, "DROP ROLE DBA"));
            assertEquals(15071, code(s, "CREATE USER PUBLIC"));
            assertEquals(25227, code(s, "CREATE USER U1 PASSWORD 'again'"));
            assertEquals(15022, code(s, "DROP USER NOBODY"));
            s.execute("DROP USER U2");
        }
        // A dropped user gets 15072 at connect, not the wrong-password 15095.
        assertEquals(15072, assertThrows(SQLException.class,
            () -> DriverManager.getConnection(URL + "ADMIN", "U2", "pw2")).getErrorCode());
        assertEquals(15087, code("ADMIN", "U1", "pw", "CREATE USER U3"));
        assertEquals(15087, code("ADMIN", "U1", "pw", "SHUTDOWN FORCE"));
        try (Connection c = DriverManager.getConnection(URL + "ADMIN", "PBSYSADMIN", "PBSYSADMIN"))
        {
            c.createStatement().execute("SHUTDOWN FORCE");
        }
        // The database state is read from the manager directly, not through a new connection.
        assertFalse(databaseManager.getDatabaseManager().getDatabase("ADMIN").isDatabaseOpen());
    }
}
