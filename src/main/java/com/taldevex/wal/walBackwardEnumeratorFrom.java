package com.taldevex.wal;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Walks the log backward from a given LSN, the start record included, along the previous-LSN
 * chain of the start record's transaction. Records are read from the log files, so records
 * still queued must be written first.
 */
public class walBackwardEnumeratorFrom implements collxnIEnumerator
{
    // open log files keyed by file number
    private collxnIntToObjHashtable logFiles;

    // LSN of the record the next call returns, null at the end
    private walLSN nextLSN;

    walBackwardEnumeratorFrom(collxnIntToObjHashtable logFiles, walLSN lsn) throws dbexcpException
    {
        this.logFiles = logFiles;
        // A start LSN that already ends a chain yields no records.
        this.nextLSN = isChainEnd(lsn) ? null : lsn;
    }

    public boolean hasMoreElements() throws dbexcpException
    {
        return nextLSN != null;
    }

    public Object nextElement() throws dbexcpException
    {
        // Past the end this returns null rather than throwing.
        if (nextLSN == null)
        {
            return null;
        }

        // A file number missing from the map makes walLogRecord throw error 60000.
        walLogRecord logRec =
            new walLogRecord((walLogFile)logFiles.get(nextLSN.getFileNumber()), nextLSN);

        walLSN prevLSN = logRec.getPreviousLSN();
        // The walk stops after the first record of the transaction, whose previous LSN is 0:0.
        nextLSN = isChainEnd(prevLSN) ? null : prevLSN;

        return logRec;
    }

    public void releaseResources() throws dbexcpException
    {
        // This only ends the walk; the log files in the map are left as they are.
        nextLSN = null;
    }

    // a zero or invalid previous LSN marks the first record of a transaction
    private static boolean isChainEnd(walLSN lsn)
    {
        // Besides 0:0, any file number of 0 or less ends the chain.
        return lsn == null || lsn.isZero() || lsn.getFileNumber() <= 0;
    }
}
