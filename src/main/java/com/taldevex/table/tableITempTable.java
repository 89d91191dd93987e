package com.taldevex.table;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.transxn.transxnBase;

// A temporary table owned by a session.
public interface tableITempTable
{

    int getTableId();

    int getCommitBehavior();

    boolean isDropped();

    boolean lockTable(transxnBase transaction, byte lockType) throws dbexcpException;

    void dropTable(transxnBase transaction) throws dbexcpException;

    /**
     * Unlike dropTable, close takes no transaction and throws no checked exception.
     */
    void close();
}
