package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;

// VALUES list used as a query expression.
public class qexpValues implements qexpInterface
{
    public int getElementCount()
    {
        throw new UnsupportedOperationException("gap");
    }

    public collxnIEnumerator expressions()
    {
        throw new UnsupportedOperationException("gap");
    }
}
