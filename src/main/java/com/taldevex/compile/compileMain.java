package com.taldevex.compile;

import com.taldevex.command.commandInterface;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defArea;
import com.taldevex.exp.expInterface;

// Compiles one SQL statement into a command.
public class compileMain
{
    private String sql;

    public compileMain(String sql)
    {
        this.sql = sql;
    }

    public commandInterface compile() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Compiles a statement against an existing def area, as done for trigger bodies.
    public commandInterface compile(defArea area, boolean flag) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void typeCheck(expInterface expression) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
