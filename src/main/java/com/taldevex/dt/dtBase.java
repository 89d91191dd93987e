package com.taldevex.dt;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.Collator;

/**
The dtBase delivers basic features for all dt- classes.
Examples of such features are: comparison, access to underlying bufferRange..
*/
public abstract class dtBase implements dtInterface, dtConstants
{
	private bufferRange bufferRange					= null;
	protected int m_SQLType							= 0;
	private int precision							= 0;
	private int scale								= 0;
	private int declaredScale						= 0;
	private boolean negative						= false;
	private boolean exact							= false;
	private boolean dataFitInPage					= true;

	private Collator collator						= null;

	/**
	Construct.
	*/
	public dtBase()
	{
	}

	/**
	Construct.
	@param dBase source.
	@param shouldMakeCopyOfBufferRange true to copy the underlying bufferRange contents.
	@exception dbexcpException on error.
	*/
	public dtBase(dtBase dBase, boolean shouldMakeCopyOfBufferRange) throws dbexcpException
	{
		// When copying, the new value owns its own bytes; otherwise both values share one
		// bufferRange, so a change through either one is seen by the other.
		if(shouldMakeCopyOfBufferRange)
			bufferRange						= dBase.getBufferRange().makeCopy();
		else
			bufferRange						= dBase.getBufferRange();

		m_SQLType							= dBase.getSQLType();
		precision							= dBase.getPrecision();
		scale								= dBase.getScale();
		declaredScale						= dBase.getDeclaredScale();
		negative							= dBase.isNegative();
		exact								= dBase.isExact();
		dataFitInPage						= dBase.isDataFitInPage();
		collator							= dBase.getCollator();
	}

	/**
	Compare the value in this data-type with that of another dtInterface.
	@param object to compare to.
	@return less than, equal to or greater than zero.
	@exception dbexcpException on error.
	*/
	public int compareTo(Object object) throws dbexcpException
	{
		// Comparison goes by the raw buffer contents only; SQL type, precision, scale and collator
		// are not consulted, and a non-dtInterface argument throws ClassCastException.
		return getBufferRange().compareTo(((dtInterface)object).getBufferRange());
	}

	/**
	Compares two dtInterface type objects to determine if they are the same.
	@param object to compare to.
	@return true if equal.
	*/
	final public boolean equals(Object object)
	{
		// Any failure in compareTo, including a wrong argument type, is reported as "not equal"
		// rather than thrown.
		try
		{
			return (compareTo(object) == 0);
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	Gets the underlying bufferRange associated with the data type.
	*/
	final public bufferRange getBufferRange()
	{
		return bufferRange;
	}

	/**
	Gets the max display size on screen of the data type.
	@return the char count for display.
	*/
	abstract public int getDisplaySize();

	/**
	Gets the precision number of digits.
	@return the digit count.
	*/
	final public int getPrecision()
	{
		return precision;
	}

	/**
	Gets the scale number of digits.
	@return the digit count.
	*/
	final public int getScale()
	{
		return scale;
	}

	/**
	Gets the scale number of digits originally declared.
	@return the digit count.
	*/
	final public int getDeclaredScale()
	{
		return declaredScale;
	}

	/**
	Gets the declared SQL type code representing the dt- type.
	@return the SQL type code.
	*/
	final public int getSQLType()
	{
		return m_SQLType;
	}

	/**
	Gets an InputStream over the bytes of the underlying bufferRange.
	@return the InputStream.
	*/
	public InputStream getInputStream() throws dbexcpException
	{
		bufferRange br					= getBufferRange();
		// The stream reads only the bytes in this range, starting at the range offset, not the
		// whole data block.
		return new ByteArrayInputStream(br.getDataBlock(), br.getOffset(), br.getLength());
	}

	/**
	Gets the collator for this data type.
	@return the collator.
	*/
	final public Collator getCollator()
	{
		return collator;
	}

	/**
	Are the dt data contents known to be exact.  This is most typically used
	for numeric data.
	@return true if exact.
	*/
	final public boolean isExact()
	{
		return exact;
	}

	/**
	Generates the hash code for this data value.  The hash code is delegated
	to the underlying bufferRange.
	@return the hash code.
	*/
	final public int hashCode()
	{
		// Kept consistent with equals, since both are decided by the bufferRange; this throws
		// NullPointerException when no bufferRange is set.
		return bufferRange.hashCode();
	}

	/**
	Does the data value fit in the page?
	@return true if it does not require indirect storage.
	*/
	final public boolean isDataFitInPage()
	{
		// The result always comes from the buffer's indirect flag, and the stored dataFitInPage
		// field does not change it.
		boolean result = !getBufferRange().isIndirect();
		if(result != dataFitInPage)
		{
		}
		return result;
	}

	/**
	Is the value of the data type negative.
	@return true if negative.
	*/
	final public boolean isNegative()
	{
		return negative;
	}

	/**
	Does the data type currently represent the SQL NULL value.
	@return true if null.
	*/
	final public boolean isNull()
	{
		// A value with no bufferRange at all also counts as SQL NULL.
		return (bufferRange == null || bufferRange.isNull());
	}

	/**
	Is the value of the data type numeric.
	@return true if numeric.
	*/
	final public boolean isNumeric()
	{
		// SQL type codes of the numeric types
		return (m_SQLType == 2 ||
				m_SQLType == 3 ||
				m_SQLType == 4 ||
				m_SQLType == 9 ||
				m_SQLType == 5 ||
				m_SQLType == 6 ||
				m_SQLType == 7 ||
				m_SQLType == 8 ||
				m_SQLType == 10);
	}

	/**
	Is the value of the data type character.
	@return true if character.
	*/
	final public boolean isCharacter()
	{
		// SQL type codes of the character types
		return (m_SQLType == 1 ||
				m_SQLType == 12 ||
				m_SQLType == 40);
	}

	/**
	Sets the bufferRange associated with the data type.
	@param newBufferRange to set
	@exception dbexcpException on error.
	*/
	public void setBufferRange(bufferRange newBufferRange) throws dbexcpException
	{
		bufferRange						= newBufferRange;
	}

	/**
	Sets the bufferRange associated with the data value to a known
	null bufferRange.
	@exception dbexcpException on error.
	*/
	final public void setNullBufferRange() throws dbexcpException
	{
		// The null range is obtained through the static bufferRange method, so this works even
		// when no bufferRange is set yet.
		setBufferRange(bufferRange.getNullBufferRange());
	}

	/**
	Sets if the data value fits in the page.
	@param newDataFitInPage to set.
	*/
	final public void setDataFitInPage(boolean newDataFitInPage)
	{
		dataFitInPage							= newDataFitInPage;
	}

	/**
	Marks this data type value as negative.
	*/
	final public void setNegative()
	{
		negative										= true;
	}

	/**
	Sets or clears the null state of the underlying bufferRange.  If the data
	type has no buffer range yet and null is requested then a null bufferRange
	is generated and set as the underlying bufferRange for that data type.
	*/
	final public void setNull(boolean isNull) throws dbexcpException
	{
		// Clearing null, or any call with an existing range, changes the current range in place;
		// only a null request with no range installs a fresh null range.
		if(!isNull || bufferRange != null)
			bufferRange.setNull(isNull);
		else
			setBufferRange(bufferRange.getNullBufferRange());
	}

	/**
	Sets the precision for the data type.
	Note that not all types have a precision.
	@param newPrecision to set.
	*/
	final public void setPrecision(int newPrecision)
	{
		precision										= newPrecision;
	}

	/**
	Sets the scale for the data type.
	Note that not all types have a scale.
	@param newScale to set.
	*/
	final public void setScale(int newScale)
	{
		scale											= newScale;
	}

	/**
	Sets the declared scale for the data type.
	Note that not all types have a scale.
	@param newScale to set.
	*/
	final public void setDeclaredScale(int newScale)
	{
		declaredScale									= newScale;
	}

	/**
	Are the data value known to be exact.  This is typically
	only important with numeric data.
	@param newExact.
	*/
	final public void setExact(boolean newExact)
	{
		exact														= newExact;
	}

	/**
	Sets the SQL type code for this data type.
	@param newSQLType to set.
	*/
	final public void setSQLType(int newSQLType)
	{
		m_SQLType										= newSQLType;
	}

	/**
	Sets the collator for this data type.
	@param newCollator the collator.
	*/
	final public void setCollator(Collator newCollator)
	{
		collator											= newCollator;
	}

	/**
	Gets the string related to this dtInterface.
	@return the string.
	*/
	abstract public String toString();

	/**
	Converts the dtInterface derived object to a string version.
	@return string value.
	@exception dbexcpException on error.
	*/
	public String convertToString() throws dbexcpException
	{
		return toString();
	}

	/**
	Gets the value of the data type.
	@return the value.
	@exception dbexcpException on error.
	*/
	public Object getValue() throws dbexcpException
	{
		// The default value is the string form; subclasses return typed objects instead.
		if(isNull())
			 return null;

		return toString();
	}

	/**
	Constructs and returns the correct data object based on the sql type.
	@param sqlType the SQL type code.
	@return the correct dtBase derived data type value or null.
	@exception dbexcpException on error.
	*/
	public static dtInterface generateDataForSQLDataType(int sqlType) throws dbexcpException
	{
		dtInterface result											= null;

		// Codes not listed here produce no object, and the method returns null.
		switch(sqlType)
		{
			case 6:
			case 7:
			case 8:
			{
				result													= (dtInterface) new dtNumber();
				// These three codes are the inexact numeric types, while the next group is exact.
				result.setExact(false);
				break;
			}
			case 2:
			case 3:
			case 4:
			case 5:
			case 9:
			{
				result											= (dtInterface) new dtNumber();
				result.setExact(true);
				break;
			}
			case 1:
			case 12:
			{
				result													= (dtInterface) new dtString();
				break;
			}
			case 91:
			case 92:
			case 93:
			{
				result													= (dtInterface) new dtDateTime();
				break;
			}
			case 16:
			{
				result													= (dtInterface) new dtBoolean();
				break;
			}
			case 121:
			case 122:
			{
				result													= (dtInterface) new dtBinary();
				break;
			}
			case 30:
			case 40:
			case 123:
			case 124:
			{
				result													= (dtInterface) new dtLob();
				break;
			}
		}

		// The type code is stored on the new object so that codes sharing a class stay distinct.
		if(result != null)
			result.setSQLType(sqlType);

		return result;
	}

	/**
	Constructs and returns the correct data object based on the sql type.
	@param sqlType the SQL type code.
	@param precision to give the dt- type.
	@param scale to give the dt- type.
	@param declaredScale to give the dt- type.
	@return the correct dtBase derived data type value, marked null and
	set with the given precision, scale and declared scale.
	@exception dbexcpException on error.
	*/
	public static dtInterface generateDataForSQLDataType(int sqlType, int precision, int scale, int declaredScale) throws dbexcpException
	{
		// This throws NullPointerException for an unknown SQL type, because the one-argument form
		// returns null for it.
		dtInterface result											= generateDataForSQLDataType(sqlType);
		result.setSQLType(sqlType);
		result.setDataFitInPage(true);
		result.setPrecision(precision);
		result.setScale(scale);
		result.setDeclaredScale(declaredScale);
		// Null is set last, after every attribute is in place, so the returned value carries its
		// declared shape and holds no data.
		result.setNull(true);

		return result;
	}
}
