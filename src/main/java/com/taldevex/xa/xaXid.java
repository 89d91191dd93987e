package com.taldevex.xa;

import com.taldevex.transxn.transxnXid;

import javax.transaction.xa.Xid;

// Xid handed to a transaction manager: a copy of the format id and both ids of an engine xid.
public class xaXid implements Xid
{
    private int formatId;
    private byte[] globalTransactionId;
    private byte[] branchQualifier;

    public xaXid(transxnXid xid)
    {
        formatId = xid.getFormatId();
        // The arrays are stored and later returned exactly as the getters give them; no copy is
        // made here.
        globalTransactionId = xid.getGlobalTransactionId();
        branchQualifier = xid.getBranchQualifier();
    }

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
}
