package com.taldevex.command;

import com.taldevex.ref.refTable;

// Base of the data manipulation commands, which work on one target table.
public abstract class commandDML extends commandDMLDQL
{
    public refTable getTable()
    {
        throw new UnsupportedOperationException("gap");
    }
}
