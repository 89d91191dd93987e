package com.taldevex.call;

import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.commandDMLDQL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtLob;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expCorrelation;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expRoutine;
import com.taldevex.session.sessionManager;
import com.taldevex.tcheck.tcheckContainerArray;
import com.taldevex.table.tableRow;

/**
 * Command for the CALL statement.
 *
 */

public class callCommand extends commandDMLDQL implements tcheckContainerArray
{
	/**
	 * The constructor sets this so getRoutine never returns null; callParser then replaces it with
	 * the parsed routine through setRoutine.
	 */
	private expRoutine routine;
	/**
	 * Only stored and returned by this class; stays 0 until setResultSetCount is called.
	 */
	private int resultSetCount = 0;

	/**
	 * The purpose for this constructor is to create an
	 * instance of the expression.
	 */
	public callCommand() throws dbexcpException
	{
		routine = new expRoutine();
	}

	/**
	 * Evaluates the routine expression.
 	 * @exception dbexcpException Thrown on error.
	 */
	public void execute() throws dbexcpException
	{
		routine.evaluate();
	}

	/**
	 * Verifies the commands result set exists.
	 * @return boolean Always false for this command.
	 */
	public boolean getResultSetExist()
	{
		// CALL reports no result set through this flag, whatever resultSetCount holds.
		return false;
	}

	/**
	 * Sets the cached procedure result set count.
	 * @param resultSetCount the number of result set items.
	 */
	public void setResultSetCount(int resultSetCount)
	{
		this.resultSetCount = resultSetCount;
	}

	/**
	 * Gets the cached procedure result set count.
	 * @return resultSetCount the number of result set items.
	 */
	public int getResultSetCount()
	{
		return resultSetCount;
	}

	/**
	 * Gets the command identifier.
	 * @return command identifier.
	 */
	public int getCommandId()
	{
		return 6;
	}

	/**
	 * get the routine closure
	 * required for compiling SQL procedure and 
	 * SQL function
         */
	public expRoutine getRoutine()
	{
		return routine;
	}

	/**
	 * Gets the required information for type checking the command.
	 * @return Object[] A list of objects for type checking.
	 */
	public Object[] getTypeCheckArray()
	{
		// Type checking of a CALL sees only the routine expression.
		Object [] typeArray = {routine};
		return typeArray;
	}

	/**
	 * Release any resources used by the command.
	 */
	public void releaseResources()
	{
	}

	/**
	 * Sets the routine's column operands from the values of the given row.
	 * @param row The current row containing the values.
	 * @param usedCurrentRow The attribute indicating use of the current value.
	 * @exception dbexcpException Thrown on error.
	 */
	public void setArgumentValues(tableRow row, 
								  boolean usedCurrentRow) throws dbexcpException
	{
		// The operand index i counts every type-check element, not just columns, so each column
		// replaces the operand at its own position and other operands are left as they are.
		collxnIEnumerator defList = routine.getTypeCheckElements();
		dtInterface ed;
		int i=0;
		int colPos;
		int dtype = 0;
		expInterface t = null;
		expCorrelation tr;
		bufferRange range;
		
		while(defList.hasMoreElements())
		{
			t = (expInterface)defList.nextElement();
			
			if(t instanceof expColumn)
			{
				// A new correlation and data holder are built on every call, so each row gets
				// holders bound to its own buffers.
				tr = new expCorrelation((expColumn)t);
				dtype = tr.getSQLDataType();
				ed = null;
				
				// Codes 1, 12 and any unlisted code get dtString; 2 to 9 get dtNumber; 16
				// dtBoolean; 30 and 40 dtLob; 91 to 93 dtDateTime.
				switch (dtype) 
				{
					case 1 :
					case 12 :
						ed = new dtString();
						break;
						
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
						ed = new dtNumber();
						break;
						
					case 16:
						ed = new dtBoolean();
						break;
						
					case 30:
					case 40:
						ed = new dtLob();
						break;
						
					case 91:
					case 92:
					case 93:
						ed = new dtDateTime();
						break;
						
					default:
						ed = new dtString();
						break;
				}
				
				colPos = tr.getColumnOrdinalPosition();
				if (usedCurrentRow)
				{
					// column value will reflect old or current value;
					// it depends on usedCurrentRow being true or false.
					ed.setBufferRange(row.getFieldValue(colPos));
				}
				else
				{	
					// Need the updated value of the column.
					range = row.getFieldUpdateValue(colPos);
					// No pending update for this column, so the stored value is used instead.
					if(range == null)
					{
						ed.setBufferRange(row.getFieldValue(colPos));
					}
					else
					{
						ed.setBufferRange(range);
					}
				}
				
				// SQL type, scale and precision come from the column expression, not the row, so
				// the buffer is read with the column's declared type.
				ed.setSQLType(t.getData().getSQLType());
				ed.setScale(t.getData().getScale());
				ed.setPrecision(t.getData().getPrecision());
				tr.setData(ed);
				routine.setOperand(i, tr);
			}
			// Advanced for non-column elements too, keeping i equal to the element's position.
			i++;
		}
	}
	private sessionManager fetchSessionManager()
	{
		return sessionManager.getSessionManager();	
	}

	/**
	 * set routine
	 */
	public void setRoutine(expRoutine r)
	{
		routine = r;
	}
}
