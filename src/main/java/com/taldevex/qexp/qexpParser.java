package com.taldevex.qexp;

import com.taldevex.bexp.bexpAnd;
import com.taldevex.bexp.bexpEquals;
import com.taldevex.bexp.bexpExists;
import com.taldevex.bexp.bexpGreaterThan;
import com.taldevex.bexp.bexpGreaterThanOrEquals;
import com.taldevex.bexp.bexpIn;
import com.taldevex.bexp.bexpInterface;
import com.taldevex.bexp.bexpIsNotNull;
import com.taldevex.bexp.bexpIsNull;
import com.taldevex.bexp.bexpLessThan;
import com.taldevex.bexp.bexpLessThanOrEquals;
import com.taldevex.bexp.bexpLike;
import com.taldevex.bexp.bexpNot;
import com.taldevex.bexp.bexpNotEquals;
import com.taldevex.bexp.bexpOr;
import com.taldevex.bexp.bexpPredicate;
import com.taldevex.command.commandWhere;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defArea;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.def.defTableName;
import com.taldevex.exp.expBase;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expParser;
import com.taldevex.exp.expPseudoColumn;
import com.taldevex.exp.expSubQuery;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseSavePoint;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refTable;

// Parser of query expressions and boolean search conditions.
//
// A search condition is parsed with the usual precedence: OR, then AND, then NOT, then a
// predicate or a parenthesized condition. An opening parenthesis where a condition starts is a
// condition group only when a boolean operator follows inside it; otherwise it belongs to the
// value expression of a predicate, as in (a + b) > c, and the expression parser takes it.
public abstract class qexpParser extends expParser
{
    // Parses a query expression: one query specification (SELECT ... FROM ... [WHERE ...]).
    public qexpInterface parseQueryExpression() throws dbexcpException
    {
        return parseQueryExpression(false);
    }

    // Parses a query expression. The query of a SELECT statement (statementQuery true) works in
    // the statement's own def area; any other query gets a def area of its own.
    protected qexpQueryTop parseQueryExpression(boolean statementQuery) throws dbexcpException
    {
        qexpQueryTop top = new qexpQueryTop();
        compileContext context = getCompileContext();
        qexpQueryBlock outer = context.getCurrentQueryBlock();
        top.setParent(outer);
        qexpQueryBlock block = new qexpQueryBlock();
        block.setQueryTop(top);
        top.addQueryBlock(block);
        if (statementQuery)
        {
            block.setDefArea(context.getDefArea());
        }
        if (outer != null)
        {
            outer.addSubQuery(top);
        }
        defArea outerArea = context.getQueryDefArea();
        context.setCurrentQueryBlock(block);
        context.setQueryDefArea(block.getDefArea());
        try
        {
            parseQuerySpecification(block);
        }
        finally
        {
            context.setCurrentQueryBlock(outer);
            context.setQueryDefArea(outerArea);
        }
        return top;
    }

    // SELECT [ALL | DISTINCT] select list FROM table list [WHERE condition]
    private void parseQuerySpecification(qexpQueryBlock block) throws dbexcpException
    {
        if (!parseOptionalTerm(parseConstants.KW_SELECT))
        {
            if (parseAtEnd())
            {
                throw new dbexcpException(dbexcpConstants.dbexcpMissingQueryExpression);
            }
            parseMandatoryTerm(parseConstants.KW_SELECT);
        }
        if (parseOptionalTerm(parseConstants.KW_DISTINCT))
        {
            // Duplicate elimination is not supported yet.
            throw new UnsupportedOperationException("gap");
        }
        parseOptionalTerm(parseConstants.KW_ALL);

        // Aggregates may be used in the select list of any query, a subquery's included.
        boolean aggregatesEnabled = checkAggregatesEnabled();
        enableAggregates(true);
        parseSelectList(block);
        enableAggregates(aggregatesEnabled);

        parseMandatoryTerm(parseConstants.KW_FROM);
        while (true)
        {
            block.addTable(parseFromTableReference());
            if (!parseOptionalTerm(parseConstants.OP_COMMA))
            {
                break;
            }
        }

        if (parseOptionalTerm(parseConstants.KW_WHERE))
        {
            block.setWhereClause(parseWhereCondition());
        }
    }

    // The select list: * or a comma separated list of table.* and expressions with optional
    // correlation names. Each item's text is kept as its name.
    private void parseSelectList(qexpQueryBlock block) throws dbexcpException
    {
        int index = 0;
        while (true)
        {
            int start = parseGetCurrentPosition();
            expInterface item;
            parseToken corrName = null;
            if (parseOptionalTerm(parseConstants.OP_ASTERISK))
            {
                item = addPseudoColumn(null, parseCurrentToken());
            }
            else if (isQualifiedAsterisk())
            {
                parseToken tableName = parseNextToken();
                parseMandatoryTerm(parseConstants.OP_PERIOD);
                parseMandatoryTerm(parseConstants.OP_ASTERISK);
                item = addPseudoColumn(tableName, parseCurrentToken());
            }
            else
            {
                item = parseExpression();
                corrName = parseOptionalCorrelationName();
                if (corrName != null && item instanceof expBase)
                {
                    ((expBase) item).setCorrelationName(corrName);
                }
            }
            String text = parseGetConsumedString(start);
            if (corrName != null)
            {
                text = corrName.getStringValue();
            }
            block.addExpression(item, index);
            block.addExpressionString(text, index);
            block.addCorrelationName(corrName, index);
            index++;
            if (!parseOptionalTerm(parseConstants.OP_COMMA))
            {
                break;
            }
        }
    }

    // True when the next tokens are name . *
    private boolean isQualifiedAsterisk() throws dbexcpException
    {
        if (!parsePeekToken().getIdentifierFlag())
        {
            return false;
        }
        parseSavePoint savePoint = parseGetSavePoint();
        parseNextToken();
        boolean result = parseOptionalTerm(parseConstants.OP_PERIOD)
            && parseOptionalTerm(parseConstants.OP_ASTERISK);
        parseUnwind(savePoint);
        return result;
    }

    // Builds the * or table.* item; it is kept with the column expressions of the statement so
    // the definer can expand it in place.
    private expInterface addPseudoColumn(parseToken tableName, parseToken asterisk)
        throws dbexcpException
    {
        expPseudoColumn column = new expPseudoColumn(new defColumnName(tableName, asterisk));
        getCurrentDefArea().addColumnExpression(column, getCurrentDefArea().getColExpVector().size());
        return column;
    }

    // [AS] name after a select item or a table reference; null when there is none.
    private parseToken parseOptionalCorrelationName() throws dbexcpException
    {
        if (parseOptionalTerm(parseConstants.KW_AS))
        {
            return parseIdentifier();
        }
        parseToken next = parsePeekToken();
        if (next.getIdentifierFlag())
        {
            return parseNextToken();
        }
        return null;
    }

    // A table of the FROM clause: [schema .] table [[AS] correlation name]. Without a
    // correlation name the table name is used as one.
    protected refTable parseFromTableReference() throws dbexcpException
    {
        defSchemaObjectName name = parseDDLSchemaObjectName();
        defTableName tableName = new defTableName(name.getSchemaName());
        tableName.setTableName(name.getObjectName());
        parseToken corrName = parseOptionalCorrelationName();
        tableName.setCorName(corrName == null ? name.getObjectName() : corrName);
        refTable table = new refTable(tableName);
        getCurrentDefArea().addTableReference(table);
        return table;
    }

    // Parses a search condition into a where clause; no aggregate may be used in it, outside
    // the select lists of its subqueries.
    protected commandWhere parseWhereCondition() throws dbexcpException
    {
        boolean aggregatesEnabled = checkAggregatesEnabled();
        enableAggregates(false);
        commandWhere where = new commandWhere();
        where.addBooleanExpression(parseBoolExp());
        enableAggregates(aggregatesEnabled);
        return where;
    }

    // Parses a search condition. A closing parenthesis that does not belong to the condition
    // is left for the caller.
    public bexpInterface parseBoolExp() throws dbexcpException
    {
        bexpInterface left = parseBoolTerm();
        while (parseOptionalTerm(parseConstants.KW_OR))
        {
            bexpOr or = new bexpOr();
            or.addOperand(left);
            or.addOperand(parseBoolTerm());
            left = or;
        }
        return left;
    }

    // condition AND condition ...
    private bexpInterface parseBoolTerm() throws dbexcpException
    {
        bexpInterface left = parseBoolFactor();
        while (parseOptionalTerm(parseConstants.KW_AND))
        {
            bexpAnd and = new bexpAnd();
            and.addOperand(left);
            and.addOperand(parseBoolFactor());
            left = and;
        }
        return left;
    }

    // [NOT] primary
    private bexpInterface parseBoolFactor() throws dbexcpException
    {
        if (parseOptionalTerm(parseConstants.KW_NOT))
        {
            return makeNot(parseBoolFactor());
        }
        if (parseOptionalTerm(parseConstants.KW_EXISTS))
        {
            bexpExists exists = new bexpExists();
            exists.addOperand(parseSubQuery());
            return exists;
        }
        if (parsePeekToken().getType() == parseConstants.OP_LEFT_PAREN && isConditionGroup())
        {
            parseMandatoryTerm(parseConstants.OP_LEFT_PAREN);
            bexpInterface condition = parseBoolExp();
            parseMandatoryTerm(parseConstants.OP_RIGHT_PAREN);
            return condition;
        }
        return parsePredicate();
    }

    // value IS [NOT] NULL, value [NOT] BETWEEN low AND high, value [NOT] IN ( list or query ),
    // value [NOT] LIKE pattern [ESCAPE character], or value comparison value.
    private bexpInterface parsePredicate() throws dbexcpException
    {
        expInterface left = parseExpression();
        boolean negated = false;
        if (parsePeekToken().getType() == parseConstants.KW_NOT)
        {
            parseNextToken();
            int next = parsePeekToken().getType();
            if (next != parseConstants.KW_BETWEEN && next != parseConstants.KW_IN
                && next != parseConstants.KW_LIKE)
            {
                parseUnwind();
            }
            else
            {
                negated = true;
            }
        }
        if (parseOptionalTerm(parseConstants.KW_BETWEEN))
        {
            // low <= value AND value <= high
            bexpAnd between = new bexpAnd();
            between.addOperand(makeComparison(parseConstants.OP_GREATER_THAN_OR_EQUALS, left,
                                              parseExpression()));
            parseMandatoryTerm(parseConstants.KW_AND);
            between.addOperand(makeComparison(parseConstants.OP_LESS_THAN_OR_EQUALS, left,
                                              parseExpression()));
            return negated ? makeNot(between) : between;
        }
        if (parseOptionalTerm(parseConstants.KW_IN))
        {
            bexpInterface in = parseInPredicate(left);
            return negated ? makeNot(in) : in;
        }
        if (parseOptionalTerm(parseConstants.KW_LIKE))
        {
            // value [NOT] LIKE pattern [ESCAPE character]
            expInterface pattern = parseExpression();
            expInterface escape = null;
            if (parseOptionalTerm(parseConstants.KW_ESCAPE))
            {
                escape = parseExpression();
            }
            bexpLike like = new bexpLike(negated, escape);
            like.addOperand(left);
            like.addOperand(pattern);
            return like;
        }
        if (parseOptionalTerm(parseConstants.KW_IS))
        {
            boolean not = parseOptionalTerm(parseConstants.KW_NOT);
            parseMandatoryTerm(parseConstants.KW_NULL);
            bexpPredicate test = not ? (bexpPredicate) new bexpIsNotNull() : new bexpIsNull();
            test.addOperand(left);
            return test;
        }
        int operator = parsePeekToken().getType();
        switch (operator)
        {
        case parseConstants.OP_EQUALS:
        case parseConstants.OP_NOT_EQUALS:
        case parseConstants.OP_LESS_THAN:
        case parseConstants.OP_LESS_THAN_OR_EQUALS:
        case parseConstants.OP_GREATER_THAN:
        case parseConstants.OP_GREATER_THAN_OR_EQUALS:
            parseNextToken();
            break;
        default:
            if (left instanceof bexpInterface)
            {
                return (bexpInterface) left;
            }
            error(dbexcpConstants.dbexcpMissingRelationalOperator);
        }
        expInterface right = parseExpression();
        return makeComparison(operator, left, right);
    }

    // The rest of value IN ( query ) or value IN ( value [, value] ... ); a list is the OR of
    // the equalities with its values.
    private bexpInterface parseInPredicate(expInterface left) throws dbexcpException
    {
        if (isQueryNext())
        {
            bexpIn in = new bexpIn();
            in.addOperand(left);
            in.addOperand(parseSubQuery());
            return in;
        }
        parseMandatoryTerm(parseConstants.OP_LEFT_PAREN);
        bexpInterface result = makeComparison(parseConstants.OP_EQUALS, left, parseExpression());
        while (parseOptionalTerm(parseConstants.OP_COMMA))
        {
            bexpOr or = new bexpOr();
            or.addOperand(result);
            or.addOperand(makeComparison(parseConstants.OP_EQUALS, left, parseExpression()));
            result = or;
        }
        parseMandatoryTerm(parseConstants.OP_RIGHT_PAREN);
        return result;
    }

    // True when an opening parenthesis and SELECT come next.
    private boolean isQueryNext() throws dbexcpException
    {
        if (parsePeekToken().getType() != parseConstants.OP_LEFT_PAREN)
        {
            return false;
        }
        parseNextToken();
        boolean query = parsePeekToken().getType() == parseConstants.KW_SELECT;
        parseUnwind();
        return query;
    }

    // ( query ) as an expression. As for a subquery in a value expression, aggregates are not
    // allowed in it.
    private expSubQuery parseSubQuery() throws dbexcpException
    {
        parseMandatoryTerm(parseConstants.OP_LEFT_PAREN);
        boolean aggregatesEnabled = checkAggregatesEnabled();
        enableAggregates(false);
        qexpQueryTop query = parseQueryExpression(false);
        enableAggregates(aggregatesEnabled);
        parseMandatoryTerm(parseConstants.OP_RIGHT_PAREN);
        expSubQuery subQuery = new expSubQuery(query);
        query.setSubqueryExp(subQuery);
        return subQuery;
    }

    // Builds the comparison node of the operator token.
    private bexpInterface makeComparison(int operator, expInterface left, expInterface right)
    {
        bexpPredicate comparison;
        switch (operator)
        {
        case parseConstants.OP_EQUALS:
            comparison = new bexpEquals();
            break;
        case parseConstants.OP_NOT_EQUALS:
            comparison = new bexpNotEquals();
            break;
        case parseConstants.OP_LESS_THAN:
            comparison = new bexpLessThan();
            break;
        case parseConstants.OP_LESS_THAN_OR_EQUALS:
            comparison = new bexpLessThanOrEquals();
            break;
        case parseConstants.OP_GREATER_THAN:
            comparison = new bexpGreaterThan();
            break;
        default:
            comparison = new bexpGreaterThanOrEquals();
            break;
        }
        comparison.addOperand(left);
        comparison.addOperand(right);
        return comparison;
    }

    private bexpInterface makeNot(bexpInterface operand)
    {
        bexpNot not = new bexpNot();
        not.addOperand(operand);
        return not;
    }

    // At an opening parenthesis: true when it opens a condition, that is when a boolean
    // operator appears inside it outside function arguments, subqueries and CASE expressions.
    // A parenthesis that starts a subquery, or that holds only a value expression, is not one.
    private boolean isConditionGroup() throws dbexcpException
    {
        parseSavePoint savePoint = parseGetSavePoint();
        try
        {
            parseNextToken();
            if (parsePeekToken().getType() == parseConstants.KW_SELECT)
            {
                return false;
            }
            int depth = 1;
            // Depth of parentheses whose contents are skipped, 0 when none.
            int skipDepth = 0;
            int caseDepth = 0;
            boolean previousIsName = false;
            while (true)
            {
                parseToken token = parseNextToken();
                int type = token.getType();
                if (type == parseConstants.END_OF_TEXT)
                {
                    return false;
                }
                if (type == parseConstants.OP_LEFT_PAREN)
                {
                    depth++;
                    if (skipDepth == 0 && (previousIsName
                        || parsePeekToken().getType() == parseConstants.KW_SELECT))
                    {
                        skipDepth = depth;
                    }
                }
                else if (type == parseConstants.OP_RIGHT_PAREN)
                {
                    if (depth == skipDepth)
                    {
                        skipDepth = 0;
                    }
                    depth--;
                    if (depth == 0)
                    {
                        return false;
                    }
                }
                else if (skipDepth == 0)
                {
                    if (type == parseConstants.KW_CASE)
                    {
                        caseDepth++;
                    }
                    else if (type == parseConstants.KW_END && caseDepth > 0)
                    {
                        caseDepth--;
                    }
                    else if (caseDepth == 0 && isBooleanOperator(type))
                    {
                        return true;
                    }
                }
                previousIsName = token.getIdentifierFlag() && type != parseConstants.LIT_CHARACTER_STRING;
            }
        }
        finally
        {
            parseUnwind(savePoint);
        }
    }

    private static boolean isBooleanOperator(int type)
    {
        switch (type)
        {
        case parseConstants.KW_AND:
        case parseConstants.KW_OR:
        case parseConstants.KW_NOT:
        case parseConstants.KW_IS:
        case parseConstants.KW_IN:
        case parseConstants.KW_LIKE:
        case parseConstants.KW_BETWEEN:
        case parseConstants.KW_EXISTS:
        case parseConstants.OP_EQUALS:
        case parseConstants.OP_NOT_EQUALS:
        case parseConstants.OP_LESS_THAN:
        case parseConstants.OP_LESS_THAN_OR_EQUALS:
        case parseConstants.OP_GREATER_THAN:
        case parseConstants.OP_GREATER_THAN_OR_EQUALS:
            return true;
        default:
            return false;
        }
    }
}
