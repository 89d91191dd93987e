package com.taldevex.dt;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.util.utilInputStreamFromReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * String data type.
 * The value is held as UTF8 bytes in a bufferRange.
 * The base class dtBase implements some functions.
 * Other functions are implemented directly in this class.
 */
public class dtString
 extends dtBase
{
	/**
	 * Constructor for dtString.
	 */
	public dtString()
	{
	}

	/**
	 * Constructor for dtString.
	 * A null string gives a null value.
	 */
	public dtString(String data) throws dbexcpException
	{
		if (data == null)
		{
			setNull(true);
		}
		else
		{
			fromString(data);
		}
	}


	/**
	 * Parses up a string into a sequence of bytes.
	 */

	public void fromString(String dataValue)
	{

		try {
			byte b[] = dataValue.getBytes("UTF8");
			bufferRange br = new bufferRange(b, 0);
			setBufferRange(br);

			// Precision counts UTF-16 chars of the Java string, not encoded bytes, so a non-ASCII
			// value has fewer precision units than buffer bytes.
			setPrecision(dataValue.length());
		}
		catch (Exception e)
		{
			// On failure the stack trace is printed and the previous buffer and precision stay as
			// they were; no exception reaches the caller.
			e.printStackTrace();
		}
	}


	/**
	 * Sets the precision of this dtString to conform
	 * to the precision of the given destination string.
	 * If the destination is CHAR and longer, the data is padded
	 * with white space. If the data is too long, trailing spaces
	 * beyond the precision are cut off; if it is still too long,
	 * false is returned.
	 */

	public boolean adjustDataAndPrecisionTo(dtString dstString)
		throws dbexcpException
	{
		// Check for exceeding precision of destination.
		int pDiff = dstString.getPrecision() - this.toString().length();
		// Precision is set to the destination's before any padding or trimming, so even a false
		// return leaves this value carrying the destination precision.
		this.setPrecision(dstString.getPrecision());
		if ((dstString.getSQLType() == java.sql.Types.CHAR) && pDiff > 0)
		{
			// pad with white space to match precision.
			String leadingSpaces =
				bufferRange.padStringWithWhiteSpace(getBufferRange().convertToString(), pDiff);
			// Replacing the buffer range would otherwise lose the null flag, so it is saved here
			// and restored after the swap.
			boolean isnull = this.isNull();
			setBufferRange(new bufferRange(leadingSpaces));
			setNull(isnull); // preserve the isnull value
		}
		else
		{
			// check truncated trailing spaces, and adjust length.
			if (pDiff < 0) {
				// This already holds the destination precision from above, so minlen is the target
				// length and spaces are trimmed only down to it.
				int ln     = this.getPrecision();
				int minlen = ln;
				String S = this.getBufferRange().convertToString();
				StringBuffer SB = new StringBuffer(S);
				ln = SB.length();
				int spcount = 0;
				// Only trailing spaces are stripped. For example "ab   " with precision 3 trims
				// two spaces to "ab " and succeeds, while "abcd" with precision 3 fails.
				while (ln > minlen) {
					char chkchar = SB.charAt(ln-1);
					if (chkchar == ' ') {
						ln--;
						spcount++;
					} else
						break;
				}
				// after going back, if length
				// is still > precision,
				// consider this not possible and fail.
				if (ln > this.getPrecision()) {
					// Returns false with the buffer untouched; expAssign turns this into error
					// 25201 unless errors are deferred.
					return false;
				}
				// otherwise, drop the trailing spaces from
				// this data's length and return true.
				if (spcount > 0)
					getBufferRange().setLength(getBufferRange().getLength()-spcount);

			}
		}
		return true;
	}

	/**
	 * Get the base type of this dtString object
	 */

	public int getBaseType() {
		// Base type 2 marks strings; expAssign tests this value to decide on string length checks.
		return 2;
	}

	/**
	 * Return the display size for this object.
	 */

	public int getDisplaySize() {
		return getPrecision();
	}

	/**
	 * Returns the value as an input stream that reads the UTF8
	 * bytes through a reader.
	 */

	public InputStream getInputStreamFromReader()
		throws dbexcpException {

		try {
			InputStream IS  = super.getInputStream();
		    Reader      RD  =
				new InputStreamReader(IS, "UTF8");
			utilInputStreamFromReader RD2 =
		new utilInputStreamFromReader(RD, "UTF8");
	 	    return RD2;

		} catch (IOException io) {
		    // An IOException gives null rather than an exception, so callers must check the
		    // result.
		    return null;
		}
	}


    /**
	 * Compares this object with the specified object other for order.
	 * Returns a negative integer, zero,
	 * or a positive integer as this object is less than, equal to,
	 * or greater than other.
	 * It throws the exception ClassCastException
	 * if the specified object's type prevents it from being compared to this Object.
	 */

	public final int compareTo(Object other) throws dbexcpException
	{
		// Ordering comes from the raw buffer ranges, not a locale collator; a non-dtInterface
		// argument throws ClassCastException.
		return getBufferRange().compareTo(((dtInterface)other).getBufferRange());
	}

    /** Converts dtString into a timestamp.
     *  Throws an exception if the string is not a valid timestamp.
     */

    public dtDateTime toTimestamp() throws dbexcpException {
        dtDateTime dt;

        String S = this.getBufferRange().
                        convertToString().trim();
        char[] SCH = S.toCharArray();

        // The text is trimmed first, so leading and trailing blanks never make a timestamp
        // invalid.
        dt = dtDateTime.parseTimestamp(SCH, 0, true);

        // A null from the parser means the text is not a timestamp; 25206 is shared with toTime
        // and toDate.
        if (dt == null)
            throw new dbexcpException(25206, "Invalid timestamp");

        return dt;
    }

    /** Converts dtString into a dtDateTime holding a time.
     *  Throws an exception if the string is not a valid time.
     */

    public dtDateTime toTime() throws dbexcpException {
        dtDateTime dt;

        String S = this.getBufferRange().
        convertToString().trim();

        char[] SCH = S.toCharArray();

        dt = dtDateTime.parseTime(SCH, 0, true);

        if (dt == null)
            throw new dbexcpException(25206, "Invalid time");

        return dt;
    }


    /** Converts dtString into a dtDateTime holding a date.
     *  Throws an exception if the string is not a valid date.
     */

    public dtDateTime toDate() throws dbexcpException {

        dtDateTime dt;

        String S = this.getBufferRange().
                        convertToString().trim();

        char[] SCH = S.toCharArray();

        dt = dtDateTime.parseDate(SCH, 0, true);

        if (dt == null)
            throw new dbexcpException(25206, "Invalid date: extra characters past end-of-date");

        return dt;
    }


    /** Returns this datum as a String.
     *  Does not modify the underlying data, but composes
     *  a string from the underlying buffer range.
     */

    public String toString() {
        String val = null;
		try {
        val = this.getBufferRange().convertToString();
		} catch (dbexcpException de) { de.printStackTrace(); }
        // Null comes back when the buffer cannot be converted, not only for a SQL null.
        return val;
    }

}
