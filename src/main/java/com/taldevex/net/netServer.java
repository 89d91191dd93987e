package com.taldevex.net;

import java.util.Vector;

// Network server: accepts client connections and serves each through a netConnectionHandler.
public class netServer
{
    // netConnectionHandler of each client connection
    Vector connectionHandlers = new Vector();

    public void setObservationLevel(int level)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void stopServer()
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getVersionString()
    {
        throw new UnsupportedOperationException("gap");
    }
}
