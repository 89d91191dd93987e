package com.taldevex.parse;

import com.taldevex.command.commandInterface;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.qexpParser;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.ref.refTable;

// Base of the parsers of data manipulation and query statements.
public abstract class parseDMLDQL extends qexpParser
{
    // Parses the statement and builds its command.
    public abstract void parseCommand() throws dbexcpException;

    // Registers the command being built in the compile context.
    protected void setCommand(commandInterface command)
    {
        getCompileContext().setCommand(command);
    }

    // Starts the query block over the target table of an UPDATE or DELETE that finds the rows to
    // change: in a query top of its own and in the statement's def area. It is the current query
    // block until endSearchBlock, so the subqueries of the statement become its subqueries.
    protected qexpQueryBlock startSearchBlock(refTable table) throws dbexcpException
    {
        qexpQueryBlock block = new qexpQueryBlock();
        qexpQueryTop top = new qexpQueryTop();
        // Block and top refer to each other, and the new top holds only this block.
        block.setQueryTop(top);
        top.addQueryBlock(block);
        block.setDefArea(getCompileContext().getDefArea());
        block.addTable(table);
        getCompileContext().setCurrentQueryBlock(block);
        return block;
    }

    protected void endSearchBlock()
    {
        // Clears the current block rather than restoring an earlier one, so search blocks do not
        // nest.
        getCompileContext().setCurrentQueryBlock(null);
    }
}
