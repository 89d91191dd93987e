package com.taldevex.ref;

import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defDataType;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.exp.expInterface;
import com.taldevex.parse.parseSavePoint;
import com.taldevex.parse.parseToken;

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
        throw new UnsupportedOperationException("gap");
    }

    // Consumes the next token, which must be the given term.
    protected void parseMandatoryTerm(int term) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Consumes and returns the next token.
    protected parseToken parseNextToken() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Returns the token last consumed.
    protected parseToken parseCurrentToken() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Puts the token last consumed back.
    protected void parseUnwind() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Puts the given number of consumed tokens back.
    protected void parseUnwind(int count) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Goes back to a saved position.
    protected void parseUnwind(parseSavePoint savePoint) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Saves the current position.
    protected parseSavePoint parseGetSavePoint() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Offset in the statement text of the next token.
    protected int parseGetCurrentPosition() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Statement text consumed since the given offset.
    protected String parseGetConsumedString(int startPosition) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Consumes an identifier.
    protected parseToken parseIdentifier() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Consumes a literal constant; true if one was there.
    protected boolean parseConstants() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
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
        throw new UnsupportedOperationException("gap");
    }

    // Raises an unexpected token error naming what was expected.
    protected void errorUnexpected(String expected) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
