package com.taldevex;

import com.taldevex.database.database;
import net.bytebuddy.ByteBuddy;
import net.bytebuddy.agent.ByteBuddyAgent;
import net.bytebuddy.dynamic.loading.ClassReloadingStrategy;
import net.bytebuddy.implementation.StubMethod;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static net.bytebuddy.matcher.ElementMatchers.named;

// Test-only harness: in the test JVM alone, makes the private database.checkLicense return at
// once, so that tests begin behind the licence check; every other line runs as shipped.
public final class testHarness
{
    private static boolean behind = false;

    private testHarness()
    {
    }

    public static synchronized void behindLicenceCheck()
    {
        if (behind)
        {
            return;
        }
        ByteBuddyAgent.install();
        new ByteBuddy()
            .redefine(database.class)
            .method(named("checkLicense"))
            .intercept(StubMethod.INSTANCE)
            .make()
            .load(database.class.getClassLoader(), ClassReloadingStrategy.fromInstalledAgent());
        behind = true;
    }

    // Runs a program's main and gives back what it printed.
    public static String printedBy(Runnable main)
    {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try
        {
            main.run();
        }
        finally
        {
            System.setOut(old);
        }
        return out.toString();
    }

    // Runs the main of the class in a child JVM with this database.home, waits until it prints
    // READY, then kills it: a process that dies before it closes its databases.
    public static void runAndKill(Class<?> main) throws Exception
    {
        Process child = new ProcessBuilder(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djdk.attach.allowAttachSelf=true",
            "-Ddatabase.home=" + System.getProperty("database.home"),
            "-cp", System.getProperty("java.class.path"), main.getName())
            .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(child.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.equals("READY"))
        {
            System.out.println("child: " + line);
        }
        child.destroyForcibly();
        child.waitFor(30, TimeUnit.SECONDS);
        if (line == null)
        {
            throw new IllegalStateException("the child ended before it was READY");
        }
    }

    // The rows of a result, the values of each joined by the separator; the result is closed.
    public static List<String> rows(ResultSet rs, String separator) throws SQLException
    {
        List<String> rows = new ArrayList<>();
        try (rs)
        {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next())
            {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= n; i++)
                {
                    row.append(i > 1 ? separator : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
