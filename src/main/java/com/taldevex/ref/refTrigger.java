package com.taldevex.ref;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandInterface;
import com.taldevex.command.commandWhere;
import com.taldevex.def.defTrigger;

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
}
