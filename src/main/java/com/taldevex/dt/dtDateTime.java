/*
 * Holds a date, time or timestamp as a packed byte buffer and keeps a decoded copy of it in int
 * fields. The layout is a four-byte year, then one byte each for month, day, hour, minute and
 * second, plus a four-byte nanosecond int only when the buffer is longer than nine bytes. The
 * constructors write this layout, and setBufferRange and toString read it back into the fields.
 * The static parse methods check the start position and pass the text to parseDateTimeString,
 * which builds a value, tags it with a java.sql.Types code and a precision, and records how many
 * characters it read. getValue and toString then turn the fields into JDBC objects or text, chosen
 * by that SQL type.
 */
package com.taldevex.dt;

import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class dtDateTime extends dtBase implements dtConstants,dtInterface
{
	/**
	 * Decoded copies of the buffer. The setters change only these fields, and toString reloads
	 * them from the buffer, so the buffer is what persists.
	 */
	private int year, month, day, hour, minute, second, nanoSecond;
	/**
	 * Set only by parseDateTimeString; stays zero for values built any other way.
	 */
	private int charactersConsumed = 0;
	private static final String NANO_PADDING = "000000000";
	
	public dtDateTime() throws dbexcpException
	{
		// Nine zero bytes is the layout without a nanosecond part. It goes straight to the base
		// class, so no decoding runs and the fields keep their default zeros.
		byte[] nullRange = new byte[]{0,0,0,0,0,0,0,0,0};
		super.setBufferRange(new bufferRange(nullRange));
	}

    public dtDateTime(int year, int month, int day, int hour, int minute, int second, int nanoSecond) throws dbexcpException
    {

		    bufferRange temp;
		    // A positive nanosecond needs the 13-byte form (nine bytes plus a four-byte int). Zero
		    // or negative values get the 9-byte form and read back as nanoSecond 0.
		    if(nanoSecond > 0)
		    {
    			byte[] nullRange = new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0};
    			temp = new bufferRange(nullRange);
		    }
		    else
		    {
    			byte[] nullRange = new byte[]{0,0,0,0,0,0,0,0,0};
    			temp = new bufferRange(nullRange);
		    }
			bufferOutputStream out = new bufferOutputStream(temp);
			out.putInt(year);
			// The casts keep only the low eight bits of month, day, hour, minute and second.
			out.putByte((byte)month);
			out.putByte((byte)day);
			out.putByte((byte)hour);
			out.putByte((byte)minute);
			out.putByte((byte)second);
			if(nanoSecond > 0)
			{
				out.putInt(nanoSecond);
			}
			// Calls this class's override, so the int fields are decoded from the buffer just
			// written and match it.
			setBufferRange(temp);
    }

    public dtDateTime(Calendar calendar) throws dbexcpException
    {
        // Calendar months are zero-based, so one is added (January 0 becomes 1). The seventh
        // argument is nanoseconds, so milliseconds are scaled and 250 ms is stored as 250000000.
        this(calendar.get(Calendar.YEAR),
             calendar.get(Calendar.MONTH) + 1,
             calendar.get(Calendar.DATE),
             calendar.get(Calendar.HOUR_OF_DAY),
             calendar.get(Calendar.MINUTE),
             calendar.get(Calendar.SECOND),
             calendar.get(Calendar.MILLISECOND) * 1000000);
    }

    //Depend upon caller to create buffer in format specified by convention
    public void setBufferRange(bufferRange data)
        throws dbexcpException
    {
        // The base class stores the range first, then the fields are either reset or decoded from
        // it.
        super.setBufferRange(data);
        // A missing range and a range marked null both leave every field at zero.
        if (data == null)
        {
            month = 0;
            day = 0;
            year = 0;
	        hour = 0;
	        minute = 0;
    	    second = 0;
    	    nanoSecond = 0;
            return;
        }
	    if(data.isNull())
	    {
	        month = 0;
	        day = 0;
	        year = 0;
	        hour = 0;
	        minute = 0;
    	    second = 0;
    	    nanoSecond = 0;
    	}
    	else
    	{
	        bufferInputStream in = new bufferInputStream(data);
	        year = in.getInt();
	        month = in.getByte();
	        day = in.getByte();
	        hour = in.getByte();
	        minute = in.getByte();
    	    second = in.getByte();
    	    // 4 bytes of nanoSecond is only with timestamps.
    	    // 9 bytes of total data for dates and times.
    	    if(data.getLength() > 9)
    	    {
    	        nanoSecond = in.getInt();
	    	}
	    	else
	    	{
    	        nanoSecond = 0;
	    	}
	    }
    }
    public int extractDay()
    {
    	return day;
    }
    public int extractHour()
    {
    	return hour;
    }
    public int extractMinute()
    {
        return minute;
    }
    public int extractMonth()
    {
        return month;
    }
    public int extractSeconds()
    {
        return second;
    }

    public int extractNanoSeconds()
    {
        return nanoSecond;
    }

    public int extractYear()
    {
        return year;
    }
    public void setYear(int year)
    {
        this.year = year;
    }
    public void setMonth(int month)
    {
        this.month = month;
    }
    public void setDay(int day)
    {
    	this.day = day;
    }
    public void setHour(int hour)
    {
    	this.hour = hour;
    }
    public void setMinute(int minute)
    {
        this.minute = minute;
    }
    public void setSecond(int second)
    {
        this.second = second;
    }

    public void setNanoSecond(int nanoSecond)
    {
        this.nanoSecond = nanoSecond;
    }

    public int getBaseType()
    {
        return 4;
    }

    public int getCharactersConsumedInParse()
    {
    	return charactersConsumed;
    }

    /**
     * Uses the default calendar, and Calendar months are zero-based, hence the added one. Time
     * parts are zero, so the value gets the 9-byte buffer.
     */
    public static dtDateTime getCurrentDate()
    	throws dbexcpException
    {
    	Calendar cal = Calendar.getInstance();
    	int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        dtDateTime d = new dtDateTime(
        	year,
        	month,
        	day,
        	0, 0, 0, 0);
        d.setSQLType(Types.DATE);
        d.setPrecision(6);
        return d;
    }

    /**
     * Year, month and day are stored as 0; only the clock fields come from the calendar.
     */
    public static dtDateTime getCurrentTime()
    	throws dbexcpException
    {
        Calendar cal = Calendar.getInstance();
    	int hour = cal.get(Calendar.HOUR_OF_DAY);
    	int minute = cal.get(Calendar.MINUTE);
    	int second = cal.get(Calendar.SECOND);
    	// Time doesn't seem to need milliseconds.
    	dtDateTime d = new dtDateTime(
    		0, 0, 0,
    		hour, minute, second, 0);
    	d.setSQLType(Types.TIME);
    	d.setPrecision(7);
        return d;
    }

    public static dtDateTime getCurrentTimestamp()
    	throws dbexcpException
    {
        // A nano of zero gives the 9-byte buffer with no fraction.
        return getCurrentTimestamp(0);
    }

    /**
     * Calendar milliseconds are ignored; only the caller's nano is stored, and a positive one
     * produces the 13-byte buffer.
     */
    public static dtDateTime getCurrentTimestamp(int nano)
    	throws dbexcpException
    {
        Calendar cal = Calendar.getInstance();
    	int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
    	int hour = cal.get(Calendar.HOUR_OF_DAY);
    	int minute = cal.get(Calendar.MINUTE);
    	int second = cal.get(Calendar.SECOND);
    	dtDateTime d = new dtDateTime(
    		year,
        	month,
        	day,
    		hour, minute, second, nano);
    	d.setSQLType(Types.TIMESTAMP);
    	d.setPrecision(13);
        return d;
    }

    public int getDisplaySize()
    {
        // 10 fits yyyy-mm-dd, and 29 fits yyyy-mm-dd hh:mm:ss plus nine fraction digits
        // (10+1+8+1+9).
        if (getSQLType() == Types.DATE)
            return 10;
        if (getSQLType() == Types.TIME)
            return 18;
        return 29;
    }

    /**
     * Returns null when start is past the end, or when start is nonzero and not on a quote. Start
     * 0 is treated as bare text without a leading quote.
     */
    public static dtDateTime parseDate(char[] value, int start, boolean strict_java)
    	throws dbexcpException
    {
    	dtDateTime result = null;
 		// A zero-length input is replaced by a single space
 		if (start == 0 && value.length == 0)
 			value = new char[]{' '};
 		if (start >= value.length)
 			return result;
 		if (value[start] != '\'' && start > 0)
 			return result;
 		return result = parseDateTimeString(value,start,Types.DATE, strict_java);

    }

    public static dtDateTime parseDateTimeString(char[] value ,int start ,int sql_type, boolean strict_jdbc)
    	throws dbexcpException
    {
        // -1 marks a field not yet filled; numbers fill the fields strictly in order.
        int year = -1, month = -1, date = -1;
    	int hour = -1, minute = -1, second = -1, nanoseconds = -1;
    	// Starts at one for the opening quote. For bare text the same one offsets the decrement
    	// made when the last character is taken, so bare "2024-01-05" ends with 10 consumed.
    	int charsConsumed = 1;
    	int chars = start;
    	int tsLength = value.length;
    	char currentChar;
        char sep = '\'';   // quote
    	StringBuffer tempBuffer = new StringBuffer();
		boolean noBrackets = false;
    	dtDateTime dttemp = null;

    	// If user inputs 'null' as timestamp value, then return NULL dtDateTime object.
        if ((value.length - chars) == 4 &&
            (new String(value,chars,4)).toUpperCase().compareTo("NULL") == 0)
        {
            dtDateTime null_value = new dtDateTime();
            null_value.setNull(true);
            return null_value;
        }

    	// Eat the first quote if we are not at the very start of the string
		if (chars == 0)
		  noBrackets = true;
    	else if (value[chars++] != sep)
    	  throw new dbexcpException(25206);

		// The date part is parsed only for DATE and TIMESTAMP; TIME gets year, month and day of 0.
		if (sql_type == Types.DATE || sql_type == Types.TIMESTAMP)
		{

			    while (chars < tsLength && isDTChar(value[chars]))
			    {
			    	currentChar = value[chars];
			    	// A '-', space or quote closes the pending number, and so does the final
			    	// character of the array.
			    	if (currentChar == '-' || currentChar == ' ' || currentChar == sep || chars + 1 == tsLength)
			    	{
			    			if (chars + 1 == tsLength && noBrackets)
			    			{
							//When we're going to be at the end of the buffer on the
							//next iteration, go ahead and finish the loop as if we're
							//at the end, if there was no leading quote. If there was a
							//closing quote, the loop will finish without adding the
							//last char.
			    			    tempBuffer.append(currentChar);
			    			    charsConsumed--;
							}
			    			int tmp;
			    			try
			    			{
			    				tmp = Integer.parseInt(tempBuffer.toString());
			    				if(tmp < 0)
								    throw new dbexcpException(25206);
			    			}
			    			catch (NumberFormatException e)
			    			{
			    				throw new dbexcpException(25206);
			    			}
			    			tempBuffer = new StringBuffer();
			    			// Numbers go to year, then month, then date. A number closed by the
			    			// final character also overwrites date; any other extra number is
			    			// dropped.
			    			if (year == -1)
			    				year = tmp;
			    			else if(month == -1)
			    				month = tmp;
			    			else if(date == -1 || chars + 1 == tsLength)
			    				date=tmp;
							// A space, which starts a timestamp's time part, or a closing quote
							// ends the date scan. chars is left on that character rather than
							// moved past it.
							if (value[chars] == ' ' || value[chars] == sep) {
								charsConsumed++;
								break;
							}
					    	chars++;
					    	charsConsumed++;
			    	}
			    	else
			    	{
			    		tempBuffer.append(value[chars++]);
			    	    charsConsumed++;
			    	}
			    }
			    // A missing month or date still holds -1, so these range checks reject it too. For
			    // example, "2023-02-29" fails the leap-year test.
			    if(year<0)
			    {
					throw new dbexcpException(25206,"The Year cannot be a negative number");
				}
				if(!(1<=month && month<=12))
				{
					throw new dbexcpException(25206,"Not that many months in a year");
				}
				if(!(1<=date && date<=31))
				{
					throw new dbexcpException(25206,"Not that many days in a month");
				}
				if(month==2)
				{
				  if(date>29)
				    throw new dbexcpException(25206,"Not that many days in the month");
				  else if(date==29)
				  {
				    // isLeapYear uses Julian rules for years before the calendar's default
				    // cutover.
				    if(!(new GregorianCalendar()).isLeapYear(year))
				      throw new dbexcpException(25206,"Feb 29th is only valid on leap years");
				  }
				}
				else if(month == 4 || month == 6 || month == 9 || month == 11)
				{
				  if(date>30)
				    throw new dbexcpException(25206,"Not that many days in the month");
				}

		}
		else
		{
		    year = month = date = 0;
		}

        if (sql_type == Types.TIMESTAMP)
        {
	    	if (chars < tsLength)
	    	{
	    		// Exactly one space must follow the date; any further spaces are skipped.
	    		if (value[chars++] != ' ')
	    			throw new dbexcpException(25206);
	    		else
	    		{
	    		    while (chars < tsLength && value[chars] == ' ')
						chars++;
				}
			}
			//Empty buffer is fine as well
			if(chars >= tsLength)
			{
				// A timestamp with nothing after the date becomes midnight, and the time scan
				// below then has nothing to read.
				hour = minute = second = nanoseconds = 0;
			}
        }
        if (sql_type == Types.TIME || sql_type == Types.TIMESTAMP)
        {
		    // Set once seconds are read, so the next number (the fraction) is right-padded to nine
		    // digits. ".5" becomes 500000000 ns, and more than nine digits is rejected.
		    boolean pad = false;
    	    while (chars < tsLength && isDTChar(value[chars]))
    	    {
    	    	currentChar = value[chars];
    	    	if (currentChar == ':' || currentChar == '.' || currentChar == sep || chars + 1 == tsLength)
    	    	{
    	    			if (chars + 1 == tsLength && noBrackets)
    	    			{
						//When we're going to be at the end of the buffer on the
						//next iteration, go ahead and finish the loop as if we're
						//at the end, if there was no leading quote. If there was a
						//closing quote, the loop will finish without adding the
						//last char.
    	    			    tempBuffer.append(currentChar);
    	    			    charsConsumed--;
    					}
    	    			// A '.' is rejected until both hour and minute have been read.
    	    			if (currentChar == '.' && minute < 0)
    	    			  throw new dbexcpException(25206);

    	    			if (pad)
    	    			{
	    			        int segLength = tempBuffer.length();
	    			        if (segLength > 9)
	    			          throw new dbexcpException(25206);
	    			        tempBuffer.append(NANO_PADDING.substring(0,9 - segLength));
	    			        pad = false;
    	    			}

    	    			int tmp;
    	    			try
    	    			{
    	    				tmp = Integer.parseInt(tempBuffer.toString());
    	    				if (tmp < 0)
							    throw new dbexcpException(25206);
    	    			}
    	    			catch (NumberFormatException e)
    	    			{
    	    				throw new dbexcpException(25206);
    	    			}
    					tempBuffer = new StringBuffer();
    	    			// Numbers fill hour, minute, second, then nanoseconds only for TIMESTAMP.
    	    			// A fraction in a TIME is parsed and then dropped.
    	    			if (hour == -1)
    	    				hour = tmp;
    	    			else if (minute == -1)
    	    				minute=tmp;
	    				else if (second == -1)
	    				{
	    					second = tmp;
	    					pad = true;
	    				}
	    				// For fraction, we store in nanoSeconds which is 9 digits of precision
    					else if (nanoseconds == -1 && sql_type == Types.TIMESTAMP)
    						nanoseconds = tmp;
						// Unlike the date scan, only a closing quote stops this loop; spaces are
						// just delimiters.
						if (value[chars] == sep) {
							charsConsumed++;
							break;
						}
    			    	chars++;
    			    	charsConsumed++;
    	    	}
    	    	else
    	    	{
    	    		tempBuffer.append(value[chars++]);
					charsConsumed++;
    	    	}
    	    }
    	    //If no nanoseconds, they are 0
    	    if(nanoseconds==-1)
				nanoseconds = 0;
    	    // Seconds up to 61 are accepted; a missing hour, minute or second still holds -1 and
    	    // fails here.
    	    if(!(hour>=0 && hour<=23) || !(minute>=0 && minute<=59) || !(second>=0 && second<=61) || !(nanoseconds>=0 && nanoseconds <= 999999999))
    	    {
	    		throw new dbexcpException(25206,"The time specified is out of the valid range");
	    	}
        }
	    else
	    {
	        nanoseconds = second = minute = hour = 0;
	    }

    	// A nanosecond of 0 produces the 9-byte buffer.
    	dttemp = new dtDateTime(year,month,date,hour,minute,second,nanoseconds);
        dttemp.setSQLType(sql_type);
        if (sql_type == Types.TIMESTAMP)
            dttemp.setPrecision(13);
        else if (sql_type == Types.DATE)
            dttemp.setPrecision(6);
        else if (sql_type == Types.TIME)
            dttemp.setPrecision(7);

        dttemp.charactersConsumed = charsConsumed;
	    // chars stops on a closing quote or on the first character isDTChar rejects. Either case
	    // leaves it short of the end, so strict mode returns null.
	    if(strict_jdbc)
	    {
    	    if(chars != tsLength)
	    	    dttemp = null;
	    }
        return dttemp;
    }

    /**
     * Same guards as parseDate, but the result is parsed as a TIME.
     */
    public static dtDateTime parseTime(char[] value, int start, boolean strict_java)
    	throws dbexcpException
    {
    	dtDateTime result = null;
 		if (start == 0 && value.length == 0)
 			value = new char[]{' '};
 		if (start >= value.length)
 			return result;
 		if (value[start] != '\'' && start > 0)
 			return result;
 		return result = parseDateTimeString(value,start,Types.TIME, strict_java);
    }

    /**
     * Same guards as parseDate, but the result is parsed as a TIMESTAMP.
     */
    public static dtDateTime parseTimestamp(char[] value, int start, boolean strict_java)
    	throws dbexcpException
    {
    	dtDateTime result = null;
 		if (start == 0 && value.length == 0)
 			value = new char[]{' '};
 		if (start >= value.length)
 			return result;
 		if (value[start] != '\'' && start > 0)
 			return result;
 		return result = parseDateTimeString(value,start,Types.TIMESTAMP, strict_java);
    }

	public Object getValue()
		throws dbexcpException
	{
		if(isNull())
		{
			return null;
		}
		switch(m_SQLType)
		{
			case Types.DATE:
				// These constructors take year minus 1900 and a zero-based month, so 2024-01-05
				// becomes Date(124, 0, 5).
				return new Date(year - 1900, month - 1, day);
			case Types.TIME:
				// A TIME becomes the millisecond value of that clock time on 1970-01-01 in the
				// default time zone.
				return new Time(returnMillis(hour, minute, second));
			case Types.TIMESTAMP:
				return new Timestamp(year - 1900, month - 1, day, hour,
										minute, second, nanoSecond);
			default:
				// Any other SQL type yields null, even for a non-null value.
				return null;
		}
    }

    public String toString()
    {
    	if(isNull())
    	{
			return "";
    	}
		int cnt = 0;
	    // The fields are reloaded from the buffer before formatting, so any setter changes made
	    // since the last setBufferRange are replaced.
	    bufferInputStream in = new bufferInputStream(getBufferRange());
	    int length = getBufferRange().getLength();
	    int sqlType = getSQLType();
        year = in.getInt();
        month = in.getByte();
        day = in.getByte();
        hour = in.getByte();
        minute = in.getByte();
	    second = in.getByte();
	    // 4 bytes of nanoSecond is only with timestamps.
	    // 9 bytes of total data for dates and times.
	    if(length > 9)
	    {
	        nanoSecond = in.getInt();
    	}
    	else
    	{
	        nanoSecond = 0;
		}
		// Month and day are padded to two digits, but the year is printed without padding.
		if (sqlType == Types.DATE)
		    return new String(Integer.toString(year) + "-" +
			 ( month < 10 ? ("0" + Integer.toString(month)) : Integer.toString(month)) + "-" +
			 ( day  < 10  ? ("0" + Integer.toString(day))   : Integer.toString(day)));

		if (sqlType == Types.TIME)
		{

		    	int fraction_length = Integer.toString(nanoSecond).length();


			// The time has no fraction part, even when the buffer holds nanoseconds.
			String date_str =
			   			(hour  < 10 ? ("0" + Integer.toString(hour))  : Integer.toString(hour))+":"+
				    	(minute< 10 ? ("0" + Integer.toString(minute)): Integer.toString(minute))+":"+
				     	(second< 10 ? ("0" + Integer.toString(second)): Integer.toString(second));
			return new String(date_str);
		}
		int fraction_length = Integer.toString(nanoSecond).length();
		// TIMESTAMP, and any other SQL type, prints date, time and fraction. For example,
		// nanoSecond 500000000 gives "2024-01-05 09:03:07.5".
		String date_str = Integer.toString(year) + "-" +
			 ( month < 10 ? ("0" + Integer.toString(month)) : Integer.toString(month)) + "-" +
			 ( day  < 10  ? ("0" + Integer.toString(day))   : Integer.toString(day)) + " " +
		     (hour < 10   ? ("0" + Integer.toString(hour))  : Integer.toString(hour))+":"+
			 (minute< 10  ? ("0" + Integer.toString(minute)): Integer.toString(minute))+":"+
			 (second< 10  ? ("0" + Integer.toString(second)): Integer.toString(second))+"."+
			 formatNanoSecond() ;
		return new String(date_str);
	}

	public static boolean isDTChar(char cc)
	{
		// These are the only characters the parse scans accept; any other character ends a scan
		// early.
		return (cc >= '0' && cc <= '9') || cc == '-' || cc == ':' || cc == '.' || cc == '\'' || cc == ' ';
	}

	public long returnMillis(int hour, int minute, int second)
	{
	  // If we want to return the millis, we have to add the following to the java.util.Date
	  // : January 1, 1970 00:00:00.
	  // Add the hour, minute and seconds.
	  Calendar cal = Calendar.getInstance();

	  cal.set(cal.YEAR, 1970);
	  cal.set(cal.MONTH, 0);
	  cal.set(cal.DATE, 1);
	  cal.set(cal.HOUR_OF_DAY, hour);
	  cal.set(cal.MINUTE, minute);
	  cal.set(cal.SECOND, second);
	  cal.set(cal.MILLISECOND, 0);
      return cal.getTime().getTime();
	}

     // Left-pads the fraction to nine digits and strips its trailing zeros.
     private String formatNanoSecond()
     {
     	if(nanoSecond != 0)
     	{
	     	StringBuffer buffer = new StringBuffer();
	     	String nanoString = String.valueOf(nanoSecond);
			int nanoLength = nanoString.length();
			if(nanoLength > 9) nanoLength = 9;
	 		// The padding uses the full string length. For 1000 ns, "1000" gets five zeros and is
	 		// trimmed to "1", giving "000001".
	 		buffer.append(NANO_PADDING.substring(0, 9 - nanoString.length()));
	 		while(nanoString.charAt(nanoLength - 1) == '0')
	 		{
	 			nanoLength--;
	 		}
	 		buffer.append(nanoString.substring(0,nanoLength));
	    	return buffer.toString();
    	}
    	else
    	{
    		// A zero fraction is printed as a single "0", so timestamps always show at least one
    		// fraction digit.
    		return "0";
    	}
    }
}
