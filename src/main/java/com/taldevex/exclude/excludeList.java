package com.taldevex.exclude;

import java.util.HashSet;

// List of engine parts left out of this build; nothing is left out.
public class excludeList
{
    private static final excludeList instance = new excludeList();

    // Names of the excluded parts.
    private final HashSet excluded = new HashSet();

    public static excludeList getExcludeList()
    {
        return instance;
    }

    public boolean isClassExcluded(String name)
    {
        // Returns false for every name, since nothing ever adds to the set.
        return excluded.contains(name);
    }
}
