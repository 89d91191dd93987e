package com.taldevex.dt;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.sort.sortISortable;

import java.io.InputStream;
import java.io.Serializable;
import java.text.Collator;

/**
* The dtInterface interface must be implemented
* by all Data Types
*/
public interface dtInterface	extends dtConstants,
								Serializable,
								sortISortable
{
	//returns a value less than, equal to or greater than zero
	//when this value is less than, equal to or greater than the other
	public int	compareTo(Object value)	   throws dbexcpException;
	/**
	 * Part of the contract every data type must meet; equals and hashCode must agree as usual for
	 * Java objects.
	 */
	public boolean equals(Object value);
	public int	hashCode();

	//get base type of the data value
	public int		getBaseType();

	//get display size of the data value
	public int		getDisplaySize();

	public int		getPrecision();
	public void		setPrecision(int value);

	public int		getScale();
	public void		setScale(int value);

	public int		getDeclaredScale();

	public void		setDeclaredScale(int scale);

	public void		setExact(boolean value);

	//get Java.sql.Types value of the column
	public int			getSQLType();
	//set   Java.sql.Types value of the column
	public void			setSQLType(int value);

	public Object getValue()
		throws dbexcpException;

	public boolean isDataFitInPage();
	public void setDataFitInPage(boolean value);

	/**
	 * The buffer holds the stored bytes; setBufferRange may also refresh state held in the
	 * implementing class.
	 */
	public bufferRange	getBufferRange();
	public void			setBufferRange(bufferRange	value)
		throws dbexcpException;

    public InputStream getInputStream()
        throws dbexcpException;

	public void			setNullBufferRange()
		throws dbexcpException;
	/**
	 * A null value keeps a buffer; isNull reports this, and getValue returns Java null for it.
	 */
	public boolean		isNull();
	public void			setNull(boolean value)
	    throws dbexcpException;

	public boolean	    isNegative();

	//is a numeric data type
	public boolean	isNumeric();

	//is a character data type
	public boolean	isCharacter();

	public String toString();

	/**
	 * Unlike toString, this can report a failure through dbexcpException.
	 */
	public String convertToString()
	    throws dbexcpException;

    public Collator		getCollator();
    public void			setCollator(Collator coll);

}
