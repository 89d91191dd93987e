package com.taldevex.delete;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.ref.refTable;

// Parser of DELETE; DELETE is consumed when it starts.
//
// DELETE FROM [schema .] table [[AS] name] [WHERE condition]
// The rows to delete are those of a query block over the table with the WHERE condition (in a
// query top of its own), which is the command's query expression; the block works in the
// statement's def area.
public class deleteParser extends parseDMLDQL
{
    public void parseCommand() throws dbexcpException
    {
        deleteCommand command = new deleteCommand();
        setCommand(command);

        parseMandatoryTerm(parseConstants.KW_FROM);
        refTable table = parseFromTableReference();
        command.setTable(table);

        // The block is started before WHERE is parsed and ended after it, so the condition is
        // parsed inside it. Without WHERE, no clause is set.
        qexpQueryBlock block = startSearchBlock(table);
        if (parseOptionalTerm(parseConstants.KW_WHERE))
        {
            block.setWhereClause(parseWhereCondition());
        }
        endSearchBlock();
        command.setQueryExp(block);
    }
}
