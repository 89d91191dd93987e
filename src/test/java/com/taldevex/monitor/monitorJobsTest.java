package com.taldevex.monitor;

import com.taldevex.testHarness;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import static org.junit.jupiter.api.Assertions.assertEquals;

// Monitor snapshots, with monitor.interval set for every database of this JVM.
class monitorJobsTest
{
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
        try (Connection c = DriverManager.getConnection("jdbc:pointbase:embedded:MON;create=true", "PBPUBLIC", "PBPUBLIC"))
        {
            assertEquals(1, snapshots(c));
            c.createStatement().execute("MONITOR CREATESNAPSHOT");
            ResultSet rs = c.createStatement().executeQuery(
                "SELECT COUNT(*), MIN(SESSIONS) FROM PB_PERFORMANCE WHERE BASELINE_NAME IS NULL");
            rs.next();
            assertEquals(2, rs.getInt(1));
            assertEquals(1, rs.getInt(2));
        }
    }

    // The rows of PB_PERFORMANCE once the stat writer has made it.
    private static int snapshots(Connection c) throws Exception
    {
        for (int i = 0; i < 100; i++)
        {
            try
            {
                ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM PB_PERFORMANCE");
                rs.next();
                if (rs.getInt(1) > 0)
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
