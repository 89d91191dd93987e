package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtLob;
import com.taldevex.dt.dtNumber;

/**
 * LENGTH operator.
 */
public class expLength
 extends expSQLFunction
  implements expISQLFunction
{

	/**
	* Evaluate the LENGTH function.
	* @return length of string
	*/
	public dtInterface generateResult()
		throws dbexcpException
	{
		dtInterface resultLength;
		dtInterface data;

		data = getOperand(0).getData();

		//if the operand is null, return a null result
		if( data.isNull() )
		{
			resultLength = new dtNumber();
			resultLength.setNull(true);
		}
		else
		if (!(data instanceof dtLob)) {
			// Length is in UTF-16 chars of the converted string, not bytes; for a CHAR value it
			// includes any padding.
			int len = data.convertToString().length();
			String S = new Integer(len).toString();
			resultLength = new dtNumber(S);
		}
		else if (
			!(((dtLob)data).getLobAccess().getBufferRange().isNull())
			)
		{
			// A LOB with a non-null buffer range uses the stored LOB length, not a string
			// conversion.
			int len = ((dtLob)data).getLobAccess().getLobLength();
			String S = new Integer(len).toString();
			resultLength = new dtNumber(S);
		}
		else
		{
			// A LOB with a null buffer range gives a number with a null buffer range, not a flag
			// set by setNull.
			resultLength = new dtNumber();
			resultLength.setNullBufferRange();
		}

		return resultLength;
	}

	/**
	 * getFunctionID
	 * Integer identifier of the function.
	 */
	public int getFunctionID() {
		// Fixed identifier that tells this function apart from the other SQL functions.
		return 281;
	}
}
