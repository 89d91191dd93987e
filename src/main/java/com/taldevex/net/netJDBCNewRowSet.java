package com.taldevex.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;

// Client-side result set of the network JDBC driver for the rows of a new sync update or snapshot command.
public class netJDBCNewRowSet extends netJDBCResultSet
{
    /**
     * Behaves as a network result set over the server object with this id.
     */
    public netJDBCNewRowSet(netJDBCConnection cnx, netJDBCStatement statement, DataOutputStream dos,
        DataInputStream dis, int id)
    {
        super(cnx, statement, dos, dis, id);
    }
}
