package com.taldevex.net;

import com.taldevex.collxn.collxnIntToObjHashtable;

// Serves one client connection of the network server on its own thread.
public class netConnectionHandler
{
    public Thread getConnectionThread()
    {
        throw new UnsupportedOperationException("gap");
    }

    // the JDBC objects of the client, in tables keyed by object id
    public collxnIntToObjHashtable getConnectionTable()
    {
        throw new UnsupportedOperationException("gap");
    }
}
