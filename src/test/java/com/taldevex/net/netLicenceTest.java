package com.taldevex.net;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.SQLException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

// Without the licence bypass in the server's JVM, a client's connect comes back with 2019.
class netLicenceTest
{
    @Test
    void connectWithoutLicenceGets2019() throws Exception
    {
        System.setProperty("database.home", Files.createTempDirectory("dbhome").toString());
        // testHarness.behindLicenceCheck is not called here, so the server checks the licence when
        // the client connects.
        Class.forName("com.taldevex.jdbc.jdbcUniversalDriver");
        // Port 0 lets the server take a free port; getPort reports the one taken.
        netServer server = new netServer(0);
        server.setObservationLevel(0);
        server.start();
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(
            "jdbc:pointbase://localhost:" + server.getPort() + "/NET;create=true", "PBPUBLIC", "PBPUBLIC"));
        assertEquals(2019, e.getErrorCode());
        assertTrue(e.getMessage().startsWith("No license file was found"), e.getMessage());
        server.stopServer();
    }
}
