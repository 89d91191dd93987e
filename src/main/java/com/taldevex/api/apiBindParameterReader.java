package com.taldevex.api;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.file.fileTempFile;
import com.taldevex.session.sessionManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
*
* The apiBindParameterReader is the class that manages the reader data of a parameter
*/
public class apiBindParameterReader extends apiBindParameter implements dbexcpConstants
{
	//constructor that creates a parameter object
	//constructor is passed the parameter position in the statement, the data type for the parameter, its data object
	//its data length and the default data type for charstream
	public apiBindParameterReader(int position, int dataType, Reader reader, int inputSize, int defaultTextFieldLOBType) throws dbexcpException
	{
		super(position, dataType, null);
		
		if (reader != null) {
			try
			{
				// 4: store the data in a temp file
				if (defaultTextFieldLOBType == 4)
				{
					// Data is still null right after the superclass constructor, so this delete
					// never runs.
					if (getFileFlag())
					{
						File file = (File)getData();
					
						// Delete the associated file if it is already set.
						if (file != null )
							filePrivilegedAccess.delete(file);
					}

					// The file holds the chars encoded as UTF-8, so its byte size can differ from
					// the char count.
					setData(writeReaderToTempFile(reader, inputSize));
					setFileFlag(true);
				}		
				else
				{
					setData(reader);
				}
				
			}
			catch (IOException e)
			{
				throw new dbexcpException (82001, e.toString());
			}
			// The length recorded is the declared size in chars, whichever storage branch was
			// taken.
			setLength(inputSize);	
		}
	}

	public Object getReaderData()
	{
		return(getData());
	}

	/**
	 * Type code 5 marks this as the Reader form of a parameter.
	 */
	public int getBindParameterType()
	{
		return(5);
	}

	/**
	 * The temp file is removed best-effort. Data is cleared even when there is no file, which
	 * drops the reference to the Reader.
	 */
	public void releaseResources()
	{		
		// Resources that may have to be released are File handles
		if (getFileFlag())
		{
			File file = (File)getData();

			// Delete the associated file if it is already set.
			if (file != null )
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

	private File writeReaderToTempFile(Reader reader, int inputSize) 
		throws IOException, dbexcpException
	{
		File inputFile = fileTempFile.constructTempFile("api", loadSessionProps());
		FileOutputStream  outputStream = fileTempFile.createFileOutputStream(inputFile);
		// UTF-8 is fixed here, so whoever reads the file back must decode it as UTF-8.
		Writer writer = new BufferedWriter(new OutputStreamWriter (outputStream, "UTF8"));
		
		//Reading the Reader into a writer means read each char from the Reader and write to the writer
		final int BUFFER_SIZE = 1024;
		char buffer[] = new char[BUFFER_SIZE];
		int readBytes = buffer.length;
		int realSize = 0;
		// The stream.uselength property determines, how to read the Reader into the temp file
		boolean useLength = getBoolSessionProp("stream.uselength");
		while(  (useLength == false) ||
			(realSize < inputSize)      )
		{
			if (useLength)
			{
				// Skip the bytes over the stream length
				readBytes = Math.min(readBytes, inputSize - realSize);
			}	
			int bytesRead = reader.read(buffer,0,readBytes);
			if (bytesRead == -1)
			{
				break;
			}
			writer.write(buffer,0,bytesRead);
			realSize = realSize + bytesRead;
		}
		// Closing the writer flushes the buffered chars into outputStream; closing outputStream
		// first would lose them.
		writer.close();
		outputStream.close();

		boolean checkSize = getBoolSessionProp("stream.checksize");
		// A mismatch deletes the temp file before throwing, so no file is left behind when the
		// size check fails.
		if (checkSize)
		{
			// Check the inputSize
			if (realSize > inputSize)
			{
				filePrivilegedAccess.delete(inputFile);
				throw new dbexcpException(25232,
					new Object[] {new Integer(realSize), " > ", new Integer(inputSize) });
			}
			else if (realSize < inputSize)
			{
				filePrivilegedAccess.delete(inputFile);
				throw new dbexcpException(25232,
					new Object[] {new Integer(realSize), " < ", new Integer(inputSize) });
			}
	
		}
		return(inputFile);
	}

	private String loadSessionProps()
	{
		String tempDir = sessionManager.getCurrentDatabase().getDbProps().getStrValue("database.home");
		return(tempDir);
	}
}
