package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;

// A query expression: a query top, a single query block or a VALUES list.
public interface qexpInterface
{
    int getElementCount();

    collxnIEnumerator expressions();
}
