package com.taldevex.api;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.file.fileTempFile;
import com.taldevex.net.netLengthedInputStream;
import com.taldevex.session.sessionManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
*
* The apiBindParameterInputStream is the class that manages the input stream for a parameter
*/
public class apiBindParameterInputStream extends apiBindParameter implements dbexcpConstants
{
	//constructor that creates a parameter object
	//constructor is passed the parameter position in the statement, the data type for the parameter, its data object
	//its data length and the default data type for charstream
	public apiBindParameterInputStream(int position, int dataType, InputStream inputStream, int inputSize, int defaultTextFieldLOBType) throws dbexcpException
	{
		super(position, dataType, null);
		if (inputStream != null) {
			try
			{
				// 4: store the data in a temp file
				if (defaultTextFieldLOBType == 4)
				{
					// The fields are fresh here, since the superclass was just built with null
					// data. So this branch finds no earlier file to delete.
					if (getFileFlag())
					{
						File file = (File)getData();					
						// Delete the associated file if it is already set.
						if (file != null)
							filePrivilegedAccess.delete(file);
					}	
					// The data is copied before the stream is closed. Streams of other types stay
					// open and are the caller's to close.
					File newFile = writeStreamToTempFile(inputStream, inputSize);
					if (inputStream instanceof netLengthedInputStream)
					{
						// Close InputStreams originating from the net driver.
						inputStream.close();
					}
					// From here on, data is a File and not the stream. Readers must check
					// getFileFlag before casting.
					setData(newFile);
					setFileFlag(true);
				}
				else
				{
					// The stream is kept as is and read later, so it must stay open until the
					// statement uses it.
					setData(inputStream);
				}				
			}
			catch (IOException e) {
				throw new dbexcpException (82001, e.toString());	
			}

			// The declared size is recorded, not the byte count actually written to the file.
			setLength(inputSize);
		}
	}

	/*
	 * Get the input stream
	 */
	public Object getInputStreamData()
	{
		return(getData());
	}

	/**
	 * Type code 2 marks this as the InputStream form of a parameter.
	 */
	public int getBindParameterType()
	{
		return(2);
	}

	/**
	 * Deletes the temp file when one was made, ignoring delete failures, and always drops the data
	 * reference. Calling it a second time finds null and does nothing.
	 */
	public void releaseResources()
	{
		// Resources that may have to be released are File handles
				
		if (getFileFlag())
		{
			File file = (File)getData();

			// Delete the associated file if it is already set.
			if (file != null)
			{
				try
				{
					filePrivilegedAccess.delete(file);		
				}
				catch(IOException e)
				{
					//ignore exception
				}
			}
		}
				
		setData(null);
	}

	private File writeStreamToTempFile(InputStream inputStream, int inputSize) 
		throws IOException, dbexcpException
	{
		// The temp file is created under database.home of the current database.
		File inputFile = fileTempFile.constructTempFile("api", loadSessionProps());
		OutputStream bufferedOutputStream = new BufferedOutputStream(fileTempFile.createFileOutputStream(inputFile));

		//Reading the inputStream into a outputStream means read each byte from the inputStream and write to the outputStream
		final int BUFFER_SIZE = 1024;
		byte buffer[] = new byte[BUFFER_SIZE];
		int readBytes = buffer.length;
		int realSize = 0;
		// The stream.uselength property determines, how to write the inputStream to the temp file
		boolean useLength = getBoolSessionProp("stream.uselength");
		while (  (useLength == false) ||
			(realSize < inputSize)      )
		{
			if (useLength)
			{
				// Skip the bytes over the stream length
				readBytes = Math.min(readBytes, inputSize - realSize);
			}	
			int bytesRead = inputStream.read(buffer,0,readBytes);
			if (bytesRead == -1)
			{
				// stream is completed
				break;
			}
			else
			{
				bufferedOutputStream.write(buffer, 0, bytesRead);
				realSize = realSize + bytesRead;
			}
		}
		// The file is closed before the size check, so the file can be deleted on a mismatch. On
		// an IOException during the copy, the stream is not closed and the file is not deleted.
		bufferedOutputStream.close();

		boolean checkSize = getBoolSessionProp("stream.checksize");
		if (checkSize)
		{
			// Check the inputSize
			if (realSize > inputSize)
			{
				filePrivilegedAccess.delete(inputFile);
				throw new dbexcpException(25231,
					new Object[] {new Integer(realSize), " > ", new Integer(inputSize) });
			}
			else if (realSize < inputSize)
			{
				filePrivilegedAccess.delete(inputFile);
				throw new dbexcpException(25231,
				new Object[] {new Integer(realSize), " < ", new Integer(inputSize) });
			}
		}
		return(inputFile);
	}

	private String loadSessionProps()
	{
		// This hides the superclass's private loadSessionProps. It returns a directory path and
		// loads no flags.
		String tempDir = sessionManager.getCurrentDatabase().getDbProps().getStrValue("database.home");
		return(tempDir);
	}
}
