package com.taldevex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

// Input stream over a file.
public class utilFileInputStream extends FileInputStream
{
    /**
     * The file is opened for reading; FileNotFoundException, an IOException, if it cannot be.
     */
    public utilFileInputStream(File file) throws IOException
    {
        super(file);
    }
}
