package com.taldevex.transxn;

import com.taldevex.dbexcp.dbexcpException;

// A global XA transaction id (format id, global id, branch qualifier), and its conversion to and
// from bytes.
public class transxnXid
{
    private int formatId;
    private byte[] globalTransactionId;
    private byte[] branchQualifier;

    public int getFormatId()
    {
        return formatId;
    }

    public byte[] getGlobalTransactionId()
    {
        return globalTransactionId;
    }

    public byte[] getBranchQualifier()
    {
        return branchQualifier;
    }

    public static byte[] xidArrayToBytes(Object[] xids) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static transxnXid[] bytesToXidArray(byte[] bytes) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
