package com.taldevex.ref;

import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defArea;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defDataType;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtConstants;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expMarker;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseSavePoint;
import com.taldevex.parse.parseToken;
import com.taldevex.parse.parseTokenList;

// Base of the SQL parsers: token handling and the parsing of names and references.
public abstract class refParser
{
    private compileContext compileContext;
    private refParser qexpParser;
    /**
     * Starts true; only enableAggregates changes it.
     */
    private boolean aggregatesEnabled = true;

    public compileContext getCompileContext()
    {
        return compileContext;
    }

    public void setCompileContext(compileContext compileContext)
    {
        this.compileContext = compileContext;
    }

    // Tokens of the statement being parsed.
    private parseTokenList getTokenList()
    {
        return compileContext.getTokenList();
    }

    // Returns the next token without consuming it.
    protected parseToken parsePeekToken() throws dbexcpException
    {
        return getTokenList().peek();
    }

    // True when the whole statement text has been consumed.
    protected boolean parseAtEnd() throws dbexcpException
    {
        return getTokenList().atEnd();
    }

    // Syntax error at the given token: an expected term is missing at the end of the text,
    // otherwise the token is unexpected.
    private void raiseUnexpected(parseToken token) throws dbexcpException
    {
        // Always throws, on both paths, so a return after a call to it is never reached. At
        // END_OF_TEXT the error names no token text or position.
        if (token.getType() == parseConstants.END_OF_TEXT)
        {
            throw new dbexcpException(dbexcpConstants.dbexcpExpectedTerm);
        }
        Object[] args = { token.getStringValue(), new Integer(token.getPosition()) };
        throw new dbexcpException(dbexcpConstants.dbexcpUnexpectedTokenFound, args);
    }

    // Parser used for query expressions and search conditions met inside this statement.
    public refParser getQexpParser()
    {
        return qexpParser;
    }

    public void setQexpParser(refParser qexpParser)
    {
        this.qexpParser = qexpParser;
    }

    public boolean checkAggregatesEnabled()
    {
        return aggregatesEnabled;
    }

    public void enableAggregates(boolean aggregatesEnabled)
    {
        this.aggregatesEnabled = aggregatesEnabled;
    }

    // Consumes the next token when it is the given term; true if it was.
    protected boolean parseOptionalTerm(int term) throws dbexcpException
    {
        parseTokenList tokens = getTokenList();
        // Only a matching token is consumed; otherwise the position is unchanged, so the caller
        // can try another term.
        if (tokens.peek().getType() == term)
        {
            tokens.next();
            return true;
        }
        return false;
    }

    // Consumes the next token, which must be the given term.
    protected void parseMandatoryTerm(int term) throws dbexcpException
    {
        if (!parseOptionalTerm(term))
        {
            // The mismatched token is left unconsumed when the error is raised.
            raiseUnexpected(getTokenList().peek());
        }
    }

    // Consumes and returns the next token.
    protected parseToken parseNextToken() throws dbexcpException
    {
        return getTokenList().next();
    }

    // Returns the token last consumed.
    protected parseToken parseCurrentToken() throws dbexcpException
    {
        return getTokenList().current();
    }

    // Puts the token last consumed back.
    protected void parseUnwind() throws dbexcpException
    {
        getTokenList().unwind(1);
    }

    // Puts the given number of consumed tokens back.
    protected void parseUnwind(int count) throws dbexcpException
    {
        getTokenList().unwind(count);
    }

    // Goes back to a saved position.
    protected void parseUnwind(parseSavePoint savePoint) throws dbexcpException
    {
        // A save point holds only a token index, so going back to it restores the position and
        // nothing else.
        getTokenList().setIndex(savePoint.getTokenIndex());
    }

    // Saves the current position.
    protected parseSavePoint parseGetSavePoint() throws dbexcpException
    {
        return new parseSavePoint(getTokenList().getIndex());
    }

    // Offset in the statement text of the next token.
    protected int parseGetCurrentPosition() throws dbexcpException
    {
        return getTokenList().getNextPosition();
    }

    // Statement text consumed since the given offset.
    protected String parseGetConsumedString(int startPosition) throws dbexcpException
    {
        return getTokenList().getConsumedString(startPosition);
    }

    // Consumes an identifier.
    protected parseToken parseIdentifier() throws dbexcpException
    {
        // Keywords are taken as names here too, since the grammar asks for a name; so is a
        // quoted string, as in EXTERNAL NAME 'class.method'.
        parseToken token = getTokenList().next();
        int type = token.getType();
        // Token codes from 1 up to, but not including, OP_AMPERSAND are accepted as names, along
        // with both kinds of identifier and a character string literal.
        if (type == parseConstants.ID_REGULAR || type == parseConstants.ID_DELIMITED
            || type == parseConstants.LIT_CHARACTER_STRING
            || (type > 0 && type < parseConstants.OP_AMPERSAND))
        {
            return token;
        }
        // The token is put back before the error, so the position stays at the offending token.
        getTokenList().unwind(1);
        raiseUnexpected(token);
        // Never reached, since raiseUnexpected always throws; the return satisfies the compiler.
        return token;
    }

    // Consumes a literal constant; true if one was there.
    protected boolean parseConstants() throws dbexcpException
    {
        // The token is consumed even when it is not a literal, so the caller can put it back.
        return getTokenList().next().getLiteralFlag();
    }

    // Parses a page size value, in bytes: an unsigned integer literal.
    protected int parsePageSize() throws dbexcpException
    {
        return parseUnsignedInteger();
    }

    // Consumes an unsigned integer literal and returns its value.
    private int parseUnsignedInteger() throws dbexcpException
    {
        // Peeked, not consumed: a rejected token stays in place, and it is consumed only at the
        // end, once its value is known.
        parseToken token = getTokenList().peek();
        String text = token.getStringValue();
        // A literal with a decimal point, such as 12.5, is not an integer here.
        if (token.getType() != parseConstants.LIT_EXACT_NUMERIC || text.indexOf('.') >= 0)
        {
            raiseUnexpected(token);
        }
        // Initialized only for definite assignment; raiseUnexpected throws before a failed value
        // could be used.
        int value = 0;
        try
        {
            // Text beyond int range, e.g. 3000000000 (over 2147483647), throws
            // NumberFormatException and is reported as an unexpected token.
            value = Integer.parseInt(text);
        }
        catch (NumberFormatException e)
        {
            raiseUnexpected(token);
        }
        getTokenList().next();
        return value;
    }

    // Parses an optional ( length ) after a type keyword; the default when there is none.
    private int parseOptionalLength(int defaultLength) throws dbexcpException
    {
        // Without a left parenthesis nothing is consumed and the default is returned.
        if (!parseOptionalTerm(parseConstants.OP_LEFT_PAREN))
        {
            return defaultLength;
        }
        int length = parseUnsignedInteger();
        parseMandatoryTerm(parseConstants.OP_RIGHT_PAREN);
        return length;
    }

    // Parses a data type specification. Type codes are the SQL type codes the engine uses:
    // CHAR 1, NUMERIC 2, DECIMAL 3, INTEGER 4, SMALLINT 5, FLOAT 6, REAL 7, DOUBLE 8, BIGINT 9,
    // VARCHAR 12, BOOLEAN 16, DATE 91, TIME 92, TIMESTAMP 93. The length of a numeric type is
    // its precision in digits.
    protected defDataType parseDataType() throws dbexcpException
    {
        defDataType dataType = new defDataType();
        parseToken token = parseNextToken();
        switch (token.getType())
        {
        case parseConstants.KW_CHAR:
        case parseConstants.KW_CHARACTER:
            // CHAR VARYING and CHARACTER VARYING are VARCHAR and need a length; plain CHAR without
            // one is CHAR(1).
            if (parseOptionalTerm(parseConstants.KW_VARYING))
            {
                dataType.setType(12);
                dataType.setLength(parseMandatoryLength());
            }
            else
            {
                dataType.setType(1);
                dataType.setLength(parseOptionalLength(1));
            }
            break;
        case parseConstants.KW_VARCHAR:
            dataType.setType(12);
            dataType.setLength(parseMandatoryLength());
            break;
        case parseConstants.KW_SMALLINT:
            dataType.setType(5);
            // The lengths of the integer types are their digit counts: 32767 has 5, 2147483647 has
            // 10, 9223372036854775807 has 19.
            dataType.setLength(5);
            break;
        case parseConstants.KW_INT:
        case parseConstants.KW_INTEGER:
            dataType.setType(4);
            dataType.setLength(10);
            break;
        case parseConstants.KW_BIGINT:
            dataType.setType(9);
            dataType.setLength(19);
            break;
        case parseConstants.KW_DEC:
        case parseConstants.KW_DECIMAL:
        case parseConstants.KW_NUMERIC:
            dataType.setType(token.getType() == parseConstants.KW_NUMERIC ? 2 : 3);
            // Without ( precision [, scale] ) the type takes the default precision and scale 0.
            dataType.setLength(dtConstants.DEFAULT_PRECISION);
            dataType.setScale(0);
            if (parseOptionalTerm(parseConstants.OP_LEFT_PAREN))
            {
                dataType.setLength(parseUnsignedInteger());
                if (parseOptionalTerm(parseConstants.OP_COMMA))
                {
                    dataType.setScale(parseUnsignedInteger());
                }
                parseMandatoryTerm(parseConstants.OP_RIGHT_PAREN);
            }
            // Checked after parsing, so the default precision and a given one go through the same
            // range check, 1 to MAX_PRECISION.
            if (dataType.getLength() < 1 || dataType.getLength() > dtConstants.MAX_PRECISION)
            {
                error(dbexcpConstants.dbexcpInvalidSQLDatatype);
            }
            // Scale may not exceed precision: DECIMAL(5,6) fails, DECIMAL(5,5) is accepted. Scale
            // cannot be negative, being an unsigned literal.
            if (dataType.getScale() > dataType.getLength())
            {
                error(dbexcpConstants.dbexcpScaleGPrecision);
            }
            break;
        case parseConstants.KW_REAL:
            dataType.setType(7);
            dataType.setLength(7);
            break;
        case parseConstants.KW_FLOAT:
            dataType.setType(6);
            // FLOAT without a length takes 15; FLOAT(0) is rejected below.
            dataType.setLength(parseOptionalLength(15));
            if (dataType.getLength() < 1)
            {
                error(dbexcpConstants.dbexcpInvalidSQLDatatype);
            }
            break;
        case parseConstants.KW_DOUBLE:
            // DOUBLE and DOUBLE PRECISION are the same type.
            parseOptionalTerm(parseConstants.KW_PRECISION);
            dataType.setType(8);
            dataType.setLength(15);
            break;
        case parseConstants.KW_BOOLEAN:
            dataType.setType(16);
            dataType.setLength(dtConstants.DT_BOOLEAN_STORAGE_LENGTH);
            break;
        case parseConstants.KW_DATE:
            dataType.setType(91);
            dataType.setLength(dtConstants.DT_DATE_DISPLAY_LENGTH);
            break;
        case parseConstants.KW_TIME:
            dataType.setType(92);
            dataType.setLength(dtConstants.DT_TIME_DISPLAY_LENGTH);
            // For TIME and TIMESTAMP the ( n ) is kept as the scale, not the length; the length
            // stays the display length, and without ( n ) the scale is 0.
            dataType.setScale(parseOptionalLength(0));
            break;
        case parseConstants.KW_TIMESTAMP:
            dataType.setType(93);
            dataType.setLength(dtConstants.DT_TIMESTAMP_DISPLAY_LENGTH);
            dataType.setScale(parseOptionalLength(0));
            break;
        case parseConstants.KW_CLOB:
        case parseConstants.KW_BLOB:
            dataType.setType(token.getType() == parseConstants.KW_CLOB ? 40 : 30);
            dataType.setLength(parseLobLength());
            break;
        default:
            // Not a data type this parser knows: the token is put back for the caller.
            getTokenList().unwind(1);
            Object[] args = { token.getStringValue(), new Integer(token.getPosition()) };
            throw new dbexcpException(dbexcpConstants.dbexcpInvalidSQLDatatype, args);
        }
        return dataType;
    }

    // Parses the optional ( length [K | M | G] ) of a LOB type: bytes, or units of 1024, 1024^2
    // or 1024^3 of them, at least 1 and at most the largest int; the largest int when there is
    // none.
    private int parseLobLength() throws dbexcpException
    {
        if (!parseOptionalTerm(parseConstants.OP_LEFT_PAREN))
        {
            return Integer.MAX_VALUE;
        }
        // Held as a long so the unit shift cannot overflow: the largest int shifted by 30 bits
        // still fits.
        long length = parseUnsignedInteger();
        parseToken unit = parsePeekToken();
        // A unit is a regular identifier right after the number, matched exactly against K, M and
        // G; any other identifier there is an error, and no identifier means plain bytes.
        if (unit.getType() == parseConstants.ID_REGULAR)
        {
            int shift = "K".equals(unit.getStringValue()) ? 10
                : "M".equals(unit.getStringValue()) ? 20 : "G".equals(unit.getStringValue()) ? 30 : 0;
            if (shift == 0)
            {
                raiseUnexpected(unit);
            }
            // The unit is consumed only once recognized.
            parseNextToken();
            length <<= shift;
        }
        parseMandatoryTerm(parseConstants.OP_RIGHT_PAREN);
        // Checked after the unit is applied: BLOB(1G) is 1073741824 and accepted, BLOB(2G) is
        // 2147483648 and rejected, as is BLOB(0).
        if (length < 1 || length > Integer.MAX_VALUE)
        {
            error(dbexcpConstants.dbexcpInvalidSQLDatatype);
        }
        return (int) length;
    }

    // Parses the ( length ) a character type must have; the length is at least 1.
    private int parseMandatoryLength() throws dbexcpException
    {
        parseMandatoryTerm(parseConstants.OP_LEFT_PAREN);
        int length = parseUnsignedInteger();
        parseMandatoryTerm(parseConstants.OP_RIGHT_PAREN);
        // VARCHAR(0) and CHAR VARYING(0) are rejected here.
        if (length < 1)
        {
            error(dbexcpConstants.dbexcpInvalidSQLDatatype);
        }
        return length;
    }

    // Builds the NULL default value token of a column of the given type: a NULL keyword token
    // (type 127) whose data is a null value of the type.
    protected parseToken parseGenerateDefaultNull(int dataType) throws dbexcpException
    {
        parseToken token = new parseToken("NULL");
        token.setType(parseConstants.KW_NULL);
        dtInterface data = dtBase.generateDataForSQLDataType(dataType);
        // A type with no data object leaves the token's data null instead of failing.
        if (data != null)
        {
            data.setNull(true);
        }
        token.setData(data);
        return token;
    }

    // Returns the text of a check condition, up to its closing parenthesis, which is consumed.
    // The opening parenthesis has been consumed already.
    protected parseToken parseCheckConstraintText() throws dbexcpException
    {
        parseTokenList tokens = getTokenList();
        int start = tokens.getNextPosition();
        int startIndex = tokens.getIndex();
        // Counts parentheses opened inside the condition: in a > (b + 1) ) the inner right
        // parenthesis closes depth 1, and only the one met at depth 0 ends the text.
        int depth = 0;
        while (true)
        {
            // Peeked, so the closing parenthesis is still unconsumed when the loop stops.
            parseToken token = tokens.peek();
            int type = token.getType();
            // Text ending before the closing parenthesis is a syntax error.
            if (type == parseConstants.END_OF_TEXT)
            {
                raiseUnexpected(token);
            }
            if (type == parseConstants.OP_RIGHT_PAREN)
            {
                if (depth == 0)
                {
                    break;
                }
                depth--;
            }
            else if (type == parseConstants.OP_LEFT_PAREN)
            {
                depth++;
            }
            tokens.next();
        }
        // An empty condition, (), consumed no tokens and gives an empty string.
        String text = (tokens.getIndex() == startIndex) ? "" : tokens.getConsumedString(start);
        // The closing parenthesis is consumed only after the text is taken, so it is not part of
        // the text.
        tokens.next();
        parseToken result = new parseToken(text);
        result.setType(parseConstants.LIT_CHARACTER_STRING);
        return result;
    }

    // Parses a column name.
    protected defColumnName parseColumnName() throws dbexcpException
    {
        defColumnName name = new defColumnName();
        name.addColumnName(parseIdentifier());
        return name;
    }

    // Parses an optional parenthesized list of column references; null if there is none. After
    // OF (UPDATE OF a, b in a trigger) the list has no parentheses.
    protected collxnVector parseColumnList() throws dbexcpException
    {
        boolean parenthesized = parseOptionalTerm(parseConstants.OP_LEFT_PAREN);
        // The token last consumed is checked, so for the form without parentheses the caller must
        // already have consumed OF.
        if (!parenthesized && getTokenList().current().getType() != parseConstants.KW_OF)
        {
            return null;
        }
        collxnVector columns = new collxnVector();
        // At least one column is required; an empty () raises an error from parseIdentifier.
        while (true)
        {
            // Names in the list carry no table qualifier.
            columns.addElement(new expColumn(new defColumnName(null, parseIdentifier())));
            if (!parseOptionalTerm(parseConstants.OP_COMMA))
            {
                break;
            }
        }
        if (parenthesized)
        {
            parseMandatoryTerm(parseConstants.OP_RIGHT_PAREN);
        }
        return columns;
    }

    // Parses a schema object name of a DDL statement into the given name: [schema .] name.
    // Without a schema the schema token has no value, so the name is looked up along the
    // session path.
    protected void parseDDLSchemaObjectName(defSchemaObjectName name) throws dbexcpException
    {
        parseToken first = parseIdentifier();
        if (parseOptionalTerm(parseConstants.OP_PERIOD))
        {
            name.setSchemaName(first);
            name.setObjectName(parseIdentifier());
        }
        else
        {
            name.setSchemaName(new parseToken());
            name.setObjectName(first);
        }
    }

    // Parses a schema object name of a DDL statement.
    protected defSchemaObjectName parseDDLSchemaObjectName() throws dbexcpException
    {
        defSchemaObjectName name = new defSchemaObjectName();
        parseDDLSchemaObjectName(name);
        return name;
    }

    // Parses a routine name: [schema .] name. Whatever the tokens are, they are taken, since the
    // caller checks for the opening parenthesis of the arguments and goes back if it is not
    // there; so a literal or a marker does not raise an error here.
    protected defSchemaObjectName parseRoutineName() throws dbexcpException
    {
        parseTokenList tokens = getTokenList();
        defSchemaObjectName name = new defSchemaObjectName();
        parseToken first = tokens.next();
        // No period can follow END_OF_TEXT; the end token is then taken as the object name and
        // nothing more is consumed.
        if (first.getType() != parseConstants.END_OF_TEXT
            && tokens.peek().getType() == parseConstants.OP_PERIOD)
        {
            tokens.next();
            name.setSchemaName(first);
            // The token after the period is taken whatever its type.
            name.setObjectName(tokens.next());
        }
        else
        {
            name.setSchemaName(new parseToken());
            name.setObjectName(first);
        }
        return name;
    }

    // Parses a column reference: column, table . column or schema . table . column, where the
    // table is a table or correlation name. Returns null, consuming nothing, if no name is there.
    // The column is added to the column expressions of the statement, which the definer resolves.
    protected expInterface parseColumnExpression() throws dbexcpException
    {
        parseTokenList tokens = getTokenList();
        parseToken first = tokens.peek();
        if (!first.getIdentifierFlag())
        {
            return null;
        }
        tokens.next();
        parseToken tableName = null;
        parseToken columnName = first;
        // One period makes the first name the table or correlation name.
        if (parseOptionalTerm(parseConstants.OP_PERIOD))
        {
            tableName = first;
            // After a period a name is required; a missing one raises an error.
            columnName = parseIdentifier();
            if (parseOptionalTerm(parseConstants.OP_PERIOD))
            {
                // schema . table . column: the table name is the correlation name.
                tableName = columnName;
                columnName = parseIdentifier();
            }
        }
        expColumn column = new expColumn(new defColumnName(tableName, columnName));
        defArea area = getCurrentDefArea();
        // Inserted at the current size, so the column expressions stay in order of appearance.
        area.addColumnExpression(column, area.getColExpVector().size());
        return column;
    }

    // Def area that takes the tables and columns being parsed: the one of the query being
    // parsed, or the statement's own.
    protected defArea getCurrentDefArea()
    {
        defArea area = getCompileContext().getQueryDefArea();
        return (area != null) ? area : getCompileContext().getDefArea();
    }

    // Adds a parameter marker to the statement and returns its expression. Markers are numbered
    // in the order they appear, by their place in the command's marker list.
    protected expInterface addMarker() throws dbexcpException
    {
        collxnVector markers = getCompileContext().getCommand().getMarkerList();
        // error always throws, so the addElement below never sees a null list.
        if (markers == null)
        {
            // The statement takes no parameters.
            error(dbexcpConstants.dbexcpUnexpectedTokenFound);
        }
        expMarker marker = new expMarker();
        markers.addElement(marker);
        return marker;
    }

    // Raises the given parse error at the current token.
    protected void error(int errorCode) throws dbexcpException
    {
        // Uses the token last consumed, whereas the unexpected token errors name the next token.
        parseToken token = getTokenList().current();
        Object[] args = { token.getStringValue(), new Integer(token.getPosition()) };
        throw new dbexcpException(errorCode, args);
    }

    // Raises an unexpected token error naming what was expected.
    protected void errorUnexpected(String expected) throws dbexcpException
    {
        raiseUnexpected(getTokenList().peek());
    }
}
