package com.taldevex.jdbc;

import com.taldevex.testHarness;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

// The JDBC API jobs of a user of the embedded driver, behind the licence check.
class jdbcApiJobsTest
{
    static Connection c;

    @BeforeAll
    static void behindLicence() throws Exception
    {
        System.setProperty("database.home", Files.createTempDirectory("dbhome").toString());
        testHarness.behindLicenceCheck();
        Class.forName("com.taldevex.jdbc.jdbcUniversalDriver");
        c = DriverManager.getConnection("jdbc:pointbase:embedded:API;create=true", "PBPUBLIC",
            "PBPUBLIC");
    }

    static List<String> rows(String sql) throws SQLException
    {
        return rows(c.createStatement().executeQuery(sql));
    }

    @Test
    void batchesAndParameterMetaData() throws Exception
    {
        Statement s = c.createStatement();
        s.executeUpdate("CREATE TABLE b (id INTEGER PRIMARY KEY, name VARCHAR(10), amount DECIMAL(8,2))");
        PreparedStatement ps = c.prepareStatement("INSERT INTO b VALUES (?, ?, ?)");
        ParameterMetaData md = ps.getParameterMetaData();
        assertEquals(3, md.getParameterCount());
        assertEquals(Types.INTEGER, md.getParameterType(1));
        assertEquals("VARCHAR", md.getParameterTypeName(2));
        assertEquals(8, md.getPrecision(3));
        assertEquals(2, md.getScale(3));
        assertEquals(ParameterMetaData.parameterModeIn, md.getParameterMode(1));
        for (int i = 1; i <= 3; i++)
        {
            ps.setInt(1, i);
            ps.setString(2, "n" + i);
            ps.setBigDecimal(3, new java.math.BigDecimal("1.5").multiply(java.math.BigDecimal.valueOf(i)));
            ps.addBatch();
        }
        // the kept sets are run, whatever is bound after they were added
        ps.clearParameters();
        assertArrayEquals(new int[] {1, 1, 1}, ps.executeBatch());
        ps.setInt(1, 4);
        ps.addBatch();
        ps.setInt(1, 2);
        ps.addBatch();
        BatchUpdateException e = assertThrows(BatchUpdateException.class, ps::executeBatch);
        assertArrayEquals(new int[] {1}, e.getUpdateCounts());
        assertEquals(List.of("1|n1|1.50", "2|n2|3.00", "3|n3|4.50", "4|n3|4.50"),
            rows("SELECT * FROM b ORDER BY id"));
    }

    @Test
    void streamParameters() throws Exception
    {
        // the streams go to a text column
        c.createStatement().executeUpdate("CREATE TABLE l (id INTEGER, t VARCHAR(20))");
        PreparedStatement ps = c.prepareStatement("INSERT INTO l VALUES (?, ?)");
        ps.setInt(1, 1);
        ps.setCharacterStream(2, new StringReader("hello"), 5);
        ps.executeUpdate();
        ps.setInt(1, 2);
        ps.setAsciiStream(2, new ByteArrayInputStream("ascii".getBytes("US-ASCII")), 5);
        ps.executeUpdate();
        assertEquals(List.of("1|hello", "2|ascii"), rows("SELECT * FROM l ORDER BY id"));
        ResultSet rs = c.createStatement().executeQuery("SELECT t FROM l WHERE id = 1");
        assertTrue(rs.next());
        assertEquals("ell", rs.getClob(1).getSubString(2, 3));
        assertArrayEquals("hello".getBytes("UTF-8"), rs.getBlob("T").getBytes(1, 5));
        rs.close();
    }

    @Test
    void scrollableAndUpdatableResults() throws Exception
    {
        Statement s = c.createStatement();
        s.executeUpdate("CREATE TABLE r (id INTEGER PRIMARY KEY, name VARCHAR(10))");
        s.executeUpdate("INSERT INTO r VALUES (1, 'a'), (2, 'b'), (3, 'c')");
        Statement scroll = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
            ResultSet.CONCUR_READ_ONLY);
        ResultSet rs = scroll.executeQuery("SELECT id FROM r ORDER BY id");
        assertTrue(rs.last());
        assertEquals(3, rs.getInt(1));
        assertTrue(rs.isLast());
        assertTrue(rs.previous());
        assertEquals(2, rs.getInt(1));
        assertFalse(rs.isLast());
        assertTrue(rs.first());
        assertTrue(rs.isFirst());
        assertEquals(1, rs.getInt(1));
        assertTrue(rs.absolute(3));
        assertEquals(3, rs.getRow());
        assertFalse(rs.next());
        assertTrue(rs.isAfterLast());
        assertTrue(rs.relative(-2));
        assertEquals(2, rs.getInt(1));
        assertTrue(rs.next());
        assertEquals(3, rs.getInt(1));
        rs.beforeFirst();
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        rs.close();

        // forward only: no way back; isLast reads ahead
        ResultSet fwd = c.createStatement().executeQuery("SELECT id FROM r ORDER BY id");
        assertTrue(fwd.next());
        assertFalse(fwd.isLast());
        assertEquals(1, fwd.getInt(1));
        assertEquals(25019, assertThrows(SQLException.class, fwd::previous).getErrorCode());
        fwd.close();
        // once the results run out, there is no result set left
        Statement more = c.createStatement();
        assertTrue(more.execute("SELECT id FROM r"));
        assertFalse(more.getMoreResults());
        assertEquals(null, more.getResultSet());

        Statement upd = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
        ResultSet u = upd.executeQuery("SELECT id, name FROM r");
        assertEquals(ResultSet.CONCUR_UPDATABLE, u.getConcurrency());
        assertEquals(25108, assertThrows(SQLException.class, u::updateRow).getErrorCode());
        assertTrue(u.next());
        u.updateString(2, "A");
        u.updateRow();
        assertTrue(u.rowUpdated());
        assertEquals("A", u.getString(2));
        assertTrue(u.next());
        u.deleteRow();
        assertTrue(u.rowDeleted());
        u.moveToInsertRow();
        u.updateInt(1, 4);
        u.updateString("NAME", "d");
        u.insertRow();
        u.moveToCurrentRow();
        u.close();
        assertEquals(List.of("1|A", "3|c", "4|d"), rows("SELECT * FROM r ORDER BY id"));

        // a query of two tables cannot be updated: read only, with warning 1025
        ResultSet join = upd.executeQuery("SELECT x.id FROM r x, r y WHERE x.id = y.id");
        assertEquals(ResultSet.CONCUR_READ_ONLY, join.getConcurrency());
        assertEquals(1025, upd.getWarnings().getErrorCode());
        assertEquals(25105, assertThrows(SQLException.class, join::moveToInsertRow).getErrorCode());
        join.close();
    }

    // A cursor row whose selected columns match another row of the table cannot be told from
    // it: updateRow and deleteRow fail with 25107 and change neither row.
    @Test
    void updatableRowMatchingAnotherRow() throws Exception
    {
        c.createStatement().executeUpdate("CREATE TABLE rd (id INTEGER, name VARCHAR(10))");
        c.createStatement().executeUpdate("INSERT INTO rd VALUES (1, 'x'), (2, 'x')");
        Statement upd = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
        ResultSet u = upd.executeQuery("SELECT name FROM rd");
        assertTrue(u.next());
        u.updateString(1, "y");
        assertEquals(25107, assertThrows(SQLException.class, u::updateRow).getErrorCode());
        assertEquals(25107, assertThrows(SQLException.class, u::deleteRow).getErrorCode());
        u.close();
        assertEquals(List.of("1|x", "2|x"), rows("SELECT * FROM rd ORDER BY id"));
    }

    @Test
    void callableOutAndInOut() throws Exception
    {
        c.createStatement().executeUpdate("CREATE PROCEDURE PBPUBLIC.p(IN a INTEGER, OUT b INTEGER,"
            + " INOUT t VARCHAR(10)) LANGUAGE JAVA NO SQL"
            + " EXTERNAL NAME \"com.taldevex.croutine.routineInput::twiceAndAppend\"");
        CallableStatement cs = c.prepareCall("{call p(?, ?, ?)}");
        cs.setInt(1, 21);
        cs.registerOutParameter(2, Types.INTEGER);
        assertEquals(86028, assertThrows(SQLException.class, () -> cs.getInt(2)).getErrorCode());
        cs.setString(3, "x");
        cs.registerOutParameter(3, Types.VARCHAR);
        cs.execute();
        assertEquals(42, cs.getInt(2));
        assertEquals("x21", cs.getString(3));
        assertEquals(86040, assertThrows(SQLException.class, () -> cs.getInt(1)).getErrorCode());
        assertEquals(86040, assertThrows(SQLException.class,
            () -> cs.registerOutParameter(4, Types.INTEGER)).getErrorCode());
    }

    // The rows as the values of the columns named (all columns when none are) joined by |.
    static List<String> rows(ResultSet rs, String... columns) throws SQLException
    {
        List<String> values = new ArrayList<>();
        int n = rs.getMetaData().getColumnCount();
        while (rs.next())
        {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < (columns.length == 0 ? n : columns.length); i++)
            {
                b.append(i > 0 ? "|" : "").append(columns.length == 0 ? rs.getString(i + 1)
                    : rs.getString(columns[i]));
            }
            values.add(b.toString());
        }
        rs.close();
        return values;
    }

    @Test
    void databaseMetaData() throws Exception
    {
        Statement s = c.createStatement();
        s.executeUpdate("CREATE TABLE meta_t (k1 INTEGER, k2 VARCHAR(5), v DECIMAL(6,2), note VARCHAR(5),"
            + " PRIMARY KEY (k1, k2), UNIQUE (v))");
        s.executeUpdate("CREATE INDEX meta_a ON meta_t (note, k1)");
        s.executeUpdate("CREATE PROCEDURE PBPUBLIC.meta_p(IN a INTEGER, OUT b VARCHAR(10))"
            + " LANGUAGE JAVA NO SQL EXTERNAL NAME \"com.taldevex.croutine.routineInput::twiceAndAppend\"");
        DatabaseMetaData md = c.getMetaData();
        assertEquals(List.of("PBPUBLIC|META_T|TABLE"),
            rows(md.getTables(null, "PB%", "META\\_T", new String[] {"TABLE"}),
                "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE"));
        assertEquals(List.of(), rows(md.getTables(null, null, "META_T", new String[] {"VIEW"}),
            "TABLE_NAME"));
        assertEquals(List.of("K1|4|INTEGER|1|NO", "K2|12|VARCHAR|2|NO", "V|3|DECIMAL|3|YES",
            "NOTE|12|VARCHAR|4|YES"),
            rows(md.getColumns(null, "PBPUBLIC", "META_T", "%"), "COLUMN_NAME", "DATA_TYPE",
                "TYPE_NAME", "ORDINAL_POSITION", "IS_NULLABLE"));
        assertEquals(List.of("K1|1", "K2|2"),
            rows(md.getPrimaryKeys(null, "PBPUBLIC", "META_T"), "COLUMN_NAME", "KEY_SEQ"));
        // in the JDBC order: NON_UNIQUE, INDEX_NAME, ORDINAL_POSITION
        assertEquals(List.of("K1|false|1", "K2|false|2", "V|false|1", "NOTE|true|1", "K1|true|2"),
            rows(md.getIndexInfo(null, "PBPUBLIC", "META_T", false, false), "COLUMN_NAME",
                "NON_UNIQUE", "ORDINAL_POSITION"));
        assertEquals(List.of("PBPUBLIC|META_P|1"), rows(md.getProcedures(null, null, "META%"),
            "PROCEDURE_SCHEM", "PROCEDURE_NAME", "PROCEDURE_TYPE"));
        assertEquals(List.of("A|1|4", "B|4|12"), rows(md.getProcedureColumns(null, null, "META_P",
            null), "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE"));
        assertTrue(rows(md.getSchemas(), "TABLE_SCHEM").contains("PBPUBLIC"));
        // no privilege is granted on the table
        assertEquals(List.of(), rows(md.getTablePrivileges(null, null, "META_T")));
        assertTrue(md.supportsResultSetConcurrency(ResultSet.TYPE_SCROLL_INSENSITIVE,
            ResultSet.CONCUR_UPDATABLE));
        assertFalse(md.supportsResultSetType(ResultSet.TYPE_SCROLL_SENSITIVE));
    }

    @Test
    void foreignKeys() throws Exception
    {
        Statement s = c.createStatement();
        s.executeUpdate("CREATE TABLE fk_p (a INTEGER, b VARCHAR(5),"
            + " CONSTRAINT fk_pk PRIMARY KEY (a, b))");
        s.executeUpdate("CREATE TABLE fk_c (k INTEGER, x INTEGER, y VARCHAR(5), CONSTRAINT fk_r"
            + " FOREIGN KEY (x, y) REFERENCES fk_p ON DELETE CASCADE)");
        DatabaseMetaData md = c.getMetaData();
        String[] columns = {"PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_SCHEM",
            "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "UPDATE_RULE", "DELETE_RULE", "FK_NAME",
            "PK_NAME", "DEFERRABILITY"};
        List<String> expected = List.of("PBPUBLIC|FK_P|A|PBPUBLIC|FK_C|X|1|3|0|FK_R|FK_PK|7",
            "PBPUBLIC|FK_P|B|PBPUBLIC|FK_C|Y|2|3|0|FK_R|FK_PK|7");
        assertEquals(expected, rows(md.getImportedKeys(null, "PBPUBLIC", "FK_C"), columns));
        assertEquals(expected, rows(md.getExportedKeys(null, null, "FK_P"), columns));
        assertEquals(expected, rows(md.getCrossReference(null, "PBPUBLIC", "FK_P", null, null,
            "FK_C"), columns));
        assertEquals(List.of(), rows(md.getImportedKeys(null, null, "FK_P"), columns));
        assertEquals(List.of(), rows(md.getCrossReference(null, null, "FK_C", null, null, "FK_P"),
            columns));
    }
}
