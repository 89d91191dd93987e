package com.taldevex.check;

import java.io.IOException;

// Check run before a log file write.
public class checkCheck
{
    public static void check() throws IOException
    {
        throw new UnsupportedOperationException("gap");
    }
}
