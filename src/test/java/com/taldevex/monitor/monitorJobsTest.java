package com.taldevex.monitor;

import com.taldevex.database.database;
import com.taldevex.database.databaseManager;
import com.taldevex.testHarness;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

// Monitor snapshots and the monitor tool, with monitor.interval set for every database of this
// JVM.
class monitorJobsTest
{
    static final String URL = "jdbc:pointbase:embedded:";

    @BeforeAll
    static void behindLicence() throws Exception
    {
        // A new home per class, so MON and the others are created fresh.
        System.setProperty("database.home", Files.createTempDirectory("dbhome").toString());
        // Set before the first connection so that every database this class opens starts its stat
        // writer with this interval.
        System.setProperty("monitor.interval", "1");
        testHarness.behindLicenceCheck();
        Class.forName("com.taldevex.jdbc.jdbcUniversalDriver");
    }

    // The stat writer takes a snapshot on its own once the database has a session, creating
    // PB_PERFORMANCE; MONITOR CREATESNAPSHOT adds one more.
    @Test
    void snapshotsByTheStatWriterAndTheStatement() throws Exception
    {
        try (Connection c = DriverManager.getConnection(URL + "MON;create=true", "PBPUBLIC", "PBPUBLIC"))
        {
            // snapshots gives 0 after its timeout, so this fails when the stat writer never wrote;
            // written can be above 1 if it already wrote more than once.
            int written = snapshots(c, 1);
            assertTrue(written >= 1);
            c.createStatement().execute("MONITOR CREATESNAPSHOT");
            ResultSet rs = c.createStatement().executeQuery(
                "SELECT COUNT(*), MIN(SESSIONS) FROM PB_PERFORMANCE WHERE BASELINE_NAME IS NULL");
            rs.next();
            assertEquals(written + 1, rs.getInt(1));
            // this connection's session at least (the stat writer's may be open too)
            assertTrue(rs.getInt(2) >= 1);

            // the monitor tool, started on the open database, takes one through its own connection
            databaseManager.getDatabaseManager().getDatabase("MON").startToolsMonitor(URL + "MON", "PBPUBLIC");
            // Waits for the tool's row on top of the statement's; a timeout returns 0 and fails
            // the comparison.
            assertEquals(written + 2, snapshots(c, written + 2));
        }
    }

    // The monitor tool's connection holds the database open no longer: with the tool started,
    // closing the last connection closes the database, and a plain SHUTDOWN on the only one works.
    @Test
    void monitorToolLetsTheDatabaseClose() throws Exception
    {
        database db;
        try (Connection c = DriverManager.getConnection(URL + "MONCLOSE;create=true", "PBPUBLIC", "PBPUBLIC"))
        {
            db = monitored(c, "MONCLOSE");
        }
        // The tool's connection was open on this database, yet closing the user's connection
        // closed it.
        assertFalse(db.isDatabaseOpen());
        try (Connection c = DriverManager.getConnection(URL + "MONSHUT;create=true", "PBPUBLIC", "PBPUBLIC"))
        {
            monitored(c, "MONSHUT");
            // With the tool started, SHUTDOWN on the one user connection must go through.
            c.createStatement().execute("SHUTDOWN");
        }
    }

    // Starts the monitor tool on the connection's database once the stat writer's snapshot is
    // there; waits for the tool's snapshot and until the connection's session is the only one.
    private static database monitored(Connection c, String name) throws Exception
    {
        database db = databaseManager.getDatabaseManager().getDatabase(name);
        int written = snapshots(c, 1);
        db.startToolsMonitor(URL + name, "PBPUBLIC");
        snapshots(c, written + 1);
        // Up to 400 × 50 ms = 20 s for the extra session to go; this returns without failing if it
        // never does.
        for (int i = 0; i < 400 && db.getSessionCount() > 1; i++)
        {
            Thread.sleep(50);
        }
        return db;
    }

    // The rows of PB_PERFORMANCE once there are as many as expected (or after twenty seconds).
    private static int snapshots(Connection c, int expected) throws Exception
    {
        // 400 tries 50 ms apart give the twenty-second limit.
        for (int i = 0; i < 400; i++)
        {
            try
            {
                ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM PB_PERFORMANCE");
                rs.next();
                if (rs.getInt(1) >= expected)
                {
                    return rs.getInt(1);
                }
            }
            catch (SQLException e)
            {
                // not made yet
            }
            Thread.sleep(50);
        }
        // Timeout yields 0, not an exception; callers that compare the count then fail.
        return 0;
    }
}
