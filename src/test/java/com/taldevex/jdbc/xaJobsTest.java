package com.taldevex.jdbc;

import com.taldevex.testHarness;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.sql.Connection;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

// The pooled data source and XA branches, in process, behind the licence check.
class xaJobsTest
{
    @BeforeAll
    static void behindLicence() throws Exception
    {
        System.setProperty("database.home", Files.createTempDirectory("dbhome").toString());
        // a pool of one connection
        System.setProperty("conpool.size", "1");
        testHarness.behindLicenceCheck();
        Class.forName("com.taldevex.jdbc.jdbcUniversalDriver");
        java.sql.DriverManager.getConnection("jdbc:pointbase:embedded:XA;create=true", "PBPUBLIC",
            "PBPUBLIC").createStatement().executeUpdate("CREATE TABLE t (id INTEGER)");
    }

    static Connection physical(Connection handle)
    {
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
        first.close();
        assertTrue(first.isClosed());
        Connection again = ds.getConnection();
        assertSame(pooled, physical(again));
        // the pool holds one: a second connection handed out meanwhile is closed on return
        Connection extra = ds.getConnection();
        Connection extraPhysical = physical(extra);
        assertNotSame(pooled, extraPhysical);
        extra.close();
        assertTrue(extraPhysical.isClosed());
        again.close();
        assertFalse(pooled.isClosed());
        assertSame(pooled, physical(ds.getConnection()));
    }
}
