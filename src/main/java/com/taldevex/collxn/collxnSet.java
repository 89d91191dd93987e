package com.taldevex.collxn;

import java.util.HashSet;

// Set of objects (wraps java.util.HashSet).
public class collxnSet
{
    /**
     * No method here is synchronized, unlike the hashtable wrappers.
     */
    private final HashSet set = new HashSet();

    public int size()
    {
        return set.size();
    }
}
