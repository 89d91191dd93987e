package com.taldevex.tools;

import com.taldevex.cdbase.cdbaseCommand;
import com.taldevex.syscat.syscatDatabases;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.testHarness;
import com.taldevex.util.utilUpgrade;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.concurrent.TimeUnit;
import javax.tools.ToolProvider;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

// Upgrades, the trace log and the tool programs, behind the licence check.
class toolsJobsTest
{
    static final String URL = "jdbc:pointbase:embedded:";
    static String home;

    @BeforeAll
    static void behindLicence() throws Exception
    {
        home = Files.createTempDirectory("dbhome").toString();
        System.setProperty("database.home", home);
        System.setProperty("debug.log", "true");
        testHarness.behindLicenceCheck();
        Class.forName("com.taldevex.jdbc.jdbcUniversalDriver");
    }

    // A child JVM for the example crash target: behind the licence check, then the target's main.
    public static void main(String[] args) throws Exception
    {
        testHarness.behindLicenceCheck();
        Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
    }

    static Connection connect(String db, String options) throws SQLException
    {
        return DriverManager.getConnection(URL + db + options, "PBPUBLIC", "PBPUBLIC");
    }

    // A database of this build needs no upgrade; one whose stored version is set back runs the
    // steps on its next open and stores this build's version again.
    @Test
    void upgradeStepsRaiseAnOlderVersion() throws Exception
    {
        try (Connection c = connect("UPG", ";create=true"))
        {
            cdbaseCommand.rememberDatabaseVersion("UPG");
            assertFalse(cdbaseCommand.upgradeTo5_4_Needed());
            utilUpgrade upgrade = new utilUpgrade("UPG");
            upgrade.start();
            syscatDatabases row = syscatStatic.getDatabase("UPG");
            row.putCreationMinorVersion(0);
            row.updateRow();
            upgrade.end();
            cdbaseCommand.rememberDatabaseVersion("UPG");
            assertTrue(cdbaseCommand.upgradeTo5_1_Needed());
            c.createStatement().execute("SHUTDOWN");
        }
        try (Connection c = connect("UPG", ""))
        {
            cdbaseCommand.rememberDatabaseVersion("UPG");
            assertFalse(cdbaseCommand.upgradeTo5_1_Needed());
            assertFalse(cdbaseCommand.upgradeTo5_4_Needed());
        }
    }

    // With debug.log on, the database writes its debug log under database.home.
    @Test
    void debugLogWritten() throws Exception
    {
        try (Connection c = connect("TRACE", ";create=true"))
        {
            c.createStatement().execute("SHUTDOWN");
        }
        File[] logs = new File(home).listFiles((d, n) -> n.endsWith(".log") || n.contains("debug"));
        assertTrue(logs.length > 0, String.join(",", new File(home).list()));
    }

    // toolsPreUpgrade's main connects to a database and closes it again.
    @Test
    void preUpgradeMainConnects() throws Exception
    {
        try (Connection c = connect("PRE", ";create=true"))
        {
            c.createStatement().execute("SHUTDOWN");
        }
        String printed = testHarness.printedBy(() -> toolsPreUpgrade.main(new String[] { "embedded:PRE" }));
        assertTrue(printed.contains("Pre-Upgrade is finished successfully"), printed);
    }

    // The example crash target run once in each mode, as toolsCrashTest runs it: 1 and 2 commit
    // 200 rows each (not until killed), 3 finds them all (exit 0); with a committed row gone, 3
    // exits with 5.
    @Test
    void crashExampleModes() throws Exception
    {
        File classes = Files.createTempDirectory("example").toFile();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-d", classes.getPath(), "example/crashExample.java"));
        assertEquals(0, runCrashExample(classes, "1"));
        assertEquals(0, runCrashExample(classes, "2"));
        assertEquals(0, runCrashExample(classes, "3"));
        try (Connection c = connect("CRASHEXAMPLE", ""))
        {
            c.createStatement().executeUpdate("DELETE FROM crashrows WHERE id = 250");
            c.createStatement().execute("SHUTDOWN");
        }
        assertEquals(5, runCrashExample(classes, "3"));
        // a target class that cannot be loaded fails the crash test
        Process crashTest = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Ddatabase.home=" + home, "-cp", System.getProperty("java.class.path"),
            toolsCrashTest.class.getName(), "nosuch.Target").inheritIO().start();
        assertTrue(crashTest.waitFor(60, TimeUnit.SECONDS));
        assertEquals(1, crashTest.exitValue());
    }

    static int runCrashExample(File classes, String mode) throws Exception
    {
        Process child = new ProcessBuilder(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djdk.attach.allowAttachSelf=true", "-Ddatabase.home=" + home,
            "-DReg.CrashTest=" + mode, "-DReg.OutputFileName=" + new File(home, "crashExample.log"),
            "-DcrashExample.rows=200",
            "-cp", System.getProperty("java.class.path") + File.pathSeparator + classes,
            toolsJobsTest.class.getName(), "crashExample").inheritIO().start();
        assertTrue(child.waitFor(60, TimeUnit.SECONDS));
        return child.exitValue();
    }
}
