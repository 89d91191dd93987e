/*
 * Holds the parsed description of a routine: its names, identifiers, language and access settings,
 * and the lists of parameters, returns, casts and body statements. The list setters append rather
 * than replace, so repeated calls build each list in call order. Setting the routine name also
 * sets the specific name to the same object, so a distinct specific name must be set afterwards.
 */
package com.taldevex.def;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.parse.parseToken;

public class defRoutine
{
    /**
     * Schema-qualified routine name; through setRoutineName it also becomes the specific name.
     */
    private defSchemaObjectName routineName;
    private int schemaId;
    private int routineId;
    private int routineType;
    private collxnVector parameters;
    private int language;
    private defSchemaObjectName specificRoutineName;
    private boolean deterministic;
    private int dataAccess;
    private parseToken externalName;
    private int parameterStyle;
    private collxnVector returnsList;
    private collxnVector castsList;
    private collxnVector routineBody;
    private boolean reentrant = false;

    /**
     * Numeric settings start at -1, and names, external name and lists start as new empty objects,
     * so getters never meet a null holder; parameterStyle keeps Java's default 0.
     */
    public defRoutine()
    {
        routineName = new defSchemaObjectName();
        schemaId = -1;
        routineId = -1;
        routineType = -1;
        parameters = new collxnVector();
        language = -1;
        specificRoutineName = new defSchemaObjectName();
        deterministic = false;
        dataAccess = -1;
        externalName = new parseToken();
        returnsList = new collxnVector();
        castsList = new collxnVector();
        routineBody = new collxnVector();
    }

    /**
     * Casts, returns and parameter list are returned as enumerations, while getParameters and
     * getRoutineBody return the vector itself, so changes through those two reach this object.
     */
    public collxnIEnumerator getCastsList()
    {
        return castsList.elements();
    }

    public int getDataAccess()
    {
      return dataAccess;
    }

    public parseToken getExternalName()
    {
      return externalName;
    }

    public int getLanguage()
    {
      return language;
    }

    public boolean isDeterministic()
    {
        return deterministic;
    }

    public collxnVector getParameters()
    {
        return parameters;
    }

    public collxnIEnumerator getParameterList()
    {
        return parameters.elements();
    }

    public int getParameterCount()
    {
        return parameters.size();
    }

    public int getParameterStyle()
    {
        return parameterStyle;
    }

    public collxnIEnumerator getReturnsList()
    {
        return returnsList.elements();
    }

    public collxnVector getRoutineBody()
    {
        return routineBody;
    }

    public int getRoutineId()
    {
        return routineId;
    }

    public int getSchemaId()
    {
        return schemaId;
    }

    public parseToken getRoutineName()
    {
        return routineName.getObjectName();
    }

    public parseToken getRoutineSchemaName()
    {
        return routineName.getSchemaName();
    }

    public int getRoutineType()
    {
        return routineType;
    }

    public boolean isReentrant()
    {
        return reentrant;
    }

    public parseToken getSpecificName()
    {
        return specificRoutineName.getObjectName();
    }

    public parseToken getSpecificSchemaName()
    {
        return specificRoutineName.getSchemaName();
    }

    /**
     * Appends one entry; setParameterList, setReturnsList and setRoutineBody append the same way.
     */
    public void setCastsList(defParameter castsList)
    {
        this.castsList.addElement(castsList);
    }

    public void setDataAccess(int dataAccess)
    {
        this.dataAccess = dataAccess;
    }

    public void setExternalName(parseToken externalName)
    {
        this.externalName = externalName;
    }

    public void setLanguage(int language)
    {
        this.language = language;
    }

    public void setDeterministic(boolean deterministic)
    {
        this.deterministic = deterministic;
    }

    public void setParameterList(defParameter parameters)
    {
        this.parameters.addElement(parameters);
    }

    public void setParameterStyle(int parameterStyle)
    {
        this.parameterStyle = parameterStyle;
    }

    public void setReturnsList(defParameter returnsList)
    {
        this.returnsList.addElement(returnsList);
    }

    public void setRoutineBody(defSQLBodyStatement routineBody)
    {
        this.routineBody.addElement(routineBody);
    }

    public void setRoutineId(int routineId)
    {
        this.routineId = routineId;
    }

    public void setReentrant(boolean reentrant)
    {
        this.reentrant = reentrant;
    }

    public void setSchemaId(int schemaId)
    {
        this.schemaId = schemaId;
    }

    public void setRoutineName(defSchemaObjectName routineName)
    {
        this.routineName = routineName;
        // The specific name is the same object as the routine name until setSpecificRoutineName is
        // called after this.
        setSpecificRoutineName( routineName );
    }

    public void setRoutineType(int routineType)
    {
        this.routineType = routineType;
    }

    public void setSpecificRoutineName(defSchemaObjectName specificRoutineName)
    {
        this.specificRoutineName = specificRoutineName;
    }

}
