package com.taldevex.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * Variant of the prepared statement that supports getParameterMetaData through a server request
 * instead of always throwing.
 */
public class netJDBCPreparedStatement30 extends netJDBCPreparedStatement {

    public netJDBCPreparedStatement30(netJDBCConnection cnx,
        DataOutputStream dos,
        DataInputStream dis,
        int id)
        throws SQLException {
        super(cnx, dos, dis, id);
    }

    /**
    * @param sql - the sql statement passed in
    */
    public netJDBCPreparedStatement30(netJDBCConnection cnx,
        DataOutputStream dos,
        DataInputStream dis,
        int id,
        String sql)
        throws SQLException {
        super(cnx, dos, dis, id, sql);
    }

    /**
        * An object that can be used to get information about the types and properties for each 
        * parameter marker in a PreparedStatement object.
        */

    public ParameterMetaData getParameterMetaData()
        throws SQLException {

        checkConnection();

        synchronized (m_cnx.getMonitor())
        {

            // The request is flushed immediately and carries no bind block, so any queued
            // parameters stay local.
            sendMethodRequestByID(m_cnx,
                m_dos,
                (short) 183,
                null);

            int id = handleJDBCObjectResponse(m_dis);

            // An id of -10 means the server has no parameter metadata, and the caller gets null
            // rather than an exception.
            if (id != -10) {
                return new netJDBCParameterMetaData(m_cnx, m_dos, m_dis, id);
            }
            else
                return null;

        }

    }

}
