package com.taldevex.dview;

import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defSchemaObjectName;

// DROP VIEW command.
public class dviewCommand extends commandDDL
{
    private defSchemaObjectName viewName;

    public void execute() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setViewName(defSchemaObjectName viewName)
    {
        this.viewName = viewName;
    }

    // Drops the views that depend on the given column; the last argument is true for CASCADE.
    public static void dropDependentViews(int schemaId, int tableId, int columnId,
                                          boolean dropBehavior) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
