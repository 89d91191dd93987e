/*
 * Holds the criteria for looking up a routine in the catalog: an optional schema name, the routine
 * name, a specific name, the routine type, the requested parameters and a schema path. Callers
 * fill it through the setters before a lookup, and getParameterCount and getParameterList both
 * read the same parameterList.
 */
package com.taldevex.def;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

public class defRoutineSignature
{
	private collxnVector schemaPath = new collxnVector();
	private String routineSchemaName;
	private String routineName = new String();
	private String routineSpecifcName;
	private int routineType;
	private collxnVector parameterList;

	/**
	 * Strings start empty rather than null and the type starts at -1; defRoutineDefiner treats an
	 * empty specific name as no specific name.
	 */
	public defRoutineSignature()
	{
		routineSchemaName = new String("");
		routineSpecifcName = new String("");
		routineType = -1;
		parameterList = new collxnVector();
	}

	public int getParameterCount()
	{
		return parameterList.size();
	}

	public collxnIEnumerator getParameterList()
	{
		return parameterList.elements();
	}

	public String getRoutineName()
	{
		return routineName;
	}

	public String getRoutineSchemaName()
	{
		return routineSchemaName;
	}

	public String getRoutineSpecifcName()
	{
		return routineSpecifcName;
	}

	public int getRoutineType()
	{
		return routineType;
	}

	public collxnIEnumerator getSchemaPath()
		throws dbexcpException
	{
		return schemaPath.elements();
	}

	/**
	 * Keeps the caller's vector itself, so later changes to that vector show up in the count and
	 * the list.
	 */
	public void setParameterList(collxnVector parameterList)
		throws dbexcpException
	{
		this.parameterList = parameterList;
	}

	public void setRoutineName(String routineName)
	{
		this.routineName = routineName;
	}

	public void setRoutineSchemaName(String routineSchemaName)
	{
		this.routineSchemaName = routineSchemaName;
	}

	public void setRoutineSpecifcName(String routineSpecifcName)
	{
		this.routineSpecifcName = routineSpecifcName;
	}

	public void setRoutineType(int routineType)
	{
		this.routineType = routineType;
	}

	/**
	 * Copies each element into a new vector, so the caller's vector can change afterwards without
	 * altering this path.
	 */
	public void setSchemaPath(collxnVector aSchemaPath)
		throws dbexcpException
	{
		schemaPath = new collxnVector();

		collxnIEnumerator enumeration = aSchemaPath.elements();

		while (enumeration.hasMoreElements())
		{
			schemaPath.addElement(enumeration.nextElement());
		}
	}

	/**
	 * Reads the enumeration to its end, so it is used up once this returns.
	 */
	public void setSchemaPaths(collxnIEnumerator aSchemaPath)
		throws dbexcpException
	{
		collxnVector newSchemaPath = new collxnVector();

		while (aSchemaPath.hasMoreElements())
		{
			newSchemaPath.addElement(aSchemaPath.nextElement());
		}

		setSchemaPath(newSchemaPath);
	}
}
