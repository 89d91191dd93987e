package com.taldevex.util;

// Class loader fetching classes from a server given as protocol://host:port.
public class utilNetClassLoader extends ClassLoader
{
    public utilNetClassLoader(String serverUrl)
    {
        throw new UnsupportedOperationException("gap");
    }
}
