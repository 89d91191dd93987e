package com.taldevex.parse;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandInterface;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defParameter;
import com.taldevex.def.defParse;
import com.taldevex.def.defRoutine;
import com.taldevex.def.defSQLBodyStatement;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.def.defTableName;
import com.taldevex.exp.expRoutine;
import com.taldevex.ref.refTable;

// Base of the parsers of DDL statements.
public abstract class parseDDL extends defParse
{
    // Parses the statement and builds its command.
    public abstract void parseCommand() throws dbexcpException;

    // Registers the command being built in the compile context.
    protected void setCommand(commandInterface command)
    {
        getCompileContext().setCommand(command);
    }

    /**
     * Parses [schema .] table, registers the new reference in the compile context and also returns
     * it.
     */
    protected refTable parseTableReference() throws dbexcpException
    {
        // [schema .] table; the table is also its own correlation name.
        defSchemaObjectName name = parseSchemaObjectName();
        defTableName tableName = new defTableName(name.getSchemaName());
        tableName.setTableName(name.getObjectName());
        // The correlation name is the bare object name, never qualified by the schema.
        tableName.setCorName(name.getObjectName());
        refTable table = new refTable(tableName);
        getCompileContext().addTableReference(table);
        return table;
    }

    // Consumes the next token when it is the given word, which is no keyword of the lexer
    // (ROLE, PASSWORD, ISOLATION, ...): a regular identifier of that text.
    protected boolean parseOptionalWord(String word) throws dbexcpException
    {
        // Peeks first, so nothing is consumed when the word does not match. The lexer folds
        // regular identifiers to upper case, so the word must be given in upper case. A quoted
        // identifier never matches, and neither would a word listed among the lexer keywords,
        // whose tokens carry a keyword code instead of ID_REGULAR.
        parseToken token = parsePeekToken();
        if (token.getType() == parseConstants.ID_REGULAR && token.getStringValue().equals(word))
        {
            parseNextToken();
            return true;
        }
        return false;
    }

    protected defSchemaObjectName parseSchemaObjectName() throws dbexcpException
    {
        // [schema .] name, read as every DDL statement reads it.
        return parseDDLSchemaObjectName();
    }

    protected boolean parseDropBehavior() throws dbexcpException
    {
        // CASCADE (true) is the default; RESTRICT gives false.
        if (parseOptionalTerm(parseConstants.KW_RESTRICT))
        {
            return false;
        }
        // CASCADE is consumed when present; its absence gives the same result.
        parseOptionalTerm(parseConstants.KW_CASCADE);
        return true;
    }

    /**
     * No list and an empty () both give an empty vector. Example: (INT, VARCHAR(10)) gives two
     * parameters with ordinals 1 and 2. A type is required after every comma, so a list cannot end
     * in a comma.
     */
    protected collxnVector parseSQLArgumentsDataTypes(expRoutine routine) throws dbexcpException
    {
        // Optional ( type, ... ): one parameter per data type, numbered from 1.
        collxnVector parameters = new collxnVector();
        if (parseOptionalTerm(parseConstants.OP_LEFT_PAREN))
        {
            if (!parseOptionalTerm(parseConstants.OP_RIGHT_PAREN))
            {
                int ordinal = 1;
                while (true)
                {
                    defParameter parameter = new defParameter();
                    parameter.setOrdinalPosition(ordinal++);
                    parameter.setParameterDataType(parseDataType());
                    parameters.addElement(parameter);
                    if (parseOptionalTerm(parseConstants.OP_RIGHT_PAREN))
                    {
                        break;
                    }
                    parseMandatoryTerm(parseConstants.OP_COMMA);
                }
            }
        }
        return parameters;
    }

    // Parses one statement of a trigger body; the argument is the code of its first token.
    protected defSQLBodyStatement parseTriggerStatement(int tokenType) throws dbexcpException
    {
        return parseBodyStatementText(tokenType);
    }

    protected defSQLBodyStatement parseCallStatement(defRoutine routine) throws dbexcpException
    {
        return parseBodyStatementText(parseConstants.KW_CALL);
    }

    protected defSQLBodyStatement parseReturnStatement(defRoutine routine) throws dbexcpException
    {
        return parseBodyStatementText(parseConstants.KW_RETURN);
    }

    protected defSQLBodyStatement parseSetAssignmentStatement(defRoutine routine) throws dbexcpException
    {
        return parseBodyStatementText(parseConstants.KW_SET);
    }

    protected defSQLBodyStatement parseSignalStatement() throws dbexcpException
    {
        return parseBodyStatementText(parseConstants.KW_SIGNAL);
    }

    protected defSQLBodyStatement parseValuesStatement(defRoutine routine) throws dbexcpException
    {
        return parseBodyStatementText(parseConstants.KW_VALUES);
    }

    // Takes one body statement as text, up to the separator or the end of the text outside
    // parentheses; the statement is compiled from its text later. The separator is left for
    // the caller.
    private defSQLBodyStatement parseBodyStatementText(int statementType) throws dbexcpException
    {
        // Position before the first token taken; parseGetConsumedString(start) cuts the statement
        // text from here.
        int start = parseGetCurrentPosition();
        int depth = 0;
        int count = 0;
        while (true)
        {
            // Only a semicolon at depth 0 ends the statement, so one inside parentheses stays in
            // the text. End of text ends it at any depth.
            int type = parsePeekToken().getType();
            if (type == parseConstants.END_OF_TEXT)
            {
                break;
            }
            if (depth == 0 && type == parseConstants.OP_SEMICOLON)
            {
                break;
            }
            if (type == parseConstants.OP_LEFT_PAREN)
            {
                depth++;
            }
            else if (type == parseConstants.OP_RIGHT_PAREN)
            {
                depth--;
            }
            parseNextToken();
            count++;
        }
        // An empty statement fails: the next token was already a semicolon or the end of text.
        if (count == 0)
        {
            errorUnexpected("a statement");
        }
        defSQLBodyStatement statement = new defSQLBodyStatement();
        statement.setStatementType(statementType);
        // The text runs up to the last consumed token; the stopping semicolon is not part of it.
        statement.setStatementText(parseGetConsumedString(start));
        return statement;
    }
}
