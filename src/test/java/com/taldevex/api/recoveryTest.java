package com.taldevex.api;

import com.taldevex.testHarness;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

// A process killed before it closes: the next open redoes committed work from the WAL and undoes
// the rest.
class recoveryTest
{
    // The child: commits rows 1..300, then inserts, updates and deletes without committing, and
    // waits to be killed.
    public static void main(String[] args) throws Exception
    {
        testHarness.behindLicenceCheck();
        Class.forName("com.taldevex.jdbc.jdbcUniversalDriver");
        Connection c = sqlJobsTest.connect("KILLED", ";create=true");
        c.createStatement().executeUpdate("CREATE TABLE t (id INTEGER PRIMARY KEY, name VARCHAR(20))");
        // With autocommit off, everything after the commit below is still uncommitted when the
        // process is killed.
        c.setAutoCommit(false);
        PreparedStatement ins = c.prepareStatement("INSERT INTO t VALUES (?, ?)");
        for (int i = 1; i <= 300; i++)
        {
            ins.setInt(1, i);
            ins.setString(2, "row" + i);
            ins.executeUpdate();
        }
        c.commit();
        for (int i = 1001; i <= 1100; i++)
        {
            ins.setInt(1, i);
            ins.setString(2, "lost" + i);
            ins.executeUpdate();
        }
        PreparedStatement upd = c.prepareStatement("UPDATE t SET name = ? WHERE id <= ?");
        upd.setString(1, "changed");
        upd.setInt(2, 100);
        upd.executeUpdate();
        PreparedStatement del = c.prepareStatement("DELETE FROM t WHERE id > ? AND id <= ?");
        del.setInt(1, 200);
        del.setInt(2, 300);
        del.executeUpdate();
        // READY is printed only once all the uncommitted changes are made; the flush sends it out
        // at once.
        System.out.println("READY");
        System.out.flush();
        // Keeps the process alive, so it ends only by the kill and never by a close.
        Thread.sleep(60000);
    }

    @Test
    void killedProcessRecoversCommittedRowsOnly() throws Exception
    {
        sqlJobsTest.freshHome();
        testHarness.runAndKill(recoveryTest.class);

        testHarness.behindLicenceCheck();
        Class.forName("com.taldevex.jdbc.jdbcUniversalDriver");
        // There is no create option, so this must open the database the killed child made.
        try (Connection c = sqlJobsTest.connect("KILLED", ""))
        {
            List<String> ids = sqlJobsTest.column(c.createStatement().executeQuery("SELECT id FROM t"));
            // 300 rows, together with the checks below, shows that inserts 1001..1100 and the
            // delete of 201..300 were undone.
            assertEquals(300, ids.size());
            // The uncommitted rename of ids 1..100 must be undone.
            assertEquals(List.of("row1"), sqlJobsTest.column(c.createStatement().executeQuery(
                "SELECT name FROM t WHERE id = 1")));
            assertEquals(List.of("row300"), sqlJobsTest.column(c.createStatement().executeQuery(
                "SELECT name FROM t WHERE id = 300")));
            assertEquals(List.of(), sqlJobsTest.column(c.createStatement().executeQuery(
                "SELECT name FROM t WHERE id > 1000")));
        }
    }
}
