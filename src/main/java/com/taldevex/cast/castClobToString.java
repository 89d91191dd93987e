package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtLob;
import com.taldevex.dt.dtString;
import com.taldevex.exp.expInterface;
import com.taldevex.session.sessionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Operator used to cast from Clob to Char/varchar.
 *
 */
public class castClobToString extends castBase
{   
    /**
   * Evaluates the expression.
   * @exception dbexcpException thrown on error.
   */
	public void evaluateOperator() throws dbexcpException
    {   
		//get the source expression
		expInterface sourceExpression = getSourceExpression();
		
		dtBase dt = null;
		String temp = null;
			
		//get the data
		dtInterface srcData = sourceExpression.getData();
		
		// A SQL null gives a null string without reading the lob or checking its length.
		if(srcData.isNull())
		{
			dt = new dtString();
			dt.setNullBufferRange();
		}
		else
		{
			InputStream str = null;
			
			//convert to string
			if (srcData instanceof dtLob)
			{   
				// lob
				str = ((dtLob)srcData).getInputStream();
				ByteArrayOutputStream tempstr = new ByteArrayOutputStream();
				// The lob is read in 2048-byte chunks until read returns -1, so its whole content
				// is held in memory.
				byte[] tempbuffer = new byte[2048];
				int noread = 0;
				
				try
				{	
					while ((noread = str.read(tempbuffer)) != -1)
					{	
						tempstr.write(tempbuffer,0,noread);
					}
				}
				catch (IOException ie)
				{    
					// A read failure becomes error 82001 carrying the IOException text.
					throw new dbexcpException(82001, ie.toString());
				}
				try
				{    
					temp = new String(tempstr.toByteArray(),"UTF8");
				}
				catch (UnsupportedEncodingException enc)
				{   
					Object[] args = { new String("UTF8") };
					throw new dbexcpException(75001, args);
				}
			}
			else
			{	temp = srcData.toString();
			}
			
			int intLength = getTargetLength();
			int tempstrlength = temp.length();
			
			// A target length of 0 or less means no limit. Target 5 with "abcdefgh" (8 chars)
			// gives "abcde", and warning 1009 is added to the session while the statement goes on.
			if (intLength > 0 && intLength < tempstrlength)
			{
				//throw right truncation warning
				temp = temp.substring(0, intLength);
				sessionManager.getSessionManager();
				sessionManager.getCurrentSession().addSQLStatementWarning
					(new dbexcpException (1009));
			}
			dt = new dtString(temp);
		}
		
		//set the data type
		dt.setSQLType(getResultDataType());
		// The collator is copied from the source, for null results as well.
		dt.setCollator(srcData.getCollator());
		setData(dt);
	}
	
	/**
	 * Returns the expression to be used for the cast operation.
	 * @param e Source expression.
     * @param requiredType SQL Type of the column.
	 */
	public expInterface getCastOperator(expInterface e, defDataType requiredType)
	{
		castBase castOp = new castClobToString();
		castOp.setSourceExpression(e);
		castOp.setResultDataType(requiredType);
		return castOp;
	}   
	
	public int getResultDataType()
	{
		return java.sql.Types.CHAR;
	}
	
	public int getDisplaySize()
	{
		return 0;
	}
}
