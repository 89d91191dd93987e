/*
 * Log sequence number: a position in the write-ahead log, given as a file number and a byte offset
 * within that file. It is ordered, compared, hashed and serialized from those two ints alone.
 */
package com.taldevex.wal;

import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.dbexcp.dbexcpException;

public class walLSN
{
 	int
		fileNumber,
		bytesOffset;

	public static final walLSN
		m_ZeroLSN= new walLSN( 0, 0 ),
		m_InvalidLSN= new walLSN( -1, -1 );

	public walLSN( int fileNumber,
	               int bytesOffset )
	{
	    this.fileNumber= fileNumber;
	    this.bytesOffset= bytesOffset;
	}

	public walLSN() 
	{
	    this( -1, -1 );
	}

	/**
	 * Orders by file number first and uses the offset only within the same file, so 2:0 compares
	 * greater than 1:900.
	 */
	public int compareTo( walLSN that )
	{
		if ( this.fileNumber==that.fileNumber )
		{
			if ( this.bytesOffset== that.bytesOffset ) 
				return 0;

			if ( this.bytesOffset < that.bytesOffset ) 
				return -1;
			else
				return 1;
		}

		/*
		 *
		 * Both LSN's are not in the same file.
         * Return the one with the lowest file number.
		 *
	     */

		if ( this.fileNumber< that.fileNumber ) 
			return -1;

        /** Since we are past the conditions above, it must be the case
		 *  that this.fileNumber>that.fileNumber.
         */

		return 1;
	}

    public static int getLength()
    {
        // Eight bytes, matching the two ints that writeToDisk puts, file number first.
        return 8;
    }

	public int getFileNumber()
	{
		return fileNumber;
	}

	public int getBytesOffset()
	{
		return bytesOffset;
	}

    public void setFileNumber( int fileNumber )
    {
        this.fileNumber= fileNumber;
    }

    public void setBytesOffset( int bytesOffset )
    {
        this.bytesOffset= bytesOffset;
    }

	public void writeToDisk( bufferOutputStream stream ) throws dbexcpException
	{
	    stream.putInt( fileNumber );
	    stream.putInt( bytesOffset );
	}

    public boolean isZero()
    {
        // True only for 0:0, the same value as m_ZeroLSN.
        return fileNumber==0 && bytesOffset==0;
    }

    public boolean equals( Object obj )
    {
		if ( obj==null || !(obj instanceof walLSN) ) return false;

 	    walLSN other= (walLSN)obj;
        return fileNumber==other.fileNumber && bytesOffset==other.bytesOffset;
    }

    public int hashCode()
    {
        // Equal LSNs give equal hashes, but any LSN with a zero part hashes to 0, so 0:500 and 7:0
        // collide.
        return fileNumber*bytesOffset;
    }

    public String toString()
    {
        return new StringBuffer().append( fileNumber ).append( ":" ).append( bytesOffset ).toString();
    }
}
