package com.taldevex.cview;

import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;

// Definer of CREATE VIEW: defines the query of the view as the current query block (its * items
// expanded), then gives the view its columns from the query's select list.
public class cviewDefiner extends defBase
{
    public void define(compileContext context) throws dbexcpException
    {
        cviewCommand command = (cviewCommand) context.getCommand();
        // Defines the view's first query block. The finally block clears it even when define
        // fails.
        context.setCurrentQueryBlock(command.getViewQueryTop().getQueryBlockAt(0));
        try
        {
            super.define(context);
        }
        finally
        {
            context.setCurrentQueryBlock(null);
        }
        // The column list is prepared only after the select list is defined.
        command.prepareColumnList(null);
    }

    protected void defineAllColumns(compileContext context) throws dbexcpException
    {
        // Only the * items of the view's block are expanded.
        expandAsterisks(context.getCurrentQueryBlock());
    }
}
