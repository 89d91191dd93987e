package com.taldevex.backup;

import com.taldevex.dbexcp.dbexcpException;

// Copies the closed log files of the database to the backup location.
public class backupLogs
{
    public void backup(String location) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
