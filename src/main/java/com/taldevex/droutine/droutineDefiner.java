package com.taldevex.droutine;

import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;

// Definer of DROP FUNCTION, PROCEDURE, ROUTINE and SPECIFIC: finds the routine the command names
// by its signature (15025 when none matches).
public class droutineDefiner extends defBase
{
    protected void defineSQLRoutines(compileContext context) throws dbexcpException
    {
        // The command is cast to droutineCommand; any other command type throws ClassCastException
        // here.
        defineSQLRoutine(((droutineCommand) context.getCommand()).getRoutine());
    }
}
