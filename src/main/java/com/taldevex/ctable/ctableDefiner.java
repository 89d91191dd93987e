package com.taldevex.ctable;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;
import com.taldevex.def.defTable;

// Semantic checks of CREATE TABLE.
public class ctableDefiner extends defBase
{
    // Checks the default values of the columns of the table against their types.
    protected void checkDefaultValues(defTable table) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Checks that at most one of the given columns is an identity column.
    protected void checkIdentityDuplicate(compileContext context, collxnIEnumerator columns)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
