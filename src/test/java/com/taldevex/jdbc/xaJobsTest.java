package com.taldevex.jdbc;

import com.taldevex.testHarness;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import com.taldevex.transxn.transxnXid;
import com.taldevex.xa.xaConnectionResource;
import com.taldevex.xa.xaXid;
import org.junit.jupiter.api.function.Executable;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

// The pooled data source and XA branches, in process, behind the licence check.
class xaJobsTest
{
    @BeforeAll
    static void behindLicence() throws Exception
    {
        // Each run gets its own new home directory.
        System.setProperty("database.home", Files.createTempDirectory("dbhome").toString());
        // a pool of one connection
        System.setProperty("conpool.size", "1");
        testHarness.behindLicenceCheck();
        Class.forName("com.taldevex.jdbc.jdbcUniversalDriver");
        // Table t exists before the pool test inserts into it.
        java.sql.DriverManager.getConnection("jdbc:pointbase:embedded:XA;create=true", "PBPUBLIC",
            "PBPUBLIC").createStatement().executeUpdate("CREATE TABLE t (id INTEGER)");
    }

    static Connection physical(Connection handle)
    {
        // Only handles from the pooled data source carry a physical connection.
        return ((jdbcConnectionHandle) handle).getPhysicalConnection();
    }

    @Test
    void pooledConnectionsReturnToThePool() throws Exception
    {
        jdbcPooledDataSource ds = new jdbcPooledDataSource();
        ds.setDatabaseName("XA");
        ds.setUser("PBPUBLIC");
        ds.setPassword("PBPUBLIC");
        Connection first = ds.getConnection();
        Connection pooled = physical(first);
        first.createStatement().executeUpdate("INSERT INTO t VALUES (1)");
        // Closing the handle returns its physical connection to the pool.
        first.close();
        assertTrue(first.isClosed());
        Connection again = ds.getConnection();
        // The next handle reuses the same physical connection.
        assertSame(pooled, physical(again));
        // the pool holds one: a second connection handed out meanwhile is closed on return
        Connection extra = ds.getConnection();
        Connection extraPhysical = physical(extra);
        assertNotSame(pooled, extraPhysical);
        extra.close();
        assertTrue(extraPhysical.isClosed());
        again.close();
        // The pooled connection stays open for the next handle.
        assertFalse(pooled.isClosed());
        assertSame(pooled, physical(ds.getConnection()));
    }

    static Xid xid(int branch)
    {
        // All branches share format 1 and global id {7}. Only the one-byte qualifier, the branch
        // number, tells them apart.
        return new xaXid(new transxnXid(1, new byte[] {7}, new byte[] {(byte) branch}));
    }

    static int xaCode(Executable call)
    {
        // errorCode is the public field of XAException.
        return assertThrows(XAException.class, call).errorCode;
    }

    @Test
    void xaBranchesPreparedCommittedAndRolledBack() throws Exception
    {
        xaConnectionResource xa = new xaConnectionResource("jdbc:pointbase:embedded:XA",
            "PBPUBLIC", "PBPUBLIC");
        XAResource r = xa.getXAResource();
        Connection c = xa.getConnection();
        c.createStatement().executeUpdate("CREATE TABLE x (id INTEGER)");
        // two phases
        r.start(xid(1), XAResource.TMNOFLAGS);
        c.createStatement().executeUpdate("INSERT INTO x VALUES (1)");
        // Starting a branch that is already active is a duplicate.
        assertEquals(XAException.XAER_DUPID, xaCode(() -> r.start(xid(1), XAResource.TMNOFLAGS)));
        // A branch must end before it can be prepared.
        assertEquals(XAException.XAER_PROTO, xaCode(() -> r.prepare(xid(1))));
        r.end(xid(1), XAResource.TMSUCCESS);
        // A two-phase commit needs a prepared branch.
        assertEquals(XAException.XAER_PROTO, xaCode(() -> r.commit(xid(1), false)));
        assertEquals(XAResource.XA_OK, r.prepare(xid(1)));
        Xid[] prepared = r.recover(XAResource.TMSTARTRSCAN);
        assertEquals(1, prepared.length);
        assertArrayEquals(new byte[] {1}, prepared[0].getBranchQualifier());
        // A prepared branch cannot be committed in one phase.
        assertEquals(XAException.XAER_PROTO, xaCode(() -> r.commit(xid(1), true)));
        r.commit(xid(1), false);
        // Commit takes the branch out of recovery.
        assertEquals(0, r.recover(XAResource.TMSTARTRSCAN).length);
        // rolled back
        r.start(xid(2), XAResource.TMNOFLAGS);
        c.createStatement().executeUpdate("INSERT INTO x VALUES (2)");
        r.end(xid(2), XAResource.TMSUCCESS);
        // Row 2 goes with the branch.
        r.rollback(xid(2));
        // one phase, after a suspended branch goes on
        r.start(xid(3), XAResource.TMNOFLAGS);
        c.createStatement().executeUpdate("INSERT INTO x VALUES (3)");
        r.end(xid(3), XAResource.TMSUSPEND);
        // Resuming continues the same branch, so rows 3 and 4 commit together.
        r.start(xid(3), XAResource.TMRESUME);
        c.createStatement().executeUpdate("INSERT INTO x VALUES (4)");
        r.end(xid(3), XAResource.TMSUCCESS);
        // One phase: committed with no prepare.
        r.commit(xid(3), true);
        // calls out of order
        assertEquals(XAException.XAER_NOTA, xaCode(() -> r.end(xid(2), XAResource.TMSUCCESS)));
        assertEquals(XAException.XAER_NOTA, xaCode(() -> r.commit(xid(1), false)));
        assertEquals(XAException.XAER_NOTA, xaCode(() -> r.start(xid(4), XAResource.TMJOIN)));
        // A plain connection sees only committed rows: 1, 3, 4.
        Connection other = java.sql.DriverManager.getConnection("jdbc:pointbase:embedded:XA",
            "PBPUBLIC", "PBPUBLIC");
        ResultSet rs = other.createStatement().executeQuery("SELECT id FROM x ORDER BY id");
        List<Integer> ids = new ArrayList<>();
        while (rs.next())
        {
            ids.add(rs.getInt(1));
        }
        assertEquals(List.of(1, 3, 4), ids);
        xa.close();
    }

    // The child: prepares branch 9 (row 9) and leaves branch 8 (row 8) open, then waits to be
    // killed.
    public static void main(String[] args) throws Exception
    {
        testHarness.behindLicenceCheck();
        Class.forName("com.taldevex.jdbc.jdbcUniversalDriver");
        xaConnectionResource xa = new xaConnectionResource("jdbc:pointbase:embedded:XAK;create=true",
            "PBPUBLIC", "PBPUBLIC");
        XAResource r = xa.getXAResource();
        Connection c = xa.getConnection();
        c.createStatement().executeUpdate("CREATE TABLE y (id INTEGER)");
        // Branch 9 goes first, then 8. Both are ended, but only 9 is prepared below.
        for (int branch = 9; branch >= 8; branch--)
        {
            r.start(xid(branch), XAResource.TMNOFLAGS);
            c.createStatement().executeUpdate("INSERT INTO y VALUES (" + branch + ")");
            r.end(xid(branch), XAResource.TMSUCCESS);
        }
        r.prepare(xid(9));
        // Printed only after the prepare; the flush keeps the line from sitting in the buffer
        // during the sleep.
        System.out.println("READY");
        System.out.flush();
        Thread.sleep(60000);
    }

    @Test
    void preparedBranchOutlivesAKilledProcess() throws Exception
    {
        // Only the prepared branch 9 outlives the process. Branch 8 was never prepared, and row 8
        // never appears.
        testHarness.runAndKill(xaJobsTest.class);
        xaConnectionResource again = new xaConnectionResource("jdbc:pointbase:embedded:XAK",
            "PBPUBLIC", "PBPUBLIC");
        XAResource r = again.getXAResource();
        Xid[] prepared = r.recover(XAResource.TMSTARTRSCAN);
        assertEquals(1, prepared.length);
        assertArrayEquals(new byte[] {9}, prepared[0].getBranchQualifier());
        // Committing the recovered branch makes row 9, and only it, visible.
        r.commit(prepared[0], false);
        ResultSet rs = again.getConnection().createStatement().executeQuery("SELECT id FROM y");
        assertTrue(rs.next());
        assertEquals(9, rs.getInt(1));
        assertFalse(rs.next());
        again.close();
    }
}
