package com.taldevex.jdbc;

import java.sql.SQLException;

// Rewrites the JDBC escape clauses of an SQL text into the engine's native SQL.
public class jdbcNativeSQL
{
    public static String substituteBlock(String sql)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }
}
