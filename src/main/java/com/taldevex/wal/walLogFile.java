package com.taldevex.wal;

import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.check.checkCheck;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.fileNameFilter;
import com.taldevex.file.filePrivilegedAccess;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A log file that collects record data in an in-memory buffer and writes it only through
 * flushData; the public write methods write nothing.
 */
public class walLogFile extends RandomAccessFile
{
    // File object
    private File file;

	// 64-bit logical size if the file 
	private long virtualOffset;

	// the buffer where the output data for the recrod is constructed
	// for all log records
	private bufferOutputStream dataBuffer;

	// The size of the internal buffer for holding @bufferOutputStream
	// record data
	private static int bufferSize = 64 * 1024;  // 64 K
	

	// Position of where next flush will occur.
	private long filePosition;

    private boolean closed = false; 
    
	public walLogFile(File file, String filemode) throws IOException
	{
	    super(file, filemode);

	    // Opening an existing file resumes appending at its end, so the logical offset and the
	    // next flush position both start at the current length.
	    filePosition = virtualOffset = length();
		seek(virtualOffset); 
        this.file = file;
		try {
			dataBuffer = new bufferOutputStream( new bufferRange( new byte[bufferSize] ) );
		}
		catch( dbexcpException dbe ) {
			
			throw new IOException( dbe.getMessage() );
		}
	}

	public static File getFileReference( int fileNumber, String walFileNamePrefix, database db ) throws dbexcpException
	{
		String
			walDir= getWalDirectory( db );

		try
		{
			if (!filePrivilegedAccess.exists (new File(walDir)))
				filePrivilegedAccess.mkdirs (new File(walDir));
		}
		catch( IOException ioe )
		{
			throw new dbexcpException(25419, ioe.getMessage());
		}

		/*
         *
		 * Create name as prefix$number.wal
         *
	     */

		StringBuffer
			buffer;

		// Produces prefix$number.wal, lower-cased; for example prefix "DB" and number 3 give
		// "db$3.wal".
		buffer= new StringBuffer().append( walFileNamePrefix ).append( '$' );

		String
			strNumber= Integer.toString( fileNumber );

        buffer.append( strNumber );
		buffer.append( ".wal" );

		return new File( walDir, buffer.toString().toLowerCase() );
	}

	/**
	 * @param walFileNamePrefix The prefix of the file names that we're interested in.
	 * @return An integer array with the first element being the minimum file number
	 *         found with this prefix and last element is the maximum file number
	 *         found with this prefix.
	 */
	public static int[] getMinMaxFileNumbers (String walFileNamePrefix, database db) throws dbexcpException
	{
		String[] listOfFiles  = null;
		// Slot 0 holds the lowest file number found, slot 1 the highest.
		int[] fileNumbers = new int[2];
		
		String
			walDir= getWalDirectory( db );

		String
			prefix= new StringBuffer().append( walFileNamePrefix ).append( "$" ).toString(),
			suffix= ".wal";

		File
			file= new File( walDir );

		try
		{
			//first, make sure that the WAL directory exists
			if (!(filePrivilegedAccess.exists (file)))
			{
				file.mkdirs();
				// Returns null, not an array, when the directory was just created or holds no
				// matching files; callers must handle null.
				return null;
			}

			// Read the WAL directory for names of all the files that have the
			// given prefix followed by a number and the suffix.
			fileNumbers[0] = Integer.MAX_VALUE;
			// The maximum starts at 1, so if every file number is below 1 the reported maximum is
			// still 1.
			fileNumbers[1] = 1;
			int databaseNameLength = prefix.length();

			listOfFiles = filePrivilegedAccess.list(file, new fileNameFilter(prefix, suffix));

			if (listOfFiles == null || listOfFiles.length <= 0)
				return null;

			int sufLength = suffix.length();

			for (int i = 0; i < listOfFiles.length; i++)
			{
				String  fileName    = listOfFiles[i].substring (databaseNameLength);
				
				// Strips the prefix and ".wal" suffix; a name whose middle part is not an integer
				// throws NumberFormatException, which is not caught here.
				int     fileNumber  = Integer.valueOf (fileName.substring(0, fileName.length() - sufLength)).intValue();

				if (fileNumbers[0] > fileNumber)
					fileNumbers[0] = fileNumber;
				if( fileNumbers[1] < fileNumber )
					fileNumbers[1] = fileNumber;	
			}
		} 
		catch (IOException e) 
		{
			throw new dbexcpException (25419, e.getMessage());
		}		

		return fileNumbers;
	}

	public static void upgradeLogFileNumbering( String walFileNamePrefix, database db ) throws dbexcpException
    {
		try
		{
			String
				walDir= getWalDirectory( db );

			File
				file= new File( walDir );

		    /*
			 *
			 * See if there is a directory for WAL files. We replace the .wl
			 * extensions with new .wal extensions.
             *
		     */

			if ( !filePrivilegedAccess.exists( file ) )
			{
				filePrivilegedAccess.mkdirs( file );
				return;
			}

			StringBuffer
				template= new StringBuffer().
					                    append( walFileNamePrefix ).
				                        append( ".wl" );

			String
				prefix= template.toString();

			String[]
				listOfFiles= filePrivilegedAccess.list( file, new fileNameFilter( prefix ) );

			/*
			 *
			 * There were no old log files!
			 *
		     */

			if ( listOfFiles==null || listOfFiles.length<=0 ) return;

			// Renames each prefix.wlN file to prefix$N.wal, keeping the number text as found.
			for( int i=0; i<listOfFiles.length; i++ )
			{
                final String
                    oldName= listOfFiles[ i ],
                    fileNumber= oldName.substring( prefix.length() ),
                    newName= new StringBuffer().append( walFileNamePrefix ).
                                                append( "$" ).
                                                append( fileNumber ).
                                                append( ".wal" ).toString();

                filePrivilegedAccess.renameTo( new File( file, oldName ), new File( file, newName ) );
			}
		}
		catch( IOException ioe )
		{
			throw new dbexcpException( 25419, ioe.getMessage() );
		}
	}

	private static String getWalDirectory( database db ) throws dbexcpException
    {
        return db.getWalDir();
    }

	public File getFile()
	{
		return file;
	}

	public void positionTo( walLSN logSequenceNumber ) throws dbexcpException
	{
		try
		{
			// Only the byte offset is used; the file number must already match this file.
			seek(logSequenceNumber.getBytesOffset());
		}
		catch( Exception e )
		{
			throw new dbexcpException( 60000, e.toString() );
		}
	}

	public int getVirtualOffset()
	{
		// Truncates the 64-bit logical size to int, so values past Integer.MAX_VALUE wrap.
		return (int)virtualOffset;
	}

	public void advanceVirtualOffset( int length )
	{
		virtualOffset += (long)length;
	}

    /** Ensures that the contents of the log file are forced to disk.
     */
	public void sync() throws dbexcpException
    {
        try
        {
            // If the log file hasn't been closed already,
            // then force the data to disk.
            if (!closed)
                getFD().sync();
        }
   		catch( Exception e )
		{
			throw new dbexcpException(60000, e.toString());
		}
    }

    public void close()
    throws IOException
    {
        closed = true;
		super.close();
		// The buffer is dropped, so buffer methods on this object must not be used after close.
		dataBuffer = null;

    }

	/**
	 * Writes the buffered bytes at filePosition, not at the file pointer, then rewinds the buffer;
	 * on failure the buffered bytes are discarded too.
	 */
	public void flushData() throws dbexcpException
	{
		try {
			// Position where we last wrote.
			super.seek(filePosition);

			// Write the buffered data.
			super.write( dataBuffer.getBufferRange().getDataBlock(), 0, dataBuffer.getPosition() );

			// Remember where the next flush will occur.
			filePosition += dataBuffer.getPosition();

			dataBuffer.rewind();
		}
		catch( IOException e ) {
			dataBuffer.rewind();	
			throw new dbexcpException( 60000, e.toString() );
		}
	}

	/**
	 * Writes a caller-supplied range directly at filePosition, leaving the internal buffer
	 * untouched; any data still buffered must be flushed first to keep file order.
	 */
	public void flushData (bufferRange range) throws dbexcpException
	{
		try
		{
			// Position where we last wrote.
			super.seek(filePosition);

			// Write the given range.
			super.write( range.getDataBlock(), 0, range.getLength() );

			// Remember where the next flush will occur.
			filePosition += (long)range.getLength();
		}
		catch( IOException e )
		{
			throw new dbexcpException( 60000, e.toString() );
		}
	}

   /**
	* make sure that the internal buffer can hold size bytes.
	*/
	public boolean ensureBufferSpace( int size ) throws dbexcpException, IOException
	{
		if ( dataBuffer.getPosition() + size > bufferSize )
		{
			flushData();

			if ( dataBuffer.getPosition() + size > bufferSize )
			{
				return false; // record is bigger than internal buffer
			}
			else
				return true;
		}
		return true; // need not flush, there is space
	}

	public bufferOutputStream getDataBufferOutputStream()
	{
		return dataBuffer;
	}

    /**
     * These write overrides write no data; actual output goes through super.write in flushData.
     */
    public void write( int b )
    throws IOException
    {
        checkWriteAllowed();
    }
    
    public void write( byte[] b )
    throws IOException
    {
        checkWriteAllowed();
    }
    
    public void write( byte[] b, int off, int len )
    throws IOException
    {
        checkWriteAllowed();
    }
    
    void setVirtualOffset( long offset ) throws IOException
    {
        virtualOffset = offset;
        // Moves the next flush position to the same offset, so later flushes write from there.
        filePosition = virtualOffset;
    }
    
    private void checkWriteAllowed()
    throws IOException
    {
        checkCheck.check();
    }
}
