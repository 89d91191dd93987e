package com.taldevex.ref;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandInterface;
import com.taldevex.command.commandWhere;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defTrigger;
import com.taldevex.dt.dtBoolean;
import com.taldevex.exp.expInterface;
import com.taldevex.syscat.syscatTriggerColumns;
import com.taldevex.table.tableRow;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

// Reference to a trigger from a statement: its definition, compiled condition and compiled body.
public class refTrigger
{
    private defTrigger triggerDef;
    private commandWhere searchCondition;
    private collxnVector statements = new collxnVector();

    public refTrigger(defTrigger triggerDef)
    {
        this.triggerDef = triggerDef;
    }

    public void addSearchCondition(commandWhere searchCondition)
    {
        this.searchCondition = searchCondition;
    }

    public void addStatement(commandInterface statement)
    {
        statements.addElement(statement);
    }

    // Runs the body statements in order; a row trigger gets the row (a statement trigger null).
    // A trigger of UPDATE OF columns runs only for a row where one of them changes. Triggers
    // that fire within triggers count towards the recursion limit of the transaction (25703).
    public void fire(tableRow row) throws dbexcpException
    {
        collxnVector columns = triggerDef.getColumnList();
        // A statement trigger (row null) and a row trigger with no UPDATE OF columns always run;
        // only a row trigger with a column list is tested.
        boolean changed = (row == null) || (columns.size() == 0);
        for (int i = 0; i < columns.size() && !changed; i++)
        {
            // A column counts as changed when the row holds an update value for it; the loop stops
            // at the first one found.
            changed = row.getFieldUpdateValue(
                ((syscatTriggerColumns) columns.elementAt(i)).getColumnId()) != null;
        }
        if (!changed)
        {
            return;
        }
        transxnBase txn = transxnManager.getTxnManager().getCurrentTransaction();
        // The count is raised before the WHEN condition is evaluated, so triggers fired while
        // evaluating it count as nested too.
        txn.incrementTriggerRecursionCount();
        try
        {
            // With no search condition every firing runs the body; otherwise each expression must
            // hold, and the first that fails ends the firing.
            for (int i = 0; searchCondition != null && i < searchCondition.getExpressionVector().size(); i++)
            {
                // the WHEN condition must hold (be true, not false or unknown)
                expInterface condition = (expInterface) searchCondition.getExpressionVector().elementAt(i);
                condition.evaluate();
                if (condition.getData().isNull() || !((dtBoolean) condition.getData()).getBooleanValue())
                {
                    return;
                }
            }
            for (int i = 0; i < statements.size(); i++)
            {
                commandInterface statement = (commandInterface) statements.elementAt(i);
                try
                {
                    statement.execute();
                }
                finally
                {
                    // Released even when execute throws; the statements after a failing one are
                    // not run.
                    statement.releaseResources();
                }
            }
        }
        finally
        {
            // Lowered in finally, so an early return on a false condition or an exception leaves
            // the count as it was before.
            txn.decrementTriggerRecursionCount();
        }
    }
}
