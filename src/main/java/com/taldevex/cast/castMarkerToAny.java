package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtNumber;
import com.taldevex.exp.expInterface;
import com.taldevex.util.utilSQL;

/**
 * Operator used to cast from marker to any type.
 *
 */

public class castMarkerToAny extends castBase
{   
	// System generated cast
	boolean addedBySystem = false;
	
	/**
	 * Evaluates the expression.
	 * @exception dbexcpException thrown on error.
	 */
	public void evaluateOperator() throws dbexcpException
	{   
		//get the source expression
		expInterface sourceExpression = getSourceExpression();

		// get the sqltype from the defDataType of sourceExpression and select the 
		// correct cast operator - if it is not one of the types kept as is,
		// use character.

		int sourceDataType = sourceExpression.getData().getSQLType();
		// The base type drives the pass-through and boolean tests below, separately from the
		// folded SQL type.
		int sourceBaseType = sourceExpression.getData().getBaseType();

		// Codes 4, 5, 9, 30, 40 and 121 are kept; every other code is folded to 1, so source 12
		// with result 91 looks up the (1, 91) factory.
		switch(sourceDataType)
		{
			case 4       :
			case 5       :
			case 9       :
			case 30      :
			case 40      :
			case 121     :
			{	
				break;
			}
			default :
				sourceDataType = 1;
			 	break;
		}

		//get the data
		int resultDataType = getResultDataType();

		// Pass-through happens only for system-added casts; a user cast always goes through the
		// factory below.
		if (addedBySystem &&
			  (sourceDataType == resultDataType ||
				(sourceDataType == 1 && resultDataType == 12) ||
				(sourceBaseType == 1 && (isNumeric(resultDataType)))))
		{	
			//we can just pass through the data for character and character, or numeric,
			// or a numeric and character
			setData(sourceExpression.getData());
		}
		else if (addedBySystem && sourceBaseType == 2 && isNumeric(resultDataType))
		{
			//we can just convert the boolean data to some numeric
			if (sourceExpression.getData().isNull())
			{
				setData(sourceExpression.getData());
			}	
			else
			{
				// An empty string means the boolean text could not be converted, so error 78003 is
				// raised.
				String newStr = convertBooleanToNumeric(sourceExpression.getData().toString());
				if (newStr.length() == 0)
				{	//bad value. we do not know the marker text in order to say the position number 
					// of the marker as in the case of User marker
					throw new dbexcpException(78003, newStr);
				}
				setData(new dtNumber(newStr));
			}
		}
		else
		{	
			//all else, get the cast operator from the cast operator factory.

			castBase castOp = castOperatorType.getCastOperator(sourceDataType, resultDataType);    
			// The delegate gets this operator's result type, length, scale and current data before
			// it is evaluated, and its data becomes this operator's result.
			castOp.setSourceExpression(sourceExpression);
			castOp.setResultDataType(getResultType());
			castOp.setTargetLength(getTargetLength());
			castOp.setTargetScale(getTargetScale());
			castOp.setData(getData());
			castOp.evaluate();

			setData(castOp.getData());
		}
	}
	
	/**
	 * Returns the result data type.
	 * @return int The internal database type value. 
	 */
	public int getResultDataType()
	{
		return (getResultType().getType());
	}
	
	public int getDisplaySize()
	{
		//a target length of 1 reports a display size of 64
		if( 1 == getTargetLength() )
			return 64; 
		else
			return utilSQL.columnDisplaySize(getTargetType(),getTargetLength(),null);
	}

	public boolean getAddedBySystem()
	{
		return addedBySystem;
	}

	public void setAddedBySystem(boolean flag)
	{
		addedBySystem = flag;
	}

	public final boolean isNumeric(int value)
	{
		// True exactly for codes 2 through 10.
		return ((value == 2)
				|| (value == 3)
				|| (value == 9)
				|| (value == 4)
				|| (value == 6)
				|| (value == 7)
				|| (value == 5)
				|| (value == 8)
				|| (value == 10));
	}
}
