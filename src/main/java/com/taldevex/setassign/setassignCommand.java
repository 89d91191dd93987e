package com.taldevex.setassign;

import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDMLDQL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expAssign;
import com.taldevex.exp.expColumn;
import com.taldevex.tcheck.tcheckContainerArray;

// SET assignment statement of a routine or trigger body.
public class setassignCommand extends commandDMLDQL implements tcheckContainerArray
{
    // Columns whose assignment errors are deferred.
    private collxnVector deferErrors;

    // The assignments (expAssign) of the statement: value to the column of a trigger alias.
    private collxnVector assignList = new collxnVector();

    public void addAssign(expAssign assign)
    {
        assignList.addElement(assign);
    }

    // Each value becomes the new value (the update value) of its column in the row the trigger
    // fires on, which the statement that fired it then stores.
    public void execute() throws dbexcpException
    {
        for (int i = 0; i < assignList.size(); i++)
        {
            expAssign assign = (expAssign) assignList.elementAt(i);
            // Evaluation is switched on each time, so every run computes the value again.
            assign.setEvaluate(true);
            assign.evaluate();
            bufferRange value = assign.getResultBuffer();
            expColumn column = (expColumn) assign.getTargetOperand();
            // A missing result is stored as the null buffer range.
            column.getColumnRef().getTableRef().getRow().setFieldUpdateValue(assign.getColumnId(),
                (value == null) ? bufferRange.getNullBufferRange() : value.makeCopy());
        }
    }

    public int getCommandId()
    {
        return 27;
    }

    // The assignments to the columns of the given list (expColumn) defer their errors.
    public void setDeferErrors(collxnVector columns)
    {
        // Assignments added after this call are not flagged.
        this.deferErrors = columns;
        for (int i = 0; i < assignList.size(); i++)
        {
            expAssign assign = (expAssign) assignList.elementAt(i);
            for (int j = 0; j < columns.size(); j++)
            {
                // Matching is by column id only.
                if (((expColumn) columns.elementAt(j)).getColumnId() == assign.getColumnId())
                {
                    assign.setDeferErrors(true);
                }
            }
        }
    }

    public Object[] getTypeCheckArray()
    {
        // The type checker checks each assignment.
        return assignList.toArray();
    }
}
