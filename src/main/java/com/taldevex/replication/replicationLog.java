package com.taldevex.replication;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.wal.walLogRecord;

// A replication log record: marks whether replication begins or ends including the changes;
// its record type is 1 for the begin and 2 for the end of the included changes.
public class replicationLog extends walLogRecord
{
    public replicationLog(walLogRecord rec) throws dbexcpException
    {
        super();
        // The type tests below read the record type of the record taken over here.
        duplicate(rec);
    }

    public boolean isReplicationBeginInclude() throws dbexcpException
    {
        // Only type 1; type 2 and any other type give false.
        return getRecType() == 1;
    }

    public boolean isReplicationEndInclude() throws dbexcpException
    {
        return getRecType() == 2;
    }
}
