/*
 * Casts character data to a large-object value whose SQL type a subclass supplies through
 * getResultDataType; type 40 passes the string data through unchanged, while any other type wraps
 * the string's input stream in a new lob and keeps a null source null.
 */
package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtLob;
import com.taldevex.dt.dtString;

import java.io.IOException;

/**
 *  Operator used to cast from character to lob.
 *
 */
 
abstract public class castStringToLob extends castBase
{   
	public void evaluateOperator() throws dbexcpException
	{   
		//get the source expression
		dtBase sourceString = (dtBase) (dtString) getSourceExpression().getData();
		dtBase dt = null;
		
		if (getResultDataType() == 40)
		{    
			setData(sourceString);
		}
		else
		{
			if( sourceString.isNull() )
			{	
				dt = new dtLob();
				dt.setNullBufferRange();
			}
			else
			{	
				int slength = 0;
				try
				{    
					// The lob length is the byte count the stream reports as available; if that
					// call fails, the string's precision is used instead.
					slength = sourceString.getInputStream().available();
				}
				catch (IOException ie)
				{
					slength = sourceString.getPrecision();
				}
				
				dt = new dtLob(sourceString.getInputStream(), slength);    
			}
			dt.setSQLType(getResultDataType());
			dt.setCollator(sourceString.getCollator());
			setData(dt);
		}
		
	}
	
	/*
	 * The real methods to be overwritten by sub classes.
	 */
	abstract public int getResultDataType();
}
