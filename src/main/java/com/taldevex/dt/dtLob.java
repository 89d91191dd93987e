package com.taldevex.dt;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.lob.lobAccess;
import com.taldevex.util.utilInputStreamFromReader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

//The dtLob class represents any large lob type currently supported.
//Lob semantics are handled via a stream interface.
public class dtLob extends dtBase
{
    //object can contain an input stream, a reader or a
    //reference to java.io.File.
    private Object source;

    public dtLob()
    {
        super();
    }

    //stores the reference to the stream object
    public dtLob(Object stream, int length)
        throws dbexcpException
    {
        super();
        source = stream;
        setPrecision(length);
        setBufferRange(new bufferRange());
    }

    //add the non-inline lobs support for comparison
    public final int	compareTo(Object	value)   throws dbexcpException
	{
		// The lob is compared as text only when there is no collator and the other value is a
		// dtString or a dtLob of SQL type 40.
		String other = null;

		// for non-unicode strings, push the conversion back to
		// the two java String comparison. This will ensure, for
		// instance that a case insensitive comparison is handled
		// properly
		if (getBufferRange().getCollator() == null) {
			if (value instanceof dtString)
				other = ((dtString)value).toString();
			else if (value instanceof dtLob &&
				((dtLob)value).getSQLType() == 40)
				other = ((dtLob)value).convertToString().toString();
		}

		// if strings and non-inline - do string compare
		if (other != null && !isDataFitInPage()) {
			String local = convertToString().toString();

			// The shorter string is passed to padStringWithWhiteSpace before comparing, so that
			// values differing only in trailing spaces can compare as equal.
			int diff = local.length() - other.length();
			if (diff < 0)
				local = bufferRange.padStringWithWhiteSpace(local, diff);
			else
				if (diff > 0)
					other = bufferRange.padStringWithWhiteSpace(other, diff);

			return local.compareTo(other);
		}

		// perform the byte by byte compare
		return getBufferRange().compareTo(((dtInterface)value).getBufferRange());
	}

    public InputStream getInputStream()
        throws dbexcpException
    {
        InputStream result = null;

        // The order of checks matters: an attached stream, file or reader takes precedence over
        // the stored buffer. Stored data outside the page is read through lobAccess.
        if (source instanceof InputStream)
        {
            result = (InputStream)source;
        }
        else if (source instanceof File)
        {
            // convert file to stream.
            try {
                result = filePrivilegedAccess.createUtilFileInputStream((File)source);
                // Precision is replaced by the real file length, which is truncated if it exceeds
                // the range of int.
                setPrecision((int)filePrivilegedAccess.length((File)source));
	    }
        catch(IOException e)
	    {
	        throw new dbexcpException(82001, e.toString());
        }
	}
        else if (source instanceof Reader)
	    {
	        try {
		        // A reader is turned into a byte stream of UTF-8.
		        result = new utilInputStreamFromReader((Reader)source,"UTF8");
	        }
	        catch(UnsupportedEncodingException e)
	        {
                throw new dbexcpException(75001,
                                          new Object[]{"UTF8"});
            }

        }
        else
        if (!isDataFitInPage())
        {
            // return lob file InputStream
            result = (new lobAccess(getBufferRange(),
                                    false)).getLobInputStream();
        }
        else {
            result = super.getInputStream();
        }
        return result;
        
        
    }

    // use when a new stream should not be created
    public InputStream getExistingInputStream() throws dbexcpException
    {
        // Throws ClassCastException if the source is a File or a Reader, and returns null when
        // there is no source.
        return (InputStream)source;
    }

    public Object getValue()
            throws dbexcpException
    {
        if(isNull())
        {
            return null;
        }
        else
        {
            return getInputStream();
        }

    }

    public byte [] getBytes()
        throws dbexcpException
    {
        if(isNull())
        {
            return null;
        }

        boolean owned = ownsNewStream();
        InputStream input = getInputStream();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        int bytes = 0;  //just to keep track of task completion
        int length;
        // Read BLOB from stream, and writing to output.
        try
        {
          while(   (length = input.read(buffer))  != -1   )
           {
              // Perform dtLob.getBytes using Byte Array Output Stream.
              output.write(buffer, 0, length);
              bytes += length;
           }
        } catch(OutOfMemoryError e ) {
            throw  new dbexcpException(82003);
        } catch(IOException e) {
        throw new dbexcpException(82001,
                                   e.toString());
        } finally {
            if (owned)
                closeStream(input);
        }
            return output.toByteArray();
    }

    public int	getDisplaySize()
        {
            return getPrecision();
        }

    public String toString()
        {
            try{
                // A conversion failure gives null rather than an exception.
                return convertToString();
            }
            catch(dbexcpException e)
            {
                return null;
            }

        }

    public String convertToString()
        throws dbexcpException
    {

        Writer output = new CharArrayWriter(1024);
        Reader input = null;
        int bytes;
        int length;
        boolean owned = ownsNewStream();
        InputStream stream = getInputStream();
        try{
            // Bytes are decoded as UTF-8, which matches the encoding used for readers above.
            input = new BufferedReader(new InputStreamReader(stream,"UTF8"));
        }
        catch(UnsupportedEncodingException e)
        {
            if (owned)
                closeStream(stream);
            throw new dbexcpException(75001,
                                    new Object[]{"UTF8"});
        }
        char[] buffer = new char[1024];
        bytes = 0;  //just to keep track of task completion
          try
        {

              // Read characters from the stream and write them to output.
              while(   (length = input.read(buffer, 0, buffer.length))  != -1   )
              {
                 output.write(buffer, 0, length);
                 bytes += length;
              }
           } catch(OutOfMemoryError e ) {
              throw  new dbexcpException(82003);
           }
         catch(IOException e) {
             throw new dbexcpException(82001,
                                         e.toString());
         }
         finally {
             if (owned)
                 closeStream(stream);
         }
            return  output.toString();
    }

    public int getBaseType()
        {
            return 7;
        }

    public lobAccess getLobAccess()
        throws dbexcpException
    {
        if (!isNull())
        {
            // Non-null values are wrapped with their buffer; a null value gets a fresh lobAccess
            // with a null buffer range.
            return new lobAccess(getBufferRange(), isDataFitInPage());
        }
        lobAccess result = new lobAccess();
        result.setNullBufferRange();
        return result;
    }

    //true when getInputStream opens a new stream rather than reading the caller's stream or reader
    private boolean ownsNewStream()
    {
        return !(source instanceof InputStream) && !(source instanceof Reader);
    }

    private void closeStream(InputStream in)
    {
        try {
            in.close();
        }
        catch(IOException e)
        {
            // nothing more can be done with the stream
        }
    }

    //return the on-disk null buffer range for lob
    private bufferRange getNullRange()
    {
        return bufferRange.getNullBufferRange();
    }
}
