package com.taldevex.exp;

import com.taldevex.bexp.bexpInterface;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

// CASE expression: search clauses with their results, the last result being the ELSE value.
public class expCase extends expBase
{
    private collxnVector searchClauses = new collxnVector();
    private collxnVector potentialResults = new collxnVector();

    public void addSearchClause(bexpInterface clause)
    {
        searchClauses.addElement(clause);
    }

    public void addPotentialResult(expInterface result)
    {
        potentialResults.addElement(result);
    }

    public int getNumberOfOperands()
    {
        throw new UnsupportedOperationException("gap");
    }

    public static final boolean compareCaseExpr(expCase case1, expCase case2) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
