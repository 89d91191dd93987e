package com.taldevex.dt;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.util.utilByteBuffer;

/**
The data type for representing full binaries (any combination of hex decimal digits from 00  to FF.
*/
public class dtBinary extends dtBase
{
	private int charactersConsumedInParse			= 0;

	/**
	Constructs a dtBinary value without a buffer range.
	*/
	public dtBinary()
	{
	}

	/**
	Constructs a dtBinary value treating the array as a null array, if the array
	is null.
	@param bytes or null.
	@exception dbexcpException on error.
	*/
	public dtBinary(byte[] bytes) throws dbexcpException
	{
		bufferRange bfRange							=
        (bytes == null) ? com.taldevex.buffer.bufferRange.getNullBufferRange() : new bufferRange(bytes);
		setBufferRange(bfRange);
		// A null array gives the length of the null range as the precision.
		setPrecision(bfRange.getLength());
	}

	/**
	Constructs a dtBinary value with the bytes and length given.
	@param bytes.
	@param length to set.
	@exception dbexcpException on error.
	*/
	public dtBinary(byte[] bytes, int length) throws dbexcpException
	{
		setBufferRange(new bufferRange(bytes, 0, length));
		setPrecision(length);
	}

	/**
	Converts the given bytes to the hex literal form X'..'.
	@param bytes to convert.
	@param offsetIntoBytes used.
	@param displayLength number of bytes to convert.
	@return the string.
	*/
	public static String convertToString(byte[] bytes, int offsetIntoBytes, int displayLength)
	{
		StringBuffer result							= new StringBuffer();
		result.append('X');
		result.append('\'');
		int intval									= 0;
		final		int mask						= 0xFF;
		for(int k = offsetIntoBytes;k < (offsetIntoBytes+displayLength);k++)
		{
			// The mask clears sign extension, so byte -1 becomes 255 rather than -1.
			intval									= mask & ((int) bytes[k]);
			
			// Add leading zeros
			if(intval < 16)
				result.append('0');
				
			result.append(Integer.toHexString(intval));
		}
		result.append('\'');
		return new String(result.toString());
	}

	/**
	Gets the base type
	@return the base type.
	*/
	public int getBaseType()
	{
		return DT_BASE_BINARY;
	}

	/**
	Gets the characters consumed in last parse.
	@return chars consumed.
	*/
	public int getCharactersConsumedInParse()
	{
		return charactersConsumedInParse;
	}

	/**
	Gets the display size, which is the precision.
	@return the display size.
	*/
	public int getDisplaySize()
	{
		return getPrecision();
	}

	/**
	Parse the binary form.
	@param charEncodeBuffer text like "X'00AB'".
	@param startingOffsetIntoBuffer to start parse.
	@param parseEntireInputAsBinary set true when whole stream is alleged to be binary.
	@return dtBinary or null if not binary.
	@exception dbexcpException on error.
	*/
	public static dtBinary parseBinary(char[] charEncodeBuffer, int startingOffsetIntoBuffer, boolean parseEntireInputAsBinary) throws dbexcpException
	{
		dtBinary newBinary							= null;
		int charactersConsumedInParse				= 0; // indicate none decoded yet
		// At least three characters (X, quote and one more) must remain; a shorter or non-matching
		// start returns null without throwing.
		if(startingOffsetIntoBuffer+2 >= charEncodeBuffer.length ||
			(charEncodeBuffer[startingOffsetIntoBuffer] != 'X' && charEncodeBuffer[startingOffsetIntoBuffer] != 'x') ||
			charEncodeBuffer[startingOffsetIntoBuffer+1] != '\'')
		{
			return newBinary;
		}
				
		startingOffsetIntoBuffer					+= 2;
		// The count of 3 covers X, the opening quote and the closing quote consumed later.
		charactersConsumedInParse					+= 3;
		utilByteBuffer decoded						= new utilByteBuffer();
		StringBuffer s								= new StringBuffer();
		int char0									= 0;
		int char1									= 0;
		int length									= 0;
		try
		{
			length									= charEncodeBuffer.length;
			// The loop reads hex digits in pairs. It stops when either character of the next pair
			// is a quote, so an odd digit count leaves a lone digit before the quote and triggers
			// the error below.
			while(startingOffsetIntoBuffer+1 < length && charEncodeBuffer[startingOffsetIntoBuffer] != '\'' && charEncodeBuffer[startingOffsetIntoBuffer+1] != '\'')
			{
				char0								= (int)charEncodeBuffer[startingOffsetIntoBuffer];
				char1								= (int)charEncodeBuffer[startingOffsetIntoBuffer+1];
				s.append((char)char0);
				s.append((char)char1);
				decoded.append(Integer.parseInt(s.toString(), 16));
				s.setLength(0);
				startingOffsetIntoBuffer			+= 2;
				charactersConsumedInParse			+= 2;
			}
		}
		catch(NumberFormatException nfe)
		{
			// Invalid hex number given by user
			throw new dbexcpException(10014, s.toString());
		}
		// A closing quote is required right after the last full pair; an unterminated literal is
		// an error, not a null result.
		if(startingOffsetIntoBuffer >= length || charEncodeBuffer[startingOffsetIntoBuffer] != '\'')
			throw new dbexcpException(10014, s.toString());

		newBinary									= new dtBinary(decoded.getBytes());
		newBinary.setSQLType(121);
		newBinary.charactersConsumedInParse			= charactersConsumedInParse;
		// In whole-input mode the closing quote must be the final character; trailing text rejects
		// the parse with null instead of an error.
		if(parseEntireInputAsBinary && startingOffsetIntoBuffer+1 != length)
			newBinary								= null;
		return newBinary;
	}

	/**
	Convert to string version.
	@return the string value.
	*/
	public String toString()
	{
		return convertToString(getBufferRange().getDataBlock(), getBufferRange().getOffset(), getBufferRange().getLength());
	}
}
