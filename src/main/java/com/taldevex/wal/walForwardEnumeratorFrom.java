package com.taldevex.wal;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Walks the log forward from a given LSN, stopping when the log manager has no next record.
 */
public class walForwardEnumeratorFrom implements collxnIEnumerator
{
    walLogRecord 
		currentRecord;

    walManager 
		logManager;

	boolean
		inclusive=false;

	walForwardEnumeratorFrom( walManager logManager,
	                          walLSN lsn,
	                          boolean inclusive ) throws dbexcpException
    {
		this.logManager= logManager;
		// A null record here leaves the enumerator empty from the start.
		currentRecord= this.logManager.getLogRec( lsn );
		this.inclusive= inclusive;

		// Without inclusive the start record itself is not returned.
		if ( !inclusive && currentRecord!=null )
			currentRecord = logManager.getNextLogRec( currentRecord );
	}

   /** 
	* Tests if this enumeration contains more elements. 
	* @return true if and only if this enumeration object contains at least one more element to provide; false otherwise. 
    */ 
	public boolean hasMoreElements() throws dbexcpException 
    {
		return (currentRecord!=null);
	}

   /**
	* Returns the next element of this enumeration if this enumeration object has at least one more element to provide.
	* @return the next element of this enumeration. 
    */
	public Object nextElement() throws dbexcpException
    {
		walLogRecord 
			logRec = currentRecord;

		// Every call advances after taking the current record.
		// Once currentRecord is null, nextElement keeps returning null.
		if ( currentRecord!=null )
			currentRecord = logManager.getNextLogRec( currentRecord );

		return logRec;
	}

    public void releaseResources() throws dbexcpException
    {
    }
}
