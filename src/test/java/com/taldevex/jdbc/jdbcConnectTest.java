package com.taldevex.jdbc;

import com.taldevex.database.database;
import com.taldevex.database.databaseManager;
import com.taldevex.session.sessionManager;
import com.taldevex.sql.sqlMessageTable;
import org.junit.jupiter.api.Test;

import java.sql.DriverManager;
import java.sql.SQLException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class jdbcConnectTest
{
    // Without a licence a user's connect ends in the licence error, and no database is left open.
    @Test
    void connectWithoutLicenceFails() throws Exception
    {
        // No licence is set up here, so the connect must fail.
        Class.forName("com.taldevex.jdbc.jdbcUniversalDriver");
        SQLException e = assertThrows(SQLException.class,
            () -> DriverManager.getConnection("jdbc:pointbase:embedded:SAMPLE;create=true", "PUBLIC", "PUBLIC"));
        assertEquals(2019, e.getErrorCode());
        // the message is the table's row for 2019, its argument filled in
        String pattern = null;
        // row[0] holds the code and row[2] the pattern. A missing row leaves pattern null and
        // fails below.
        for (Object[] row : sqlMessageTable.m_SQLMessages)
        {
            if (row[0].equals(2019))
            {
                pattern = (String) row[2];
            }
        }
        // Only the fixed text around {0} is checked, whatever the argument is.
        for (String part : pattern.split("\\{0\\}"))
        {
            assertTrue(e.getMessage().contains(part), e.getMessage());
        }
        assertFalse(e.getMessage().contains("{0}"));

        // The name as in the URL; the failed connect must leave nothing open or counted.
        database db = databaseManager.getDatabaseManager().getDatabase("SAMPLE");
        assertFalse(db.isDatabaseOpen());
        assertEquals(0, db.getSessionCount());
        assertEquals(0, sessionManager.getSessionManager().getSessionCount());
    }
}
