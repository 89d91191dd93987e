package com.taldevex.parse;

import com.taldevex.bexp.bexpInterface;
import com.taldevex.command.commandInterface;
import com.taldevex.command.commandWhere;
import com.taldevex.compile.compileContext;
import com.taldevex.compile.compileMain;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defArea;
import com.taldevex.def.defBase;
import com.taldevex.qexp.qexpParser;
import com.taldevex.qexp.qexpQueryBlock;

// Parses and compiles the stored statements of triggers: their WHEN condition and their body.
public class parseSQLRunStmts
{
    // Parser of a stored search condition.
    private static class conditionParser extends qexpParser
    {
    }

    public parseSQLRunStmts()
    {
    }

    // Parses a stored search condition into the given where clause.
    public parseSQLRunStmts(String searchCondition, commandWhere where, defArea area) throws dbexcpException
    {
        parseTokenList tokens = new parseTokenList(searchCondition);
        compileContext context = new compileContext(tokens, area);
        // Functions in the condition register their expressions in the current query block.
        context.setCurrentQueryBlock(new qexpQueryBlock());

        conditionParser parser = new conditionParser();
        parser.setCompileContext(context);
        // The parser is given itself as its query expression parser, so anything nested in the
        // condition is parsed by the same object and with the same context.
        parser.setQexpParser(parser);
        bexpInterface condition = parser.parseBoolExp();
        // Text left after the condition is an error that reports the first leftover token's text
        // and offset.
        if (!tokens.atEnd())
        {
            parseToken token = tokens.peek();
            Object[] args = { token.getStringValue(), new Integer(token.getPosition()) };
            throw new dbexcpException(dbexcpConstants.dbexcpUnexpectedTokenFound, args);
        }
        // its columns are those of the trigger aliases of the area
        defBase definer = new defBase();
        definer.setDefArea(area);
        definer.defineColumnsForCommandWhere(context);
        // The condition is type checked only after its columns are defined, and it is added to the
        // where clause only once it passes.
        new compileMain("").typeCheck(condition);
        where.addBooleanExpression(condition);
    }

    // Compiles one stored body statement against the trigger's def area.
    public commandInterface compileTriggerRunStmt(String sqlText, defArea area) throws dbexcpException
    {
        return new compileMain(sqlText).compile(area, false);
    }
}
