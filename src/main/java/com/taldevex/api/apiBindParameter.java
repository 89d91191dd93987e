package com.taldevex.api;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.sort.sortISortable;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
*
* The apiBindParameter is the abstract class of all the classes that hold the values for a parameter in a prepared statement
* This class is also sortable and can be ordered by the position of the parameter in the statement
*/
public abstract class apiBindParameter implements sortISortable, apiConstants
{
	/**
	 * Key for compareTo, so parameters sort into ascending statement order.
	 */
	private int position;			//position of the parameter in the statement
	private int dataType;			//the data type of the object
	private Object data;			//the data of the object
	private int length;			//length of the data
	private boolean fileFlag = false;	// true if a file should be used for storing the data
	/**
	 * Set once the two stream flags are cached; they are read from the current session only on the
	 * first lookup for this object.
	 */
	private boolean propsLoaded;
	private boolean checkSize;
	private boolean useLength;

	public apiBindParameter(int position, int dataType, Object data)
	{
		this.position = position;
		this.dataType = dataType;
		this.data = data;
	}

	public Object getData()
	{
		return data;
	}

	public int getDataType()
	{
		return dataType;
	}

	public boolean getFileFlag()
	{
		return(fileFlag);
	}

	public int getLength()
	{
		return length;
	}

	public int getPosition()
	{
		return position;
	}

	public void setData(Object data)
	{
		this.data = data;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public void setDataType(int dataType)
	{
		this.dataType = dataType;
	}

	//the compareTo method implementation for sortable interface
	//compares the order of this parameter object with the parameter object in iSortable
	//the order is determined by the position these parameters have in the original statement
	//return positive if position > iSortable.position
	public int compareTo(Object iSortable) throws dbexcpException
	{
		// Ascending by position. The subtraction does not overflow for ordinary positions, but it
		// would if the positions were far apart with opposite signs.
		return(getPosition() - ((apiBindParameter)iSortable).getPosition());
	}
	
	public abstract int getBindParameterType();

	// method that makes sure that bind parameters of type
	// blob inputstream, reader do get their data (eventually a temp file)
	// deleted
	public abstract void releaseResources();

	protected void setFileFlag(boolean fileFlag)
	{
		this.fileFlag = fileFlag;
	}

	/**
	 * Copies the whole stream into memory and stores either a byte array or a String decoded with
	 * the given encoding (the platform default when it is null). Length is set to the number of
	 * bytes read, not the number of characters in the String.
	 */
	protected void readInputStream(InputStream inputStream, int inputSize, boolean toString, String encoding) 
		throws dbexcpException
	{
		final int BUFFER_SIZE = 1024;

		byte buffer[] = new byte[BUFFER_SIZE];
		int readBytes = buffer.length;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(BUFFER_SIZE);
		int realSize = 0;
		// The stream.uselength property determines, how to set the inputStream into the parameter
		boolean useLength = getBoolSessionProp("stream.uselength");
		try
		{
			// With stream.uselength off, the loop reads to end of stream and ignores inputSize.
			// With it on, reading stops at inputSize bytes, so extra stream data is never
			// consumed.
			while(  (useLength == false) ||
				(realSize < inputSize)      )
			{
				if (useLength)
				{
					// Skip the bytes over the stream length
					readBytes = Math.min(readBytes, inputSize - realSize);
				}
				int bytesRead = inputStream.read(buffer, 0, readBytes);
				if (bytesRead == -1)
				{
					// stream is completed
					break;
				}
				outputStream.write(buffer, 0, bytesRead);
				realSize += bytesRead;
			}
			
			boolean checkSize = getBoolSessionProp("stream.checksize");
			// Only when stream.checksize is on does a mismatch between the bytes actually read and
			// the declared size fail. With uselength on, "greater than" cannot happen, so only a
			// short stream is reported.
			if (checkSize)
			{
				// Check the inputSize
				if (realSize > inputSize)
				{
					throw new dbexcpException(25231,
						new Object[] {new Integer(realSize), " > ", new Integer(inputSize) });
				}
				else if (realSize < inputSize)
				{
					throw new dbexcpException(25231,
					new Object[] {new Integer(realSize), " < ", new Integer(inputSize) });
				}
			}
		
			// Length is set before data, and neither is set if the size check throws.
			setLength(realSize);
			
			if (toString == true)
			{
				if (encoding != null)
				{
					setData(new String(outputStream.toByteArray(), 0, realSize, encoding));
				}
				else
				{
					setData(new String(outputStream.toByteArray(), 0, realSize));
				}
			}
			else
			{
				setData(outputStream.toByteArray());
			}	
		}
		catch(IOException e)
		{
			throw new dbexcpException(82001, e.toString());
		}
		finally
		{
			// close the temporary outputStream
			if (outputStream != null)
			{	
				try
				{
					outputStream.close();
				}
				catch (IOException e ) {}
			}
		}	
	}	

	/**
	 * The same rules as readInputStream, but counting chars. The result is always a String, and
	 * length is in chars.
	 */
	protected void readReader(Reader reader, int inputSize) 
		throws dbexcpException
	{
		final int BUFFER_SIZE = 1024;
		char buffer[] = new char[BUFFER_SIZE];
		int readBytes = buffer.length;
		CharArrayWriter writer = new CharArrayWriter(BUFFER_SIZE);
		int bytesRead = 0;
		int realSize = 0;
		// The stream.uselength property determines, how to set the Reader into the parameter
		boolean useLength = getBoolSessionProp("stream.uselength");
		try
		{
			while(  (useLength == false) ||
				(realSize < inputSize)      )
			{
				if (useLength)
				{
					// Skip the bytes over the stream length
					readBytes = Math.min(readBytes, inputSize - realSize);
				}
				bytesRead = reader.read(buffer,0,readBytes);
				if (bytesRead == -1)
				{
					// stream is completed
					break;
				}
				writer.write(buffer,0,bytesRead);
				realSize = realSize + bytesRead;
			}

			boolean checkSize = getBoolSessionProp("stream.checksize");
			if (checkSize)
			{
				// Check the inputSize
				if (realSize > inputSize)
				{
					throw new dbexcpException(25232,
						new Object[] {new Integer(realSize), " > ", new Integer(inputSize) });
				}
				else if (realSize < inputSize)
				{
					throw new dbexcpException(25232,
						new Object[] {new Integer(realSize), " < ", new Integer(inputSize) });
				}
			}

			setLength(realSize);
			setData(writer.toString());
		}
		catch(IOException e)
		{
			throw new dbexcpException(82001, e.toString());
		}
		finally
		{
			// close the temporary writer
			if (writer != null)
			{	
				writer.close();
			}
		}
	}	

	/**
	 * The two stream flags come from the per-object cache. Any other name is looked up in the
	 * current session each time.
	 */
	protected boolean getBoolSessionProp(String name)
	{
		if (propsLoaded == false)
		{
			loadSessionProps();
		}
		boolean value = false;
		if (name.equalsIgnoreCase("stream.checksize"))
		{
			value = checkSize;
		} 
		else if (name.equalsIgnoreCase("stream.uselength"))
		{
			value = useLength;
		} 
		else
		{
			// The name match is case-insensitive, so "Stream.CheckSize" also hits the cache.
			value = sessionManager.getCurrentSession().getSessionIniProps().getBooleanValue(name);
		}
		return(value);
	}

	private void loadSessionProps()
	{
		if (propsLoaded == false)
		{
			checkSize = sessionManager.getCurrentSession().getSessionIniProps().getBooleanValue("stream.checksize");
			useLength = sessionManager.getCurrentSession().getSessionIniProps().getBooleanValue("stream.uselength");
			propsLoaded = true;
		}
	}
}
