package com.taldevex.api;

import com.taldevex.command.commandInterface;

// An entry of the SQL cache: a compiled command in use by statements.
public class apiCachedEntry
{
    public commandInterface getCmdInterface()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void close()
    {
        throw new UnsupportedOperationException("gap");
    }
}
