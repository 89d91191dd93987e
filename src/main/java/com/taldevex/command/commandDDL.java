package com.taldevex.command;

import com.taldevex.api.apiBindParameter;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;

// Base of the DDL commands.
public abstract class commandDDL implements commandInterface
{
    /**
     * Stays 0 unless a command sets it.
     */
    private int rowsAffected;

    // A DDL command that no code tells apart by its id (CREATE and DROP INDEX, CREATE SCHEMA,
    // DROP VIEW) answers 0; the others give their own.
    public int getCommandId()
    {
        return 0;
    }

    // The schema a statement names, or the session's current schema when it names none.
    protected static String schemaNameOf(parseToken schemaToken)
    {
        // A schema token with no string value counts as no schema, so the current schema applies.
        return (schemaToken == null || schemaToken.getStringValue() == null)
            ? sessionManager.getCurrentSession().getCurrentSchemaName()
            : schemaToken.getStringValue();
    }

    public void bind(apiBindParameter[] bindParameters) throws dbexcpException
    {
        // A DDL statement has no parameter markers: nothing to bind.
    }

    public void clearBindData() throws dbexcpException
    {
        // No bound data is kept by a DDL statement.
    }

    /**
     * Each call returns a fresh enumerator over the shared empty vector.
     */
    public collxnIEnumerator describe(int index) throws dbexcpException
    {
        // A DDL statement returns no result set: no column is described.
        return collxnVector.m_nullVector.elements();
    }

    public collxnVector getMarkerList()
    {
        // No markers; the caller takes null as the empty list.
        return null;
    }

    public int getMarkerListSize()
    {
        // 0 to match the null marker list.
        return 0;
    }

    public int getResultSetCount()
    {
        // 0, in line with getResultSetExist returning false.
        return 0;
    }

    public boolean getResultSetExist()
    {
        return false;
    }

    public int getRowsAffected()
    {
        return rowsAffected;
    }

    protected void setRowsAffected(int rowsAffected)
    {
        this.rowsAffected = rowsAffected;
    }

    public void releaseResources() throws dbexcpException
    {
        // A DDL statement holds no scan or cursor once it has run.
    }
}
