package com.taldevex.file;

import java.io.File;
import java.io.FilenameFilter;

// Accepts file names that start with a prefix and, if one is given, end with a suffix.
public class fileNameFilter implements FilenameFilter
{
    private String prefix;
    private String suffix;

    public fileNameFilter(String prefix)
    {
        this(prefix, null);
    }

    public fileNameFilter(String prefix, String suffix)
    {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public boolean accept(File dir, String name)
    {
        // prefix must not be null, since String.startsWith throws on null.
        if (!name.startsWith(prefix))
        {
            return false;
        }
        // A null suffix accepts any ending, and so does an empty one.
        return suffix == null || name.endsWith(suffix);
    }
}
