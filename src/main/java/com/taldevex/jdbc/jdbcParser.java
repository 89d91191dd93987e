package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

// Parses the JDBC escape syntax ({fn ...}, {d ...}, {call ...}) of a statement's SQL text.
public class jdbcParser
{
    public static String parseEscapeSyntax(String sql)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
