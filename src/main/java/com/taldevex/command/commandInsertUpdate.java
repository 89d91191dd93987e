package com.taldevex.command;

import com.taldevex.collxn.collxnVector;

// Base of the INSERT and UPDATE commands, which name a list of target columns.
public abstract class commandInsertUpdate extends commandDML
{
    public collxnVector getColumnList()
    {
        throw new UnsupportedOperationException("gap");
    }
}
