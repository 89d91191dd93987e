package com.taldevex.ref;

import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defDataType;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.exp.expInterface;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseSavePoint;
import com.taldevex.parse.parseToken;
import com.taldevex.parse.parseTokenList;

// Base of the SQL parsers: token handling and the parsing of names and references.
public abstract class refParser
{
    private compileContext compileContext;
    private refParser qexpParser;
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
        if (type == parseConstants.ID_REGULAR || type == parseConstants.ID_DELIMITED
            || type == parseConstants.LIT_CHARACTER_STRING
            || (type > 0 && type < parseConstants.OP_AMPERSAND))
        {
            return token;
        }
        getTokenList().unwind(1);
        raiseUnexpected(token);
        return token;
    }

    // Consumes a literal constant; true if one was there.
    protected boolean parseConstants() throws dbexcpException
    {
        // The token is consumed even when it is not a literal, so the caller can put it back.
        return getTokenList().next().getLiteralFlag();
    }

    // Parses a page size value, in bytes.
    protected int parsePageSize() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Parses a data type specification.
    protected defDataType parseDataType() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Builds the NULL default value token of a column of the given type.
    protected parseToken parseGenerateDefaultNull(int dataType) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Returns the text of a check condition, up to its closing parenthesis.
    protected parseToken parseCheckConstraintText() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Parses a column name.
    protected defColumnName parseColumnName() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Parses an optional parenthesized list of column references; null if there is none.
    protected collxnVector parseColumnList() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Parses a schema object name of a DDL statement into the given name.
    protected void parseDDLSchemaObjectName(defSchemaObjectName name) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Parses a schema object name of a DDL statement.
    protected defSchemaObjectName parseDDLSchemaObjectName() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Parses a routine name.
    protected defSchemaObjectName parseRoutineName() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Parses a column reference; null if none is there.
    protected expInterface parseColumnExpression() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Adds a parameter marker to the statement and returns its expression.
    protected expInterface addMarker() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Raises the given parse error at the current token.
    protected void error(int errorCode) throws dbexcpException
    {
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
