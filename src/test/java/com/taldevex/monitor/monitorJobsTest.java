package com.taldevex.monitor;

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
import static org.junit.jupiter.api.Assertions.assertTrue;

// Monitor snapshots and the monitor tool, with monitor.interval set for every database of this
// JVM.
class monitorJobsTest
{
    static final String URL = "jdbc:pointbase:embedded:";

    @BeforeAll
    static void behindLicence() throws Exception
    {
        System.setProperty("database.home", Files.createTempDirectory("dbhome").toString());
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
            assertEquals(written + 2, snapshots(c, written + 2));
        }
    }

    // The rows of PB_PERFORMANCE once there are as many as expected (or after twenty seconds).
    private static int snapshots(Connection c, int expected) throws Exception
    {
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
        return 0;
    }
}
