package com.taldevex;

import com.taldevex.database.database;
import net.bytebuddy.ByteBuddy;
import net.bytebuddy.agent.ByteBuddyAgent;
import net.bytebuddy.dynamic.loading.ClassReloadingStrategy;
import net.bytebuddy.implementation.StubMethod;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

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
}
