package com.taldevex.tools;

// A backup or restore implementation, loaded by class name and run on the database files.
public interface toolsBackup
{
    /**
     * Copies the given database files; parameters is the implementation's own argument string and
     * may be null.
     */
    void copyDatabaseFiles(String[] files, String parameters) throws Exception;
}
