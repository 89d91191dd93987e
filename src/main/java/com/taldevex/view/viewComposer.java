package com.taldevex.view;

import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defTable;
import com.taldevex.def.defView;
import com.taldevex.ref.refTable;

// Composes view definitions into the queries that reference them.
public class viewComposer
{
    private compileContext context;

    public viewComposer(compileContext context)
    {
        this.context = context;
    }

    public void processView(refTable table, defTable tableDef, defView view, boolean flag,
                            Object arg1, Object arg2) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
