package com.taldevex.check;

import java.io.IOException;

/**
 * Check run before a log file write. A log file is written only through its record buffer
 * (walLogFile.flushData), so a direct write would be lost: it is refused.
 */
public class checkCheck
{
    public static void check() throws IOException
    {
        // This always throws, so every direct write of a log file ends here with an IOException.
        throw new IOException("a log file is written only through its record buffer");
    }
}
