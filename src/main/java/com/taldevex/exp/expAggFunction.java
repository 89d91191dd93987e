package com.taldevex.exp;

import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;

// Aggregate function (COUNT, MIN, MAX, SUM, AVG).
//
// The query driving it calls resetAggregate() at the start of each group, accumulate() once per
// row of the group (with the row current: the argument is evaluated then), and evaluates the
// aggregate after the last row of the group: its value is then the aggregate of the group
// (generateResult). With DISTINCT, equal argument values count once.
public abstract class expAggFunction extends expSQLFunction
{
    private boolean distinct = false;

    // Argument values seen in the group, for DISTINCT.
    private collxnHashtable seenValues;

    public void setDistinct()
    {
        distinct = true;
    }

    public boolean isDistinct()
    {
        return distinct;
    }

    // Starts a new group.
    public void resetAggregate() throws dbexcpException
    {
        // A fresh set per group, so DISTINCT values seen in one group do not suppress them in the
        // next.
        seenValues = distinct ? new collxnHashtable() : null;
        resetValue();
    }

    // Adds the current row to the group: the argument is evaluated and, unless it is NULL or
    // (with DISTINCT) a value seen already, folded into the aggregate.
    public void accumulate() throws dbexcpException
    {
        expInterface argument = getOperand(0);
        argument.evaluate();
        dtInterface value = argument.getData();
        // A NULL never enters the DISTINCT set and never reaches accumulateValue.
        if (value == null || value.isNull())
        {
            accumulateNull();
            return;
        }
        if (distinct)
        {
            // The set is created here too when accumulate runs before any resetAggregate.
            if (seenValues == null)
            {
                seenValues = new collxnHashtable();
            }
            // The key is a copy, kept apart from the argument's data, which is set again for each
            // row. The character flag and collator travel with it for comparing text keys.
            bufferRange copy = value.getBufferRange().makeCopy();
            copy.setCharBufFlag(value.isCharacter());
            if (value.getCollator() != null)
            {
                copy.setCollator(value.getCollator());
            }
            if (seenValues.get(copy) != null)
            {
                return;
            }
            seenValues.put(copy, copy);
        }
        accumulateValue(value);
    }

    // The value comes from the rows accumulated; the argument is not evaluated again (the rows
    // of the group are gone by then).
    public void evaluateExpression() throws dbexcpException
    {
        evaluateOperator();
    }

    // An aggregate is no constant: its value changes with the group.
    public boolean isConstant() throws dbexcpException
    {
        return false;
    }

    // Clears the running aggregate.
    protected abstract void resetValue() throws dbexcpException;

    // Folds a non-null argument value into the running aggregate.
    protected abstract void accumulateValue(dtInterface value) throws dbexcpException;

    // A NULL argument is left out of every aggregate but COUNT(*).
    protected void accumulateNull() throws dbexcpException
    {
    }
}
