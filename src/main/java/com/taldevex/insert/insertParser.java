package com.taldevex.insert;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defArea;
import com.taldevex.def.defColumnName;
import com.taldevex.exp.expColumn;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.qexp.qexpValues;

// Parser of INSERT; INSERT is consumed when it starts.
//
// INSERT INTO [schema .] table [( column [, column] ... )]
//     { VALUES ( value [, value] ... ) [, ( ... )] ... | query }
// The table and the named columns go to the statement's def area, where the definer resolves
// them; the values (NULL and DEFAULT included), which name no column, or the query become the
// command's query expression.
public class insertParser extends parseDMLDQL
{
    public void parseCommand() throws dbexcpException
    {
        insertCommand command = new insertCommand();
        setCommand(command);

        parseMandatoryTerm(parseConstants.KW_INTO);
        command.setTable(parseFromTableReference());

        // A '(' followed by SELECT opens a parenthesized query, not a column list.
        if (parsePeekToken().getType() == parseConstants.OP_LEFT_PAREN && !isQueryNext())
        {
            parseMandatoryTerm(parseConstants.OP_LEFT_PAREN);
            defArea area = getCurrentDefArea();
            while (true)
            {
                expColumn column = new expColumn(new defColumnName(null, parseIdentifier()));
                // Each named column is appended after the column expressions already in the area.
                area.addColumnExpression(column, area.getColExpVector().size());
                command.addColumn(column);
                if (!parseOptionalTerm(parseConstants.OP_COMMA))
                {
                    break;
                }
            }
            parseMandatoryTerm(parseConstants.OP_RIGHT_PAREN);
        }

        if (parseOptionalTerm(parseConstants.KW_VALUES))
        {
            // The values are constants: no column may be named in them, but for the columns of
            // the trigger aliases in a trigger body (an area inside the trigger's).
            boolean inTrigger = getCurrentDefArea().getParentDefArea() != null;
            // The number of column expressions before any value is parsed. An increase means a
            // value named a column.
            int columnCount = getCurrentDefArea().getColExpVector().size();
            qexpValues values = new qexpValues();
            while (true)
            {
                parseMandatoryTerm(parseConstants.OP_LEFT_PAREN);
                collxnVector row = new collxnVector();
                while (true)
                {
                    row.addElement(parseValuesExpression());
                    if (!parseOptionalTerm(parseConstants.OP_COMMA))
                    {
                        break;
                    }
                }
                parseMandatoryTerm(parseConstants.OP_RIGHT_PAREN);
                // The check runs after each row, so the first row that names a column fails.
                if (!inTrigger && getCurrentDefArea().getColExpVector().size() != columnCount)
                {
                    throw new dbexcpException(dbexcpConstants.dbexcpConstantAllowedInValues);
                }
                values.addRow(row);
                if (!parseOptionalTerm(parseConstants.OP_COMMA))
                {
                    break;
                }
            }
            command.setQueryExp(values);
        }
        else
        {
            // INSERT ... SELECT, the query possibly in parentheses.
            boolean parenthesized = parseOptionalTerm(parseConstants.OP_LEFT_PAREN);
            command.setQueryExp(parseQueryExpression());
            if (parenthesized)
            {
                parseMandatoryTerm(parseConstants.OP_RIGHT_PAREN);
            }
        }
    }

    // True when an opening parenthesis and SELECT come next.
    private boolean isQueryNext() throws dbexcpException
    {
        // Called only with '(' as the next token: it steps over the parenthesis, looks at the next
        // token, then unwinds, so nothing is consumed.
        parseNextToken();
        boolean query = parsePeekToken().getType() == parseConstants.KW_SELECT;
        parseUnwind();
        return query;
    }
}
