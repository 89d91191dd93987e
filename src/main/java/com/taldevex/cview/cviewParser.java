package com.taldevex.cview;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defTable;
import com.taldevex.def.defView;
import com.taldevex.parse.parseConstants;
import com.taldevex.ctable.ctableParser;

// Parser of CREATE VIEW [schema .] name [( column [, ...] )] AS query
// [WITH CHECK OPTION]; CREATE VIEW is consumed when it starts. The text of the query is kept
// as the view definition.
public class cviewParser extends ctableParser
{
    public void parseCommand() throws dbexcpException
    {
        cviewCommand command = new cviewCommand();
        // parseNewTable from ctableParser gives the view its name the way a table gets one.
        defTable table = parseNewTable(command);

        command.setViewColumnList(parseColumnList());
        parseMandatoryTerm(parseConstants.KW_AS);
        // The position is taken after AS, so the view text starts at the query.
        int start = parseGetCurrentPosition();
        command.setViewQueryTop(parseQueryExpression(true));

        defView view = new defView();
        // The text is taken before WITH CHECK OPTION is parsed, so that clause is not part of it.
        view.setViewText(parseGetConsumedString(start));
        if (parseOptionalTerm(parseConstants.KW_WITH))
        {
            parseMandatoryTerm(parseConstants.KW_CHECK);
            parseMandatoryTerm(parseConstants.KW_OPTION);
            // Left unset when WITH CHECK OPTION is absent.
            view.setCheckOption(1);
        }
        command.setNewView(view);
        table.setDefView(view);
    }
}
