package com.taldevex.ddl;

import com.taldevex.testHarness;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

// A CLOB and a BLOB of many lob pages written from streams, read back in parts from the middle
// and whole through the sorts of ORDER BY, DISTINCT, GROUP BY and UNION.
class lobPartsTest
{
    @BeforeAll
    static void behindLicence() throws Exception
    {
        System.setProperty("database.home", Files.createTempDirectory("dbhome").toString());
        testHarness.behindLicenceCheck();
        Class.forName("com.taldevex.jdbc.jdbcUniversalDriver");
    }

    static Connection connect() throws SQLException
    {
        return DriverManager.getConnection("jdbc:pointbase:embedded:LOBP;create=true", "PBPUBLIC",
            "PBPUBLIC");
    }

    @Test
    void partsFromTheMiddleOfLobsOfManyPages() throws Exception
    {
        StringBuilder text = new StringBuilder();
        byte[] bytes = new byte[300000];
        for (int i = 0; i < bytes.length; i++)
        {
            text.append((char) ('a' + i % 26));
            // The pattern shifts by one every 1000 bytes, so equal-length parts from different
            // offsets differ; the cast keeps the low 8 bits.
            bytes[i] = (byte) (i * 7 + i / 1000);
        }
        try (Connection c = connect())
        {
            c.createStatement().execute("CREATE TABLE L (ID INTEGER, C CLOB(1M), B BLOB(1M))");
            PreparedStatement ps = c.prepareStatement("INSERT INTO L VALUES (1, ?, ?)");
            // Row 1's two LOBs go in as streams of 300000 values each; row 2 holds a
            // 7000-character slice and the first 5000 bytes.
            ps.setCharacterStream(1, new StringReader(text.toString()), text.length());
            ps.setBinaryStream(2, new ByteArrayInputStream(bytes), bytes.length);
            ps.executeUpdate();
            ps = c.prepareStatement("INSERT INTO L VALUES (2, ?, ?)");
            ps.setString(1, text.substring(5000, 12000));
            ps.setBytes(2, java.util.Arrays.copyOf(bytes, 5000));
            ps.executeUpdate();
        }
        // The second round repeats the reads after the sort queries, showing the stored values are
        // unchanged.
        for (int round = 0; round < 2; round++)
        {
            try (Connection c = connect();
                 ResultSet rs = c.createStatement().executeQuery("SELECT C, B FROM L"))
            {
                assertTrue(rs.next());
                // getSubString and Blob.getBytes count from 1, so position 170002 is index 170001.
                assertEquals(text.substring(170001, 170041), rs.getClob(1).getSubString(170002, 40));
                assertArrayEquals(java.util.Arrays.copyOfRange(bytes, 222222, 222262),
                    rs.getBlob(2).getBytes(222223, 40));
                InputStream in = rs.getBinaryStream(2);
                // skip must move the whole 123456 bytes, so the next 10 are those at that offset.
                assertEquals(123456, in.skip(123456));
                assertArrayEquals(java.util.Arrays.copyOfRange(bytes, 123456, 123466), in.readNBytes(10));
            }
            // through a sort the values stored outside their rows stay whole
            for (String q : new String[] {"SELECT ID, C, B FROM L ORDER BY ID",
                "SELECT DISTINCT ID, C, B FROM L", "SELECT ID, C, B FROM L GROUP BY ID, C, B", "SELECT ID, C, B FROM L UNION SELECT ID, C, B FROM L"})
            {
                // Each query must return ID 1 before ID 2; q is the message so a failure names the
                // query.
                try (Connection c = connect(); ResultSet rs = c.createStatement().executeQuery(q))
                {
                    assertTrue(rs.next());
                    assertEquals(text.toString(), rs.getString(2), q);
                    assertArrayEquals(bytes, rs.getBytes(3));
                    assertTrue(rs.next());
                    assertEquals(text.substring(5000, 12000), rs.getString(2));
                    assertArrayEquals(java.util.Arrays.copyOf(bytes, 5000), rs.getBytes(3));
                }
            }
        }
    }
}
