package com.taldevex.backup;

import com.taldevex.api.apiResultHeader;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.jdbc.jdbcConnection;
import com.taldevex.jdbc.jdbcStatement;
import com.taldevex.testHarness;
import com.taldevex.tools.toolsBackupTable;
import com.taldevex.tools.toolsBackup;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

// Backup and restore as a user runs them through the embedded driver, behind the licence check.
class backupJobsTest
{
    static final String URL = "jdbc:pointbase:embedded:";
    static String home;

    @BeforeAll
    static void behindLicence() throws Exception
    {
        home = Files.createTempDirectory("dbhome").toString();
        System.setProperty("database.home", home);
        testHarness.behindLicenceCheck();
        Class.forName("com.taldevex.jdbc.jdbcUniversalDriver");
    }

    static Connection connect(String db, String options) throws SQLException
    {
        return DriverManager.getConnection(URL + db + options, "PBSYSADMIN", "PBSYSADMIN");
    }

    static List<String> column(ResultSet rs) throws SQLException
    {
        return testHarness.rows(rs, ",");
    }

    // Restore as the README tells: the database is shut down, its files are replaced by the copy.
    static void restore(String db, File from) throws Exception
    {
        String prefix = db.toLowerCase();
        for (File f : new File(home).listFiles())
        {
            String name = f.getName().toLowerCase();
            if (name.startsWith(prefix + ".") || name.startsWith(prefix + "$"))
            {
                Files.delete(f.toPath());
            }
        }
        for (File f : from.listFiles())
        {
            Files.copy(f.toPath(), new File(home, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static Statement tableOfOne(Connection c) throws SQLException
    {
        Statement s = c.createStatement();
        s.executeUpdate("CREATE TABLE t (id INTEGER PRIMARY KEY, name VARCHAR(10))");
        s.executeUpdate("INSERT INTO t VALUES (1, 'one')");
        return s;
    }

    static List<String> restoredNames(String db, File copy) throws Exception
    {
        restore(db, copy);
        try (Connection c = connect(db, ""))
        {
            return column(c.createStatement().executeQuery("SELECT name FROM t ORDER BY id"));
        }
    }

    @Test
    void databaseBackupOpensAsCopy() throws Exception
    {
        File copy = new File(home, "copy1");
        try (Connection c = connect("SAVED", ";create=true"))
        {
            Statement s = tableOfOne(c);
            s.executeUpdate("INSERT INTO t VALUES (2, 'two')");
            s.execute("BACKUP DATABASE TO '" + copy.getPath() + "'");
            s.executeUpdate("INSERT INTO t VALUES (3, 'three')");
            s.execute("SHUTDOWN");
        }
        assertEquals(List.of("one", "two"), restoredNames("SAVED", copy));
    }

    // A backup taken while another connection commits rows holds each of them or none: the
    // copy's ids run from 0 without a hole.
    @Test
    void backupWhileWriting() throws Exception
    {
        File copy = new File(home, "copy3");
        try (Connection c = connect("BUSY", ";create=true"); Connection w = connect("BUSY", ""))
        {
            c.createStatement().executeUpdate("CREATE TABLE t (id INTEGER PRIMARY KEY, name VARCHAR(10))");
            Thread writer = new Thread(() ->
            {
                try
                {
                    PreparedStatement ins = w.prepareStatement("INSERT INTO t VALUES (?, 'w')");
                    for (int i = 0; i < 800; i++)
                    {
                        ins.setInt(1, i);
                        ins.executeUpdate();
                    }
                }
                catch (SQLException e)
                {
                    throw new RuntimeException(e);
                }
            });
            writer.start();
            Thread.sleep(200);
            c.createStatement().execute("BACKUP DATABASE TO '" + copy.getPath() + "'");
            writer.join();
            w.close();
            c.createStatement().execute("SHUTDOWN");
        }
        restore("BUSY", copy);
        try (Connection c = connect("BUSY", ""))
        {
            ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*), MAX(id) FROM t");
            rs.next();
            assertEquals(rs.getInt(1), rs.getInt(2) + 1);
        }
    }

    // Roll-forward: rows committed after the database backup come back from the backed-up logs.
    @Test
    void logBackupRollsForward() throws Exception
    {
        File copy = new File(home, "copy2");
        try (Connection c = connect("ROLLED", ";create=true"))
        {
            Statement s = tableOfOne(c);
            assertEquals(25032, code(c, "BACKUP LOGS"));
            s.execute("BACKUP DATABASE TO '" + copy.getPath() + "' WITH ROLLFORWARD");
            s.executeUpdate("INSERT INTO t VALUES (2, 'two')");
            s.executeUpdate("UPDATE t SET name = 'uno' WHERE id = 1");
            s.execute("BACKUP LOGS");
            s.executeUpdate("INSERT INTO t VALUES (3, 'three')");
            s.execute("SHUTDOWN");
        }
        assertEquals(List.of("uno", "two"), restoredNames("ROLLED", copy));
    }

    // An index built in one go writes its pages without log records; a log backup that could not
    // copy them leaves them to the next one, so the rolled-forward copy has the index.
    @Test
    void failedLogBackupKeepsIndexPages() throws Exception
    {
        File copy = new File(home, "copy4");
        File plain = Files.createFile(new File(home, "plain").toPath()).toFile();
        try (Connection c = connect("INDEXED", ";create=true"))
        {
            Statement s = tableOfOne(c);
            s.executeUpdate("INSERT INTO t VALUES (2, 'two')");
            s.execute("BACKUP DATABASE TO '" + copy.getPath() + "' WITH ROLLFORWARD");
            s.executeUpdate("CREATE UNIQUE INDEX byname ON t (name)");
            assertEquals(25032, code(c, "BACKUP LOGS TO '" + new File(plain, "logs").getPath() + "'"));
            s.execute("BACKUP LOGS");
            s.execute("SHUTDOWN");
        }
        restore("INDEXED", copy);
        try (Connection c = connect("INDEXED", ""))
        {
            assertEquals(List.of("2"), column(c.createStatement().executeQuery("SELECT id FROM t WHERE name = 'two'")));
            assertEquals(25222, code(c, "INSERT INTO t VALUES (3, 'two')"));
        }
    }

    // Table backups to a stream and to a file, restored under a new name and another schema;
    // the indexes of the restored table find its rows.
    @Test
    void tableBackupsAndRestores() throws Exception
    {
        // the user who creates the database gets his schema
        try (Connection c = DriverManager.getConnection(URL + "TABLES;create=true", "SCOTT", "TIGER"))
        {
            Statement s = c.createStatement();
            s.executeUpdate("CREATE TABLE scott.items (id INTEGER PRIMARY KEY, note VARCHAR(1000))");
            PreparedStatement ins = c.prepareStatement("INSERT INTO scott.items VALUES (?, ?)");
            for (int i = 1; i <= 440; i++)
            {
                ins.setInt(1, i);
                ins.setString(2, i + "x".repeat(900));
                ins.executeUpdate();
            }
            jdbcConnection jc = (jdbcConnection) c;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            backupListener listener = new backupListener();
            int pages = jc.backupTables(new toolsBackupTable("SCOTT", "ITEMS", out), listener);
            assertTrue(pages > 100, "pages " + pages);
            assertTrue(listener.getHaveWork());

            assertEquals(pages, jc.restoreTables(new toolsBackupTable(null, "COPY",
                new ByteArrayInputStream(out.toByteArray())), null));
            assertEquals(List.of("440"), column(s.executeQuery("SELECT COUNT(*) FROM scott.copy")));
            assertEquals(List.of("7"), column(s.executeQuery("SELECT SUBSTRING(note FROM 1 FOR 1) FROM scott.copy WHERE id = 7")));
            // the primary key index holds the restored rows
            assertEquals(25222, code(c, "INSERT INTO scott.copy VALUES (7, 'again')"));

            // ITEMS's rows changed after the backup; a restore over it from a cut stream fails and
            // leaves it as it was, a whole one gives exactly the backed-up rows, in its indexes
            s.executeUpdate("DELETE FROM scott.items WHERE id > 400");
            s.executeUpdate("UPDATE scott.items SET note = 'changed' WHERE id < 5");
            s.executeUpdate("INSERT INTO scott.items VALUES (1000, 'new')");
            String items = "SELECT COUNT(*) || ' ' || MAX(id) || ' ' || MIN(id) || ' ' || "
                + "COUNT(CASE WHEN note = 'changed' THEN 1 END) FROM scott.items";
            assertEquals(75000, assertThrows(dbexcpException.class, () -> jc.restoreTables(new toolsBackupTable(
                "SCOTT", "ITEMS", new ByteArrayInputStream(out.toByteArray(), 0, out.size() / 2)), null)).getErrorCode());
            assertEquals(List.of("401 1000 1 4"), column(s.executeQuery(items)));
            // a restore to a new table from the cut stream fails too, and in auto-commit mode its
            // transaction ends with it: another connection creates that table at once
            assertEquals(75000, assertThrows(dbexcpException.class, () -> jc.restoreTables(new toolsBackupTable(
                null, "FRESH", new ByteArrayInputStream(out.toByteArray(), 0, out.size() / 2)), null)).getErrorCode());
            try (Connection other = DriverManager.getConnection(URL + "TABLES", "SCOTT", "TIGER"))
            {
                Statement o = other.createStatement();
                o.setQueryTimeout(1);
                o.executeUpdate("CREATE TABLE scott.fresh (id INTEGER)");
            }
            assertEquals(pages, jc.restoreTables(new toolsBackupTable("SCOTT", "ITEMS",
                new ByteArrayInputStream(out.toByteArray())), null));
            assertEquals(List.of("440 440 1 0"), column(s.executeQuery(items)));
            assertEquals(List.of("3"), column(s.executeQuery("SELECT SUBSTRING(note FROM 1 FOR 1) FROM scott.items WHERE id = 3")));
            assertEquals(25222, code(c, "INSERT INTO scott.items VALUES (420, 'again')"));

            // a cancelled backup or restore stops and answers -1
            toolsBackupTable cancelled = new toolsBackupTable("SCOTT", "ITEMS", new ByteArrayOutputStream());
            cancelled.setCancel(true);
            assertEquals(-1, jc.backupTables(cancelled, null));
            cancelled = new toolsBackupTable(null, "NEVER", new ByteArrayInputStream(out.toByteArray()));
            cancelled.setCancel(true);
            assertEquals(-1, jc.restoreTables(cancelled, null));

            // a table dropped after its backup and restored under its name gets its plain index
            s.executeUpdate("CREATE TABLE scott.t (id INTEGER PRIMARY KEY, name VARCHAR(10))");
            s.executeUpdate("CREATE INDEX scott.t_name ON scott.t (name)");
            s.executeUpdate("INSERT INTO scott.t VALUES (1, 'one')");
            ByteArrayOutputStream saved = new ByteArrayOutputStream();
            jc.backupTables(new toolsBackupTable("SCOTT", "T", saved), listener);
            s.executeUpdate("DROP TABLE scott.t");
            jc.restoreTables(new toolsBackupTable("SCOTT", "T", new ByteArrayInputStream(saved.toByteArray())), null);
            assertEquals(15012, code(c, "CREATE INDEX scott.t_name ON scott.t (name)"));
            assertEquals(List.of("one"), column(s.executeQuery("SELECT name FROM scott.t WHERE name = 'one'")));
        }
        try (Connection c = connect("TABLES", ""))
        {
            Statement s = c.createStatement();
            File dir = new File(home, "tables");
            s.execute("BACKUP USING 'com.taldevex.backup.backupTables' TO 'schema=scott tables=items "
                + "filename=items path=" + dir.getPath() + "'");
            s.execute("BACKUP USING 'com.taldevex.restore.restoreTables' TO 'schema=pbpublic "
                + "filename=items path=" + dir.getPath() + "'");
            assertEquals(List.of("440"), column(s.executeQuery("SELECT COUNT(*) FROM pbpublic.items")));
            assertEquals(List.of("439"), column(s.executeQuery("SELECT COUNT(*) FROM pbpublic.items WHERE id > 1")));

            // restored from the backup file under its names, a dropped table gets its plain index
            s.execute("BACKUP USING 'com.taldevex.backup.backupTables' TO 'schema=scott tables=t "
                + "filename=t path=" + dir.getPath() + "'");
            s.executeUpdate("DROP TABLE scott.t");
            s.execute("BACKUP USING 'com.taldevex.restore.restoreTables' TO 'filename=t path=" + dir.getPath() + "'");
            assertEquals(15012, code(c, "CREATE INDEX scott.t_name ON scott.t (name)"));
        }
    }

    // Inserts rolled back with autocommit off leave the index as it was, also where they split
    // its root page in place: their undo goes through the tree.
    @Test
    void rolledBackInsertsLeaveIndex() throws Exception
    {
        try (Connection c = connect("UNDONE", ";create=true"))
        {
            Statement s = c.createStatement();
            s.executeUpdate("CREATE TABLE a (id INTEGER, n VARCHAR(300) PRIMARY KEY)");
            s.executeUpdate("CREATE TABLE b (id INTEGER, n VARCHAR(300) PRIMARY KEY)");
            for (int i = 1; i <= 300; i++)
            {
                s.executeUpdate("INSERT INTO a VALUES (" + i + ", 'a" + i + "')");
            }
            s.executeUpdate("INSERT INTO b VALUES (0, 'b')");
            c.setAutoCommit(false);
            assertEquals(300, s.executeUpdate("INSERT INTO b SELECT id, n FROM a"));
            c.rollback();
            assertEquals(List.of("b"), column(s.executeQuery("SELECT n FROM b")));
            assertEquals(25222, code(c, "INSERT INTO b VALUES (1, 'b')"));
            assertEquals(300, s.executeUpdate("INSERT INTO b SELECT id, n FROM a"));
        }
    }

    // Replication: a snapshot of tables, then the rows changed after it, fetched in blocks.
    @Test
    void replicationSnapshotAndChanges() throws Exception
    {
        try (Connection c = connect("REPLICA", ";create=true"))
        {
            Statement s = c.createStatement();
            s.executeUpdate("CREATE TABLE T1 (ID INTEGER PRIMARY KEY, NAME VARCHAR(20), AMT INTEGER)");
            s.executeUpdate("CREATE TABLE T2 (K VARCHAR(10) PRIMARY KEY, V INTEGER)");
            s.executeUpdate("INSERT INTO T1 VALUES (1, 'a', 10), (2, 'b', 20), (3, 'c', 30)");
            s.executeUpdate("INSERT INTO T2 VALUES ('x', 1), ('y', 2)");
            List<String> snapshot = fetch(s, "UNISYNC SNAPSHOT T1, T2");
            assertEquals(List.of("1: ACTION=1 ID=1 NAME=a AMT=10", "1: ACTION=1 ID=2 NAME=b AMT=20",
                "1: ACTION=1 ID=3 NAME=c AMT=30", "2: ACTION=1 K=x V=1", "2: ACTION=1 K=y V=2"),
                snapshot.subList(0, 5));
            String position = snapshot.get(5).replaceAll(".*POSITION=(\\S+) .*", "$1");
            assertEquals("0: ACTION=7 POSITION=" + position + " TRANSACTION=0", snapshot.get(5));

            s.executeUpdate("INSERT INTO T1 VALUES (4, 'd', 40)");
            s.executeUpdate("UPDATE T1 SET AMT = 25 WHERE ID = 2");
            c.setAutoCommit(false);
            s.executeUpdate("DELETE FROM T2 WHERE K = 'x'");
            s.executeUpdate("INSERT INTO T2 VALUES ('z', 3)");
            s.executeUpdate("UPDATE T1 SET NAME = NULL, AMT = 99 WHERE ID = 3");
            s.executeUpdate("UPDATE T2 SET V = 5 WHERE K = 'y'");
            c.commit();
            c.setAutoCommit(true);
            s.executeUpdate("UPDATE T1 SET NAME = 'n' WHERE ID = 3");
            // each transaction comes between its begin (38) and its commit (7); an insert gives
            // its row (1), a delete the row it removed (2), an update the row after it (3)
            List<String> changes = fetch(s, "UNISYNC UPDATE T1, T2 FROM '" + position + "'");
            assertEquals(List.of("1: ACTION=1 ID=4 NAME=d AMT=40", "1: ACTION=3 ID=2 NAME=b AMT=25",
                "2: ACTION=2 K=x V=1", "2: ACTION=1 K=z V=3", "1: ACTION=3 ID=3 NAME=null AMT=99",
                "2: ACTION=3 K=y V=5", "1: ACTION=3 ID=3 NAME=n AMT=99"),
                changes.stream().filter(r -> !r.startsWith("0:")).toList());
            assertEquals(15, changes.size());
            assertTrue(changes.get(0).startsWith("0: ACTION=38 "));
            String last = changes.get(14).replaceAll(".*POSITION=(\\S+) .*", "$1");
            assertTrue(changes.get(14).startsWith("0: ACTION=7 "));

            s.executeUpdate("DELETE FROM T1 WHERE ID = 1");
            assertEquals(List.of("1: ACTION=2 ID=1 NAME=a AMT=10"), fetch(s, "UNISYNC UPDATE T1 FROM '"
                + last + "'").stream().filter(r -> r.startsWith("1:")).toList());
            assertEquals(70002, code(c, "UNISYNC SNAPSHOT nosuch"));
        }
    }

    // A transaction of more rows than the in-memory list (4 x the default cache.size of 2048) is
    // re-read forward from its start; rows undone there by a failed statement are not reported.
    @Test
    void replicationLongTransactionSkipsUndoneRows() throws Exception
    {
        try (Connection c = connect("REPLONG", ";create=true"))
        {
            Statement s = c.createStatement();
            s.executeUpdate("CREATE TABLE T3 (ID INTEGER PRIMARY KEY)");
            String position = fetch(s, "UNISYNC SNAPSHOT T3").get(0).replaceAll(".*POSITION=(\\S+) .*", "$1");
            c.setAutoCommit(false);
            PreparedStatement p = c.prepareStatement("INSERT INTO T3 VALUES (?)");
            List<String> expected = new ArrayList<>();
            for (int i = 1; i <= 8400; i++)
            {
                if (i == 6)
                {
                    // the failed statement's rows -6 and -7 are undone; the transaction goes on
                    assertEquals(25222, code(c, "INSERT INTO T3 VALUES (-6), (-7), (5)"));
                }
                p.setInt(1, i);
                p.executeUpdate();
                expected.add("1: ACTION=1 ID=" + i);
            }
            c.commit();
            c.setAutoCommit(true);
            assertEquals(expected, fetch(s, "UNISYNC UPDATE T3 FROM '" + position + "'").stream()
                .filter(r -> r.startsWith("1:")).toList());
        }
    }

    // Runs a synchronization command and gives each row as "header: values".
    static List<String> fetch(Statement s, String sql) throws Exception
    {
        s.execute(sql);
        jdbcStatement js = (jdbcStatement) s;
        apiResultHeader[] headers = js.fetchMetaDataArray();
        collxnVector rows = new collxnVector();
        collxnVector mds = new collxnVector();
        while (js.fetchBlock(rows, mds))
        {
        }
        List<String> result = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++)
        {
            int h = (Integer) mds.elementAt(i);
            StringBuilder line = new StringBuilder(h + ":");
            collxnVector values = (collxnVector) rows.elementAt(i);
            for (int v = 0; v < values.size(); v++)
            {
                line.append(' ').append(headers[h].getMetaData(v + 1).getColumnName()).append('=').append(values.elementAt(v));
            }
            result.add(line.toString());
        }
        return result;
    }

    // A user's backup class gets the parameter; one without a default constructor is refused, and
    // so is any backup to a user who is not a DBA.
    @Test
    void userBackupClassAndRefusals() throws Exception
    {
        try (Connection c = connect("USERS", ";create=true"))
        {
            c.createStatement().execute("BACKUP USING '" + recorder.class.getName() + "' TO 'p=1'");
            assertEquals("p=1", recorder.parameters);
            assertEquals(25032, code(c, "BACKUP USING '" + noDefault.class.getName() + "'"));
            assertEquals(25032, code(c, "BACKUP DATABASE USING '" + noDefault.class.getName() + "'"));
            assertEquals(25030, code(c, "BACKUP USING 'no.such.Backup'"));
            assertEquals(25029, code(c, "BACKUP USING 'java.lang.Object'"));
        }
        try (Connection c = DriverManager.getConnection(URL + "USERS", "PBPUBLIC", "PBPUBLIC"))
        {
            assertEquals(25031, code(c, "BACKUP DATABASE"));
            assertEquals(25031, code(c, "BACKUP LOGS"));
        }
    }

    static int code(Connection c, String sql)
    {
        try
        {
            c.createStatement().execute(sql);
            return 0;
        }
        catch (SQLException e)
        {
            return e.getErrorCode();
        }
    }

    public static class recorder implements toolsBackup
    {
        static String parameters;

        public void copyDatabaseFiles(String[] files, String parameters)
        {
            recorder.parameters = parameters;
        }
    }

    public static class noDefault implements toolsBackup
    {
        public noDefault(int unused)
        {
        }

        public void copyDatabaseFiles(String[] files, String parameters)
        {
        }
    }
}
