package com.taldevex.exp;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtLob;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;
import com.taldevex.lob.lobAccess;
import com.taldevex.tcheck.tcheckChecker;
import com.taldevex.tcheck.tcheckElement;

/**
* Assignment Operator.
* <p>
* Assigns an arbitrary expression to a leaf operand (expColumn).
* Op(0) = source, Op(1) = dest.<br>
* <p>
* Other functions: <br>
* Provide a means for the generator to get the ColumnID of
* the destination (expColumn) operator.  Provides access to
* the source operand.
*<p>
*/
public class expAssign
 extends expBinaryOperator
 implements tcheckElement
{
    /**
     * When true, range, precision and null checks are skipped and assignment goes on with the data
     * as it stands.
     */
    boolean deferErrors = false;

	/**
	* Constructor.
	* @param source
	* @param dest
	*/
	public expAssign(expInterface source, expInterface dest)
	{
		setOperand(0, source);
		setOperand(1, dest);
	}


	/**
	* Evaluate the present assignment operator.
	*
	* Cases:
	* 	constant to leaf  (literal or marker to column)
	* 	column to leaf    (column to column)
	* 	op to leaf        (general expression to leaf)
	*/
	public void evaluateOperator() throws dbexcpException
	{
		// Operand 0 is the source expression and operand 1 is the destination column.
		expInterface leftOp  = getOperand(0);
		expInterface rightOp = getOperand(1);

		//
		// Check string length before assignment
        //

        if ((!leftOp.getData().isNull()) && leftOp.getData().getBaseType()==2 &&
            (rightOp.getData().getBaseType()==2) )
        {
			//Check and pad for fixed length strings
            if (
				!( ((dtString)leftOp.getData()).
                   adjustDataAndPrecisionTo( (dtString)rightOp.getData() ) )
				&& ! deferErrors
                )
			    throw new dbexcpException(25201,
									  leftOp.getData().toString());

		}

		//
		// Convert to internal type
		// Check resolution before assignment
		//

        if ((!leftOp.getData().isNull()) && leftOp.getData().getBaseType()==1
		    && rightOp.getData().getBaseType()==1)
		{
			// Get the source data
			dtNumber sourceData = ((dtNumber)leftOp.getData());
			dtNumber data;

			// Check resolution
			dtNumber targetData = ((dtNumber)rightOp.getData());
			// Despite its name, this holds the target's SQL type, which picks the truncation
			// rules.
			int sourceType = targetData.getSQLType();
			int precision = targetData.getPrecision();
			int scale = targetData.getScale();

			// if the target datum is exact numeric,
			// truncate the scale as needed and check precision
			if( targetData.isExact() )
				data = sourceData.truncateExcessScaleAndEnforcePrecision(
						sourceType, precision, scale, deferErrors);
			// or if the target datum is approximate numeric
			// truncate the precision as needed and check range
			else
			{
				String ps = sourceData.truncateExcessPrecision(
														precision);
				// if the we need new data based on truncated string
				if(ps != null)
					data = new dtNumber(ps);
				else
					data = sourceData;

				// Truncating precision need not bring the value into REAL range, so the float
				// bound is checked separately.
				if(sourceType == java.sql.Types.REAL)
				{
					double dv = data.doubleValue();
					// check range in case truncation did not adjust dv
					if(dv > 3.4028234663852886E38
							|| dv < -3.4028234663852886E38)
					{
						if(! deferErrors)
						{
							throw new dbexcpException(
								25203,
								data.toString());
						}
					}
				}
			}

			// The numeric branch returns here and skips the null and LOB checks that follow.
			setData(data);
		}
		else
		if ( !(
            ((expColumn) rightOp).
			getColumnRef().
			getRefDefColumn().
			isColumnNullable()
				)
			&&
			( leftOp.getData().isNull() )
			&& ! deferErrors
		   )
 		{
			// The message takes one argument, filled with an empty string.
			Object[] values = new Object[1];
			values[0]= "";
			throw new dbexcpException(25204, values);
		}


		//
		// LOB assignment
		//
		else if ( !leftOp.getData().isNull()	&&
		             ( rightOp.getData().getBaseType()==7) )
		{
			// The LOB is built in the destination column's table, and the destination datum is
			// pointed at the stored LOB's buffer.
			lobAccess i = new lobAccess();
			i.createLob(((expColumn)rightOp).getColumnRef().getTableRef(),
						rightOp.getData(),
						leftOp.getData());

			dtBase dest = (dtLob) rightOp.getData();
			dest.setBufferRange(i.getBufferRange());
			setData(dest);
		}

		//
		// All Other Cases
		//
		else
		{
			// Any other case, including null into a nullable column, passes the source datum
			// through unchanged.
			setData(leftOp.getData());
		}
	}

	/**
	* Return the column ID of the destination operand.
	* @return destination column ID
	*/
	public int getColumnId()
	{
		//Destination column must be expColumn operator
		return ((expColumn)getOperand(1)).getColumnId();
	}

	/**
	* Get the result buffer of the assignment operator.
	*/
	public bufferRange getResultBuffer() {
		return getData().getBufferRange();
	}

	/**
	* Get the flag indicating the data is too large for a page
	*/

	public boolean getIndexToDataFlag() {
		// True when the data will not fit in a page and must be stored apart from it.
		return ! getData().isDataFitInPage();
	}




	/**
	* Get source data
	*/
	public expInterface getSourceOperand()
	{
		return getOperand(0);
	}
	/**
	* Get destination data
	*/
	public expInterface getTargetOperand()
	{
		return getOperand(1);
	}

    /**
     * Get the type checking object
     */
	public tcheckChecker getTypeChecker()
	{
		return new expAssignTypeChecker();
	}

    /**
     * Replace source operand
     */
    public void setSourceOperand(expInterface replacementExpr)
    {
	    setOperand(0, replacementExpr);
    }

    /**
     * Defers returning any errors until later in execution
     **/
    public void setDeferErrors(boolean deferErrors)
    {
        this.deferErrors = deferErrors;
    }
}
