/*
 * Adds JDBC 3.0 parameter metadata to a callable statement, with every constructor passing its
 * arguments straight to the superclass. getParameterMetaData builds a jdbcParameterMetaData from
 * the statement's parameter markers on its first successful call and caches it in a field, so
 * later calls return the same object. Any dbexcpException is rethrown as its SQLException.
 */
package com.taldevex.jdbc;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class jdbcCallableStatement30 extends jdbcCallableStatement {

    private jdbcParameterMetaData parameterMetaData = null;

    public jdbcCallableStatement30(jdbcConnection con, int id, String sql) throws java.sql.SQLException {
        super(con, id, sql);
    }

	public jdbcCallableStatement30(jdbcConnection con, int id, String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		super(con, id, sql, resultSetType, resultSetConcurrency);
	}

	public jdbcCallableStatement30(jdbcConnection con, int id, String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		super(con, id, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

    public ParameterMetaData getParameterMetaData() throws SQLException {
        try {
			// Validation runs before the cache check, so it applies on every call, cached or not.
			validate();

            // The field is only assigned below and never cleared, so markers read on the first
            // call stay in effect.
            if ( parameterMetaData != null ) {
                return parameterMetaData;
            }

			collxnVector paramTypes = m_apiStatement.getParameterMarkers();
			parameterMetaData = new jdbcParameterMetaData(paramTypes);

            return parameterMetaData;
        }
        catch(dbexcpException se) {
            throw se.getSQLException();
        }
    }

}
