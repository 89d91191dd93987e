package com.taldevex.compile;

import com.taldevex.command.commandInterface;
import com.taldevex.def.defArea;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.ref.refTable;

// Compile time information of one statement: its command and the query block being compiled.
public class compileContext
{
    private commandInterface command;
    private qexpQueryBlock currentQueryBlock;

    public commandInterface getCommand()
    {
        return command;
    }

    public void setCommand(commandInterface command)
    {
        this.command = command;
    }

    public qexpQueryBlock getCurrentQueryBlock()
    {
        return currentQueryBlock;
    }

    public void setCurrentQueryBlock(qexpQueryBlock currentQueryBlock)
    {
        this.currentQueryBlock = currentQueryBlock;
    }

    public defArea getDefArea()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void addTableReference(refTable table)
    {
        throw new UnsupportedOperationException("gap");
    }
}
