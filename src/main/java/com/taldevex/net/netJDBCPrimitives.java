package com.taldevex.net;

import com.taldevex.dbga.dbgaSessionIniProps;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;

// Base of the client-side network JDBC objects: sends method requests for a server-side object
// and reads the server's responses.
public class netJDBCPrimitives
{
    // session settings of the connection
    protected dbgaSessionIniProps m_SessionIniProps;

    // number of rows fetched per request
    protected int m_fetchBlockSize;

    // id of the server-side object this object stands for
    private int objectId;

    protected void setObjectId(int objectId)
    {
        this.objectId = objectId;
    }

    protected void sendMethodRequestByID(netJDBCConnection cnx, DataOutputStream dos,
        short methodId, Serializable[] args)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    protected void sendMethodRequestByIDNoFlush(netJDBCConnection cnx, DataOutputStream dos,
        short methodId, Serializable[] args)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    protected void sendMethodRequest(netJDBCConnection cnx, DataOutputStream dos,
        String method, Serializable[] args)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    protected void sendBindByIDNoFlush(netJDBCConnection cnx, DataOutputStream dos,
        short methodId, Object[] args)
        throws IOException, SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    protected Object callMethod(netJDBCConnection cnx, Object target, String method,
        Serializable[] args)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    protected void flushOutput(DataOutputStream dos) throws IOException
    {
        throw new UnsupportedOperationException("gap");
    }

    protected Object handlePrimitiveResponse(DataInputStream dis) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    protected int handleJDBCObjectResponse(DataInputStream dis) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    protected boolean isServerShutdown()
    {
        throw new UnsupportedOperationException("gap");
    }
}
