package com.taldevex.exp;

import com.taldevex.bexp.bexpInterface;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtInterface;
import com.taldevex.tcheck.tcheckChecker;
import com.taldevex.tcheck.tcheckContainerCollection;

// CASE expression: search clauses with their results, the last result being the ELSE value.
// Operands are numbered search clauses first, then results. The value is the result of the
// first search clause that is TRUE, else the last result.
public class expCase extends expBase implements tcheckContainerCollection
{
    /**
     * Search clause i pairs with result i; the results may hold one more entry, the ELSE value,
     * which is read by position as the last element.
     */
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
        return searchClauses.size() + potentialResults.size();
    }

    public expInterface getOperand(int index)
    {
        // Indexes below the clause count name search clauses and the rest name results; with 2
        // clauses and 3 results, operand 3 is result 1.
        int clauses = searchClauses.size();
        if (index < clauses)
        {
            return (expInterface) searchClauses.elementAt(index);
        }
        return (expInterface) potentialResults.elementAt(index - clauses);
    }

    public int getSearchClauseCount()
    {
        return searchClauses.size();
    }

    public int getResultCount()
    {
        return potentialResults.size();
    }

    public expInterface getPotentialResult(int index)
    {
        return (expInterface) potentialResults.elementAt(index);
    }

    public void setPotentialResult(int index, expInterface result)
    {
        potentialResults.setElementAt(result, index);
    }

    // Two CASE expressions are equal when their search clauses and results are.
    public static final boolean compareCaseExpr(expCase case1, expCase case2) throws dbexcpException
    {
        int n = case1.getNumberOfOperands();
        // The clause counts must match too, or 2 clauses with 3 results would pair operand for
        // operand with 3 clauses and 2 results.
        if (n != case2.getNumberOfOperands()
            || case1.searchClauses.size() != case2.searchClauses.size())
        {
            return false;
        }
        for (int i = 0; i < n; i++)
        {
            if (!expOperator.compareExpressions(case1.getOperand(i), case2.getOperand(i)))
            {
                return false;
            }
        }
        return true;
    }

    public collxnIEnumerator getTypeCheckElements() throws dbexcpException
    {
        collxnVector elements = new collxnVector();
        // Type checking visits the operands in operand order: all search clauses first, then the
        // results.
        int n = getNumberOfOperands();
        for (int i = 0; i < n; i++)
        {
            elements.addElement(getOperand(i));
        }
        return elements.elements();
    }

    public tcheckChecker getTypeChecker()
    {
        return new expCaseTypeChecker();
    }

    public boolean isConstant() throws dbexcpException
    {
        // A CASE is constant only when every clause and every result is; one with no operands
        // counts as constant.
        int n = getNumberOfOperands();
        for (int i = 0; i < n; i++)
        {
            if (!getOperand(i).isConstant())
            {
                return false;
            }
        }
        return true;
    }

    // Tests the search clauses in order; only the chosen result is evaluated.
    public void evaluateExpression() throws dbexcpException
    {
        int clauses = searchClauses.size();
        expInterface chosen = null;
        // The loop stops at the first TRUE clause, so later clauses are not evaluated.
        for (int i = 0; i < clauses && chosen == null; i++)
        {
            expInterface clause = (expInterface) searchClauses.elementAt(i);
            clause.evaluate();
            dtInterface truth = clause.getData();
            // A NULL or non-boolean clause value counts as not TRUE, the same as FALSE.
            if (truth instanceof dtBoolean && !truth.isNull()
                && ((dtBoolean) truth).getBooleanValue())
            {
                chosen = (expInterface) potentialResults.elementAt(i);
            }
        }
        // No clause was TRUE, so the last result is taken as the ELSE value.
        if (chosen == null)
        {
            chosen = (expInterface) potentialResults.lastElement();
        }
        chosen.evaluate();
        setData(chosen.getData());
    }

    public String toString()
    {
        StringBuffer text = new StringBuffer("CASE(");
        int n = getNumberOfOperands();
        for (int i = 0; i < n; i++)
        {
            if (i > 0)
            {
                text.append(',');
            }
            text.append(getOperand(i));
        }
        return text.append(')').toString();
    }
}
