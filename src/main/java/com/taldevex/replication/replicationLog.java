package com.taldevex.replication;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.wal.walLogRecord;

// A replication log record: marks whether replication begins or ends including the changes.
public class replicationLog extends walLogRecord
{
    public replicationLog(walLogRecord rec) throws dbexcpException
    {
        super();
        duplicate(rec);
    }

    public boolean isReplicationBeginInclude() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isReplicationEndInclude() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
