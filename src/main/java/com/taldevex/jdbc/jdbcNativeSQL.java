package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

import java.sql.SQLException;

// Rewrites the JDBC escape clauses of an SQL text into the engine's native SQL.
public class jdbcNativeSQL
{
    public static String substituteBlock(String sql)
        throws SQLException
    {
        try
        {
            // Null, or text without '{', comes back unchanged.
            return jdbcParser.parseEscapeSyntax(sql);
        }
        catch (dbexcpException e)
        {
            // Engine errors reach JDBC callers as the SQLException they carry.
            throw e.getSQLException();
        }
    }
}
