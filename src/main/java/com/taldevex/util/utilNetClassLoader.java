package com.taldevex.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

// Class loader fetching classes from a server given as protocol://host:port.
public class utilNetClassLoader extends ClassLoader
{
    private String serverUrl;

    public utilNetClassLoader(String serverUrl)
    {
        this.serverUrl = serverUrl;
    }

    // Reads the class file of the name (a/b/C, or a.b.C) from the server.
    protected Class findClass(String name) throws ClassNotFoundException
    {
        String path = name.replace('.', '/');
        // A trailing ".class" (now "/class") is dropped; "a.b.C.class" gives "a/b/C".
        if (path.endsWith("/class"))
        {
            path = path.substring(0, path.length() - 6);
        }
        try (InputStream in = new URL(serverUrl + "/" + path + ".class").openStream())
        {
            byte[] bytes = in.readAllBytes();
            // With a null name, the class takes the name recorded in its class file.
            return defineClass(null, bytes, 0, bytes.length);
        }
        catch (IOException e)
        {
            // Any I/O failure, such as a missing file or an unreachable server, becomes
            // ClassNotFoundException with the I/O error as its cause.
            throw new ClassNotFoundException(name, e);
        }
    }
}
