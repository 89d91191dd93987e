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
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandWhere;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defArea;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.def.defTable;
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
import com.taldevex.ref.refTableTemp;

// Parser of query expressions and boolean search conditions.
//
// A search condition is parsed with the usual precedence: OR, then AND, then NOT, then a
// predicate or a parenthesized condition. An opening parenthesis where a condition starts is a
// condition group only when a boolean operator follows inside it; otherwise it belongs to the
// value expression of a predicate, as in (a + b) > c, and the expression parser takes it.
public abstract class qexpParser extends expParser
{
    // Parses a query expression: query specifications joined by UNION [ALL].
    public qexpInterface parseQueryExpression() throws dbexcpException
    {
        return parseQueryExpression(false);
    }

    // Parses a query expression. The first block of the query of a SELECT statement
    // (statementQuery true) works in the statement's own def area; any other block gets a def
    // area of its own, linked to the area of the block that holds the query. One query may not
    // mix UNION and UNION ALL.
    protected qexpQueryTop parseQueryExpression(boolean statementQuery) throws dbexcpException
    {
        qexpQueryTop top = new qexpQueryTop();
        compileContext context = getCompileContext();
        qexpQueryBlock outer = context.getCurrentQueryBlock();
        // The query is a subquery of the block being parsed, if there is one; a derived table's
        // query has none.
        top.setParent(outer);
        if (outer != null)
        {
            outer.addSubQuery(top);
        }
        // Only the first block of a statement's query shares the statement's def area. A null area
        // gives the block an area of its own.
        parseQueryBlock(top, statementQuery ? context.getDefArea() : null, false);
        while (parseOptionalTerm(parseConstants.KW_UNION))
        {
            boolean all = parseOptionalTerm(parseConstants.KW_ALL);
            // The first UNION sets the kind, and every later one must match it. a UNION b UNION
            // ALL c fails at the second UNION, because two blocks then exist.
            if (top.getQueryBlockCount() > 1 && all != top.getUnionAll())
            {
                error(dbexcpConstants.dbexcpDifferentUnionTypes);
            }
            top.setUnionAll(all);
            parseQueryBlock(top, null, false);
        }
        return top;
    }

    // The VALUES statement: VALUES row [, row] ..., a row being ( value [, value] ... ) or one
    // value. Its rows are the blocks, without tables, of a UNION ALL.
    protected qexpQueryTop parseValuesQuery() throws dbexcpException
    {
        parseMandatoryTerm(parseConstants.KW_VALUES);
        qexpQueryTop top = new qexpQueryTop();
        // Rows are joined by UNION ALL, so equal rows are all kept.
        top.setUnionAll(true);
        do
        {
            // Only the first row uses the statement's def area, as the first block of a SELECT
            // does.
            parseQueryBlock(top, (top.getQueryBlockCount() == 0) ? getCompileContext().getDefArea() : null, true);
        }
        while (parseOptionalTerm(parseConstants.OP_COMMA));
        return top;
    }

    // One row of VALUES as the select list of a block.
    private void parseValuesRow(qexpQueryBlock block) throws dbexcpException
    {
        // Without a parenthesis a row is one value, and a following comma starts the next row.
        // VALUES 1, 2 gives two rows of one column; VALUES (1, 2) gives one row of two.
        boolean parenthesized = parseOptionalTerm(parseConstants.OP_LEFT_PAREN);
        int index = 0;
        do
        {
            int start = parseGetCurrentPosition();
            block.addExpression(parseExpression(), index);
            block.addExpressionString(parseGetConsumedString(start), index);
            block.addCorrelationName(null, index);
            index++;
        }
        while (parenthesized && parseOptionalTerm(parseConstants.OP_COMMA));
        if (parenthesized)
        {
            parseMandatoryTerm(parseConstants.OP_RIGHT_PAREN);
        }
    }

    // Parses one query specification (or row of VALUES) into a new block of the query top.
    private void parseQueryBlock(qexpQueryTop top, defArea area, boolean valuesRow) throws dbexcpException
    {
        compileContext context = getCompileContext();
        qexpQueryBlock outer = context.getCurrentQueryBlock();
        qexpQueryBlock block = new qexpQueryBlock();
        block.setQueryTop(top);
        top.addQueryBlock(block);
        if (area != null)
        {
            block.setDefArea(area);
        }
        else if (top.getParent() != null)
        {
            // A block with an area of its own gets the holding block's area as its parent. A query
            // with no parent block, such as a derived table's, gets no link.
            block.getDefArea().setParentDefArea(top.getParent().getDefArea());
        }
        // The current block and query area are switched for the contents and restored in the
        // finally, even when parsing throws.
        defArea outerArea = context.getQueryDefArea();
        context.setCurrentQueryBlock(block);
        context.setQueryDefArea(block.getDefArea());
        try
        {
            if (valuesRow)
            {
                parseValuesRow(block);
            }
            else
            {
                parseQuerySpecification(block);
            }
        }
        finally
        {
            context.setCurrentQueryBlock(outer);
            context.setQueryDefArea(outerArea);
        }
    }

    // SELECT [ALL | DISTINCT] select list FROM table list [WHERE condition]
    // [GROUP BY expression list] [HAVING condition]
    private void parseQuerySpecification(qexpQueryBlock block) throws dbexcpException
    {
        // At the end of the text the whole query is missing and gets its own error. Any other
        // token is left to parseMandatoryTerm, which requires SELECT.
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
            block.setDistinct(true);
        }
        // ALL is accepted and ignored.
        parseOptionalTerm(parseConstants.KW_ALL);

        // Aggregates may be used in the select list of any query, a subquery's included.
        boolean aggregatesEnabled = checkAggregatesEnabled();
        // This also turns aggregates back on for the select list of a subquery parsed where they
        // are off, such as in WHERE or ON.
        enableAggregates(true);
        parseSelectList(block);
        enableAggregates(aggregatesEnabled);

        parseMandatoryTerm(parseConstants.KW_FROM);
        while (true)
        {
            parseJoinedTable(block);
            if (!parseOptionalTerm(parseConstants.OP_COMMA))
            {
                break;
            }
        }

        if (parseOptionalTerm(parseConstants.KW_WHERE))
        {
            block.setWhereClause(parseWhereCondition());
        }
        qexpGroupBy groupBy = null;
        if (parseOptionalTerm(parseConstants.KW_GROUP))
        {
            parseMandatoryTerm(parseConstants.KW_BY);
            groupBy = new qexpGroupBy();
            // No aggregates in GROUP BY expressions.
            enableAggregates(false);
            do
            {
                groupBy.addGroupingExpr(parseExpression());
            }
            while (parseOptionalTerm(parseConstants.OP_COMMA));
            enableAggregates(aggregatesEnabled);
        }
        if (parseOptionalTerm(parseConstants.KW_HAVING))
        {
            // HAVING without GROUP BY still gets a group by to hold it, one with no grouping
            // expressions.
            if (groupBy == null)
            {
                groupBy = new qexpGroupBy();
            }
            // HAVING may use aggregates whatever the enclosing setting.
            enableAggregates(true);
            commandWhere having = new commandWhere();
            having.addBooleanExpression(parseBoolExp());
            enableAggregates(aggregatesEnabled);
            groupBy.setHavingClause(having);
        }
        if (groupBy != null)
        {
            groupBy.setQueryBlock(block);
            block.setGroupBy(groupBy);
        }
    }

    // A table reference of the FROM clause with the joins that follow it:
    // table { [NATURAL] [INNER | LEFT [OUTER] | RIGHT [OUTER]] JOIN table [ON condition |
    // USING (columns)] }. The tables of a right join swap places, so that the table whose rows
    // are kept comes first; only a join of two tables may be a right join.
    private void parseJoinedTable(qexpQueryBlock block) throws dbexcpException
    {
        refTable first = parseFromTableReference();
        block.addTable(first);
        // All tables of this reference so far, in join order; they form the left side of each
        // join.
        collxnVector chain = new collxnVector();
        chain.addElement(first);
        while (true)
        {
            boolean natural = parseOptionalTerm(parseConstants.KW_NATURAL);
            boolean left = parseOptionalTerm(parseConstants.KW_LEFT);
            boolean right = !left && parseOptionalTerm(parseConstants.KW_RIGHT);
            if (left || right)
            {
                parseOptionalTerm(parseConstants.KW_OUTER);
            }
            else if (!parseOptionalTerm(parseConstants.KW_INNER) && !natural
                     && parsePeekToken().getType() != parseConstants.KW_JOIN)
            {
                return;
            }
            parseMandatoryTerm(parseConstants.KW_JOIN);
            refTable table = parseFromTableReference();
            // A copy, so tables joined later do not become part of this condition's left side.
            collxnVector leftTables = new collxnVector();
            leftTables.addElements(chain);
            qexpJoinCondition join = new qexpJoinCondition(leftTables, table);
            if (right)
            {
                // A right join is allowed only while the chain holds just the first table: a RIGHT
                // JOIN b is accepted, but a JOIN b RIGHT JOIN c is not. The joined table then goes
                // ahead of the first, and the first becomes the outer join table.
                if (chain.size() > 1)
                {
                    error(dbexcpConstants.dbexcpInvalidRightJoin);
                }
                block.addTable(table, first);
                join.setOuterJoinTable(first);
            }
            else
            {
                block.addTable(table);
                if (left)
                {
                    // The outer join table is the one on the side that may have no matching row:
                    // the joined table in a left join, the first table in a right join.
                    join.setOuterJoinTable(table);
                }
            }
            chain.addElement(table);
            // A natural join takes neither ON nor USING.
            if (natural)
            {
                join.setNatural(true);
            }
            else if (parseOptionalTerm(parseConstants.KW_USING))
            {
                parseMandatoryTerm(parseConstants.OP_LEFT_PAREN);
                collxnVector columns = new collxnVector();
                do
                {
                    columns.addElement(parseIdentifier());
                }
                while (parseOptionalTerm(parseConstants.OP_COMMA));
                parseMandatoryTerm(parseConstants.OP_RIGHT_PAREN);
                join.setUsingColumns(columns);
            }
            else
            {
                parseMandatoryTerm(parseConstants.KW_ON);
                // ON may not hold aggregates; the previous setting is restored after it.
                boolean aggregatesEnabled = checkAggregatesEnabled();
                enableAggregates(false);
                join.addBooleanExpression(parseBoolExp());
                enableAggregates(aggregatesEnabled);
            }
            block.addJoinCondition(join);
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
                // parseCurrentToken is the asterisk just read; a plain * has no table name.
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
                // Only an expBase node carries the correlation name itself; the block's
                // correlation list holds it for every item.
                if (corrName != null && item instanceof expBase)
                {
                    ((expBase) item).setCorrelationName(corrName);
                }
            }
            String text = parseGetConsumedString(start);
            // A correlation name replaces the item's text as its name: a + 1 AS total is named
            // total, while a + 1 alone is named a + 1.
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
        // No token is consumed: the save point is unwound whatever the result.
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
        // Appended after the area's existing column expressions.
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
        // Without AS, a following name is taken unless it is a join keyword. So in FROM a LEFT
        // JOIN b, LEFT starts the join rather than naming a.
        if (next.getIdentifierFlag() && !isJoinKeyword(next.getType()))
        {
            return parseNextToken();
        }
        return null;
    }

    // The keywords of a join, which are no correlation name.
    private static boolean isJoinKeyword(int type)
    {
        return type == parseConstants.KW_LEFT || type == parseConstants.KW_RIGHT
            || type == parseConstants.KW_INNER || type == parseConstants.KW_NATURAL
            || type == parseConstants.KW_JOIN;
    }

    // A table of the FROM clause: [schema .] table [[AS] correlation name], or a derived table
    // ( query ) [AS] correlation name. Without a correlation name the table name is used as one.
    protected refTable parseFromTableReference() throws dbexcpException
    {
        refTable table;
        parseToken corrName;
        if (isQueryNext())
        {
            parseMandatoryTerm(parseConstants.OP_LEFT_PAREN);
            qexpQueryTop query = parseDerivedQuery();
            parseMandatoryTerm(parseConstants.OP_RIGHT_PAREN);
            parseOptionalTerm(parseConstants.KW_AS);
            // A derived table must have a correlation name, and it serves as both its table name
            // and its correlation name.
            corrName = parseIdentifier();
            defTableName tableName = new defTableName(new parseToken());
            tableName.setTableName(corrName);
            tableName.setCorName(corrName);
            defTable def = new defTable();
            def.addTableName(tableName);
            def.setDerivedTable(true);
            refTableTemp temp = new refTableTemp(new refTable(tableName), def);
            temp.setQueryTop(query);
            table = temp;
        }
        else
        {
            defSchemaObjectName name = parseDDLSchemaObjectName();
            defTableName tableName = new defTableName(name.getSchemaName());
            tableName.setTableName(name.getObjectName());
            corrName = parseOptionalCorrelationName();
            // Without a correlation name, columns are qualified by the table name itself.
            tableName.setCorName(corrName == null ? name.getObjectName() : corrName);
            table = new refTable(tableName);
        }
        // Every table, derived or not, is registered in the current def area.
        getCurrentDefArea().addTableReference(table);
        return table;
    }

    // The query of a derived table: a query of its own, no subquery of the block that reads it
    // (it is defined when the table is, see compileMain.defineDerivedTable).
    private qexpQueryTop parseDerivedQuery() throws dbexcpException
    {
        compileContext context = getCompileContext();
        qexpQueryBlock outer = context.getCurrentQueryBlock();
        // With no current block, the derived query has no parent, is not added as a subquery, and
        // its blocks' areas get no parent link.
        context.setCurrentQueryBlock(null);
        try
        {
            return parseQueryExpression(false);
        }
        finally
        {
            context.setCurrentQueryBlock(outer);
        }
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
        // Left associative: a OR b OR c is (a OR b) OR c. AND works the same way and binds
        // tighter.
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
            // NOT applies to one factor, so NOT a AND b is (NOT a) AND b.
            return makeNot(parseBoolFactor());
        }
        if (parseOptionalTerm(parseConstants.KW_EXISTS))
        {
            bexpExists exists = new bexpExists();
            expSubQuery subQuery = parseSubQuery();
            subQuery.getQueryTop().setExistsSubqueryFlag(true);
            exists.addOperand(subQuery);
            return exists;
        }
        // A parenthesis here opens a nested condition only if isConditionGroup says so; otherwise
        // the predicate's expression takes it.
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
        // A NOT after the value is taken only for NOT BETWEEN, NOT IN and NOT LIKE. Otherwise
        // parseUnwind gives it back, so the operator checks below see it.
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
            // One left node is an operand of both comparisons: x BETWEEN 1 AND 5 gives x >= 1 AND
            // x <= 5 with a single x. NOT BETWEEN wraps the whole AND in a NOT.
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
            // LIKE keeps its negation in its own node rather than under a NOT.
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
            // When no comparison operator follows, a value that is itself a boolean expression
            // stands as the predicate. Anything else lacks its relational operator.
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
        // parseSubQuery reads the parenthesis itself.
        if (isQueryNext())
        {
            bexpIn in = new bexpIn();
            in.addOperand(left);
            in.addOperand(parseSubQuery());
            return in;
        }
        parseMandatoryTerm(parseConstants.OP_LEFT_PAREN);
        // x IN (1, 2, 3) becomes ((x = 1 OR x = 2) OR x = 3), every equality sharing the node for
        // x. NOT IN wraps the whole OR.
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
        // Aggregates stay off while the query is parsed, and its own select list turns them on
        // again.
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
        // Callers pass only the six comparison types; any other type gives >=.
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
        // This only looks ahead: the finally unwinds to the save point, so no token is consumed
        // whatever the result.
        parseSavePoint savePoint = parseGetSavePoint();
        try
        {
            parseNextToken();
            // A subquery filling the whole parenthesis is a value, as in (SELECT max(x) FROM t) >
            // 3.
            if (parsePeekToken().getType() == parseConstants.KW_SELECT)
            {
                return false;
            }
            // The opening parenthesis has already been read, so the scan starts one level deep.
            // Getting back to depth 0 means the group closed with no boolean operator, as in (a +
            // b) > c, and the expression parser must take that parenthesis.
            int depth = 1;
            // Depth of parentheses whose contents are skipped, 0 when none.
            int skipDepth = 0;
            int caseDepth = 0;
            boolean previousIsName = false;
            while (true)
            {
                parseToken token = parseNextToken();
                int type = token.getType();
                // Text ending inside the parenthesis is treated as no group and left to the
                // predicate parser.
                if (type == parseConstants.END_OF_TEXT)
                {
                    return false;
                }
                if (type == parseConstants.OP_LEFT_PAREN)
                {
                    depth++;
                    // A parenthesis right after a name is a function call, and one starting with
                    // SELECT is a subquery. Their contents are skipped up to the matching close,
                    // so the > in (x + (SELECT max(y) FROM t WHERE y > 0)) does not make a
                    // condition group. Only the outermost skipped parenthesis is tracked; inner
                    // ones only move depth.
                    if (skipDepth == 0 && (previousIsName
                        || parsePeekToken().getType() == parseConstants.KW_SELECT))
                    {
                        skipDepth = depth;
                    }
                }
                else if (type == parseConstants.OP_RIGHT_PAREN)
                {
                    // Closing the skipped parenthesis resumes the search for operators.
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
                    // Operators between CASE and its END belong to WHEN conditions, as in (CASE
                    // WHEN a = 1 THEN b END + 2). caseDepth counts nested CASEs, so only the
                    // outermost END resumes the search.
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
                // Only a name, never a character string literal, marks the next parenthesis as a
                // function call.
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
        // Comparison operators count as boolean, so (a = b) opens a condition group, whereas (a) =
        // b does not.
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
