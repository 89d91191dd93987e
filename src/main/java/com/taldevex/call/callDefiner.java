package com.taldevex.call;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defArea;
import com.taldevex.def.defBase;
import com.taldevex.def.defColumn;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refTable;
import com.taldevex.syscat.syscatStatic;

/**
 * A Definer for the CALL statement.
 */

public class callDefiner extends defBase {

	public callDefiner()
	{
	}

	/**
	 * Defines the command by delegating to the base definer.
	 */
	public void define(compileContext builtCompCxt) throws dbexcpException
	{
		super.define(builtCompCxt);
	}
	/**
	 * Define all the columns in this expression.
	 * @param exp_cc Compile context.
	 * @exception dbexcpException Thrown on error.
	 */
	protected void defineColumns(compileContext exp_cc) throws dbexcpException
	{
		defArea defines = exp_cc.getDefArea();
		refTable rTable = null;
		parseToken tblName = null;

		// Every column named in a CALL must be qualified by a trigger alias; an unqualified or
		// unknown qualifier raises error 15004.
		collxnIEnumerator columns = 
			defines.getColExpVector().elements();

		while(columns.hasMoreElements())
		{
			expInterface es = (expInterface)columns.nextElement();

			if(es instanceof expColumn)
			{
				expColumn ec = (expColumn)es;

				/* Get table information from the column */
				tblName = ec.getTableName();

				/* check if we got all information? */
				if (tblName == null)
					error(15004, ec.getColumnName());

				syscatStatic.getSchemaId
						(getSessionManager().getCurrentSession().
										getCurrentSchemaName());

					// The lookup uses the qualifier's text; -1 means no trigger alias by that
					// name.
					int aliasNum = defines.searchTriggerAlias(tblName.getStringValue(), true);
					if (aliasNum == -1)
					{
						error(15004, ec.getColumnName());
					}
					else
					{
						// The column is flagged to use the update value only when isNewAlias
						// reports the alias as new.
						ec.setUpdateValueFlag((defines.isNewAlias(aliasNum)));
						ec.setCorrelatedRefFlag(true);
					}

				rTable = defines.getTriggerRefTable(aliasNum);

				defColumn dCol = getColumnDef(ec,rTable);

				/* Setting Expression with definition. */
				if(dCol == null)
				{
					// The column is missing from the alias's table; error 15018 names column,
					// schema and table.
					Object[] args = { ec.getColumnName().getStringValue(), 
														rTable.getSchemaName().getStringValue(),
														rTable.getTableName().getStringValue()};
					throw new dbexcpException(15018, args);
				}
				else
					ec.setDefAndTabRef(dCol,rTable);

				// Called once for every resolved column, including repeated columns of the same
				// table.
				defines.addTableReference(rTable);
			}
		}
	}

	/**
	 * Define all the SQL Routines called in this expression.
	 * @param exp_cc Compile context.
	 * @exception dbexcpException Thrown on error.
	 */
	protected void defineSQLRoutines(compileContext exp_cc) throws dbexcpException
	{
		callCommand cc = (callCommand)exp_cc.getCommand();
		// A CALL has exactly one routine to define: the command's own.
		defineSQLRoutine(cc.getRoutine());
	}

	/**
	 * Return schema search path for error message.
	 */
	protected String getPath() throws dbexcpException
	{
		String str = new String();

		collxnIEnumerator e = getSessionManager().getCurrentSession().getCurrentPath().elements();
		while(e.hasMoreElements())
		{
			// Each entry is followed by "; ", so path A, B gives "A; B; " and an empty path gives
			// "".
			str = str + (String) e.nextElement() + "; ";
		}
		return str;
	}

}//class
