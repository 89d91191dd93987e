package com.taldevex.dt;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseConstants;

/**
This class is used to represent the boolean type.  The value is held in a
one byte buffer: DT_BOOLEAN_TRUE for TRUE and DT_BOOLEAN_FALSE for FALSE.
*/
public class dtBoolean extends dtBase implements parseConstants, dtConstants
{


	private int charactersConsumedInParse		= 0;
	private static String unknownLabel			= "UNKNOWN";

	/**
	Constructs the boolean with an empty one byte buffer.
	@exception dbexcpException on error.
	*/
	public dtBoolean() throws dbexcpException
	{
		// The default constructor leaves a one-byte buffer of zeros, which is neither the TRUE
		// code nor the FALSE code, so getBooleanValue reports false.
		setBufferRange(new bufferRange(new byte[DT_BOOLEAN_STORAGE_LENGTH]));
	}

	/**
	Construct the boolean with the value given.
	@param booleanValue.
	@exception dbexcpException on error.
	*/
	public dtBoolean(String booleanValue) throws dbexcpException
	{
		// Input that is neither NULL, TRUE nor FALSE, in any letter case, throws 25005.
		if(booleanValue == null || booleanValue.toUpperCase().compareTo("NULL") == 0)
			setNull(true);
		else
		{
			boolean parsedValue				= false;
			if(booleanValue.toUpperCase().compareTo(DT_TRUE) == 0)
				parsedValue					= true;
			else if(booleanValue.toUpperCase().compareTo(DT_FALSE) == 0)
				parsedValue					= false;
			else
				throw new dbexcpException(25005, booleanValue);

			setBufferRange(new bufferRange(new byte[DT_BOOLEAN_STORAGE_LENGTH]));
			setBooleanValue(parsedValue);
		}
	}

	/**
	Constructs boolean with a starting value.
	@param booleanValue  DT_BOOLEAN_TRUE DT_BOOLEAN_FALSE DT_BOOLEAN_NULL.
	@exception dbexcpException on error.
	*/
	public dtBoolean(int booleanValue) throws dbexcpException
	{
		if(booleanValue == DT_BOOLEAN_NULL)
			setBufferRange(com.taldevex.buffer.bufferRange.getNullBufferRange());
		else
		{
			setBufferRange(new bufferRange(new byte[DT_BOOLEAN_STORAGE_LENGTH]));
			// Any value other than TRUE, including FALSE, leaves the byte at zero and does not
			// call setBooleanValue.
			if(booleanValue == DT_BOOLEAN_TRUE)
				setBooleanValue(true);
		}
	}

	/**
	Get type of this class.
	@return DT_BASE_BOOLEAN type.
	*/
	public int getBaseType()
	{
		return DT_BASE_BOOLEAN;
	}

	/**
	Get the boolean value.
	@return true or false.
	*/
	public boolean getBooleanValue()
	{
		bufferRange bufferRange					= getBufferRange();
		// Only the TRUE code reads as true, so a zeroed buffer also reads false.
		return (bufferRange.getByte(0) == (byte)DT_BOOLEAN_TRUE);
	}

	/**
	Get number of chars consumed in parse.
	@return chars consumed.
	*/
	public int getCharactersConsumedInParse()
	{
		return charactersConsumedInParse;
	}

	/**
	Get length for display.
	@return length when shown for display.
	*/
	public int getDisplaySize()
	{
		return DT_BOOLEAN_DISPLAY_LENGTH;
	}

	/**
	Parse for the boolean value.  The only valid forms of input are
	TRUE FALSE and case variations.
	@param buffer to parse.
	@param startingOffsetIntoBuffer to begin.
	@param parseEntireInputAsBoolean parser must report success only if entire input stream was accepted.
	@return boolean object.
	@exception dbexcpException on error.
	*/
	public static dtBoolean parseBoolean(char buffer[], int startingOffsetIntoBuffer, boolean parseEntireInputAsBoolean)  throws dbexcpException
	{
		StringBuffer bytes					= new StringBuffer();
		int charactersConsumedInParse		= 0;
		dtBoolean retval					= null;

		// Check for the string NULL.
		if((buffer.length - startingOffsetIntoBuffer) == 4)
		{
			String testNULLString			= new String(buffer, startingOffsetIntoBuffer, 4);
			if(testNULLString.toUpperCase().compareTo("NULL") == 0)
			{
				// Note we have nothing to compare with since
				// we process NULL separately.
				dtBoolean nulled				= new dtBoolean();
				nulled.setNull(true);
				nulled.charactersConsumedInParse	= 4;
				return nulled;
			}
		}

		// Extract a series of letters.
		for(int k = startingOffsetIntoBuffer;k < buffer.length && isLetter(buffer[k]);k++)
		{
			bytes.append(buffer[k]);
			charactersConsumedInParse++;
		}

		if(bytes.length() > 0)
		{
			String upper					= bytes.toString().toUpperCase();
			if(upper.compareTo("TRUE") == 0 || upper.compareTo("FALSE") == 0)
			{
				// Now if caller wants to parse an entire string
				// of characters to see if they are a unique boolean
				// value, but there is more than one value, then
				// we are not the intended object per caller.
				if(parseEntireInputAsBoolean && upper.length() != buffer.length)
					retval									= null;
				else
				{
					retval									= new dtBoolean(upper);
					retval.setSQLType(16);
					retval.setPrecision(DT_BOOLEAN_STORAGE_LENGTH);
					retval.charactersConsumedInParse		= charactersConsumedInParse;
				}
			}
		}
		return retval;
	}

	/**
	Set the boolean as true or false.
	@param on.
	*/
	public void setBooleanValue(boolean on)
	{
		getBufferRange().putByte(0, (byte)(on ? DT_BOOLEAN_TRUE : DT_BOOLEAN_FALSE));
		// Writing a value also clears null, so a value that was null becomes a real boolean.
		getBufferRange().setNull(false);
	}

	/**
	Gets the string form: NULL, TRUE or FALSE.
	@return string.
	*/
	public String toString()
	{
		String result						= null;
		if(isNull())
			result							= "NULL";
		else if(getBooleanValue())
			result							= DT_TRUE;
		else
			result							= DT_FALSE;

		return result;
	}

	/**
	Get boolean object.
	@return boolean result, where true/false as java booleans.
	@exception dbexcpException on error.
	*/
	public Object getValue() throws dbexcpException
	{
        if (isNull())
		    return null;

		return new Boolean(getBooleanValue());
	}

	private static boolean isLetter(char character)
	{
		return (('a' <= character && character <= 'z') ||
			('A' <= character && character <= 'Z'));
	}
}
