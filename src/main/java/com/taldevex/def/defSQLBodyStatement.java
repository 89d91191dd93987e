/*
 * Records one statement of a routine body: its type code, its text and the routine expressions
 * found in it, which setRoutine collects in the order they are added.
 */
package com.taldevex.def;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expInterface;

public class defSQLBodyStatement
{
	private int statementType;
	private String statementText;
	/**
	 * Starts as the shared empty vector, and no new vector is allocated until the first routine is
	 * added.
	 */
	private collxnVector routines = collxnVector.m_nullVector;

	/**
	 * Returns the routine expressions added through setRoutine
	 */
	public collxnVector getRoutines()
	{
		return routines;
	}

	public String getStatementText()
	{
		return statementText;
	}

	public int getStatementType()
	{
		return statementType;
	}

	public void setRoutine(expInterface parseNodeExpr)
		throws dbexcpException
	{
		if (routines == collxnVector.m_nullVector)
		{
			routines = new collxnVector();
		}

		routines.addElement(parseNodeExpr);
	}

	public void setStatementText(String statementText)
	{
		this.statementText = statementText;
	}

	public void setStatementType(int statementType)
	{
		this.statementType = statementType;
	}
}
