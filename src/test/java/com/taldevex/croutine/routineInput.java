package com.taldevex.croutine;

import com.taldevex.jdbc.jdbcInOutIntWrapper;
import com.taldevex.jdbc.jdbcInOutStringWrapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

// The Java routines the tests create procedures and functions on. The engine builds an instance
// with the caller's connection to run an instance method.
public class routineInput
{
    private final Connection connection;

    public routineInput(Connection connection)
    {
        this.connection = connection;
    }

    public static int twice(int x)
    {
        return 2 * x;
    }

    // An OUT parameter comes as a holder whose value the routine sets.
    public static void square(int x, jdbcInOutIntWrapper result)
    {
        // Plain int arithmetic: x above 46340 wraps.
        result.setValue(x * x);
    }

    // OUT and INOUT: b = a * 2, c = c + a.
    public static void twiceAndAppend(int a, jdbcInOutIntWrapper b, jdbcInOutStringWrapper c)
    {
        b.setValue(a * 2);
        // The held string gets a's digits appended: "n" with a = 3 gives "n3", and a null value
        // gives "null3".
        c.setValue(c.getValue() + a);
    }

    public void log(int x) throws SQLException
    {
        // Writes through the connection given at construction. Table LOG must exist.
        PreparedStatement ps = connection.prepareStatement("INSERT INTO LOG VALUES (?)");
        ps.setInt(1, x);
        ps.executeUpdate();
    }

    // x milliseconds after 2020-01-02 10:00:00.
    public static Timestamp later(int x)
    {
        // x is in milliseconds: later(1500) is 1.5 seconds after the base time.
        return new Timestamp(Timestamp.valueOf("2020-01-02 10:00:00").getTime() + x);
    }

    public static int fail(int x)
    {
        // Always throws, so a call lets tests see a routine's exception.
        throw new IllegalStateException("no " + x);
    }
}
