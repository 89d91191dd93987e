package com.taldevex.transxn;

import java.sql.SQLException;

// XA resource operations of a connection, addressed by format id, global id and branch qualifier.
public interface transxnXaResource
{
    String getRMName() throws SQLException;

    void setXAConnection() throws SQLException;

    /**
     * A branch is named by the three parts of a transxnXid passed apart. Format id and both byte
     * arrays together address one branch.
     */
    int start(int formatId, byte[] globalId, byte[] branchQualifier, int flags) throws SQLException;

    void end(int formatId, byte[] globalId, byte[] branchQualifier, int flags) throws SQLException;

    int prepare(int formatId, byte[] globalId, byte[] branchQualifier) throws SQLException;

    void commit(int formatId, byte[] globalId, byte[] branchQualifier, boolean onePhase)
        throws SQLException;

    void rollback(int formatId, byte[] globalId, byte[] branchQualifier) throws SQLException;

    byte[] recover(int flag) throws SQLException;

    Object[] recoverOptimize(int flag) throws SQLException;
}
