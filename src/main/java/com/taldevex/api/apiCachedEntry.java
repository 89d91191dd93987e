package com.taldevex.api;

import com.taldevex.command.commandInterface;

// An entry of the SQL cache: a compiled command in use by statements.
public class apiCachedEntry
{
    private apiCache cache;

    private commandInterface command;

    // true while a statement holds the command
    private boolean inUse;

    apiCachedEntry(apiCache cache, commandInterface command)
    {
        this.cache = cache;
        this.command = command;
        // A new entry starts in use, since put hands it straight to the statement that compiled
        // it.
        this.inUse = true;
    }

    public commandInterface getCmdInterface()
    {
        return command;
    }

    /**
     * The statement is done with the command: it may be taken again from the cache.
     */
    public void close()
    {
        // The call goes through the cache, so the flag changes under the same lock as get and put.
        cache.entryClosed(this);
    }

    boolean isInUse()
    {
        return inUse;
    }

    // marks the entry in use; false when it already is
    boolean take()
    {
        if (inUse)
        {
            return false;
        }
        inUse = true;
        return true;
    }

    void free()
    {
        inUse = false;
    }
}
