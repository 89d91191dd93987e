package com.taldevex.update;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defArea;
import com.taldevex.def.defColumnName;
import com.taldevex.exp.expAssign;
import com.taldevex.exp.expColumn;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.ref.refTable;

// Parser of UPDATE; UPDATE is consumed when it starts.
//
// UPDATE [schema .] table [[AS] name] SET column = value [, column = value] ... [WHERE condition]
// Each SET item becomes an assignment (expAssign: value, then the target column), and its
// column a column of the command's column list. The rows to change are those of a query block
// over the table with the WHERE condition (in a query top of its own), which is the command's
// query expression; the block works in the statement's def area.
public class updateParser extends parseDMLDQL
{
    public void parseCommand() throws dbexcpException
    {
        updateCommand command = new updateCommand();
        setCommand(command);

        refTable table = parseFromTableReference();
        command.setTable(table);
        // The search block is opened before SET, so the SET columns and values are parsed within
        // it.
        qexpQueryBlock block = startSearchBlock(table);

        parseMandatoryTerm(parseConstants.KW_SET);
        defArea area = getCurrentDefArea();
        while (true)
        {
            // A SET column is named without a qualifier.
            expColumn column = new expColumn(new defColumnName(null, parseIdentifier()));
            // The column is appended at the end of the def area's column expressions.
            area.addColumnExpression(column, area.getColExpVector().size());
            parseMandatoryTerm(parseConstants.OP_EQUALS);
            command.addColumn(column);
            command.addAssign(new expAssign(parseValuesExpression(), column));
            // At least one SET item is required; each comma asks for another.
            if (!parseOptionalTerm(parseConstants.OP_COMMA))
            {
                break;
            }
        }

        if (parseOptionalTerm(parseConstants.KW_WHERE))
        {
            block.setWhereClause(parseWhereCondition());
        }
        // The block is closed whether or not there is a WHERE; with no condition, every row of the
        // table is changed.
        endSearchBlock();
        command.setQueryExp(block);
    }
}
