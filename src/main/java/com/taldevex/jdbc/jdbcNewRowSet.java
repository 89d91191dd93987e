package com.taldevex.jdbc;

import com.taldevex.api.apiResultHeader;
import com.taldevex.dbexcp.dbexcpException;

// Result set of a new-style synchronisation command.
public class jdbcNewRowSet extends jdbcResultSet
{
    /**
     * number selects the description from the statement's array and is passed on unchanged to the
     * result set.
     */
    public jdbcNewRowSet(apiResultHeader header, jdbcStatement statement, int number)
        throws dbexcpException
    {
        // without a header given, the command's own description of the result is taken
        super(header != null ? header : statement.getApiStatement().fetchMetaDataArray()[number],
            statement, number);
    }
}
