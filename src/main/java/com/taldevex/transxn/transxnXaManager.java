package com.taldevex.transxn;

import com.taldevex.collxn.collxnVector;

// Keeps the XA transactions of a database.
public class transxnXaManager
{
    public collxnVector getTxnList()
    {
        throw new UnsupportedOperationException("gap");
    }
}
