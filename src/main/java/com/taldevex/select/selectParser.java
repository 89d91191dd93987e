package com.taldevex.select;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.qexp.qexpOrderBy;
import com.taldevex.qexp.qexpQueryTop;

// Parser of SELECT, and of the VALUES statement; the leading keyword is put back for the
// query parser.
//
// query [ORDER BY key [ASC | DESC] [, key [ASC | DESC]] ...]
// A key is an expression or the number of a select list item.
public class selectParser extends parseDMLDQL
{
    public void parseCommand() throws dbexcpException
    {
        selectCommand command = new selectCommand();
        setCommand(command);
        // SELECT or VALUES was already read; it is put back so the query parser sees the statement
        // from its first keyword.
        parseUnwind();

        // A leading VALUES makes a values query; anything else is parsed as a full query
        // expression.
        qexpQueryTop query = (parsePeekToken().getType() == parseConstants.KW_VALUES)
            ? parseValuesQuery() : parseQueryExpression(true);
        command.setQueryExp(query);

        if (parseOptionalTerm(parseConstants.KW_ORDER))
        {
            parseMandatoryTerm(parseConstants.KW_BY);
            collxnVector keys = new collxnVector();
            collxnVector ascending = new collxnVector();
            while (true)
            {
                expInterface key = parseExpression();
                if (key instanceof expColumn)
                {
                    // The name may be that of a select list item instead of a column.
                    ((expColumn) key).setOrderByColumnExprFlag(true);
                }
                // keys and ascending grow together, so entry i of ascending is the direction of
                // key i.
                keys.addElement(key);
                if (parseOptionalTerm(parseConstants.KW_DESC))
                {
                    ascending.addElement(Boolean.FALSE);
                }
                else
                {
                    // ASC is optional; a key with neither ASC nor DESC sorts ascending.
                    parseOptionalTerm(parseConstants.KW_ASC);
                    ascending.addElement(Boolean.TRUE);
                }
                // Only a comma continues the key list; any other token ends ORDER BY.
                if (!parseOptionalTerm(parseConstants.OP_COMMA))
                {
                    break;
                }
            }
            setOrderBy(query, keys, ascending);
        }
    }

    // Gives the query its ORDER BY keys and their directions; the sorted rows carry the select
    // list. Keys that stand for select list items (numbers and item names) are replaced by the
    // items when the query is defined.
    private void setOrderBy(qexpQueryTop query, collxnVector keys, collxnVector ascending)
    {
        qexpOrderBy orderBy = new qexpOrderBy(keys, ascending);
        // The select list is always that of the first query block.
        orderBy.setSelectList(query.getQueryBlockAt(0).getExpressionVector());
        query.setOrderBy(orderBy);
    }
}
