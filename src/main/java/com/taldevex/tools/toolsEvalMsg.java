package com.taldevex.tools;

import com.taldevex.dbexcp.dbexcpException;

// Shows the evaluation licence message while the database runs.
public class toolsEvalMsg
{
    // code of the message of the message table to show
    private final int message;
    /**
     * Set by exit; once it is true, go shows nothing more.
     */
    private boolean closed = false;

    public toolsEvalMsg()
    {
        this(1027);
    }

    protected toolsEvalMsg(int message)
    {
        this.message = message;
    }

    // Shows the message on the console, unless it was closed before.
    public synchronized void go()
    {
        // go and exit share the lock, so no go that starts after exit has returned prints.
        if (!closed)
        {
            System.err.println(new dbexcpException(message).getSQLMessage());
        }
    }

    public synchronized void exit()
    {
        closed = true;
    }
}
