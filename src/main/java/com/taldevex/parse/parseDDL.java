package com.taldevex.parse;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandInterface;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defParse;
import com.taldevex.def.defRoutine;
import com.taldevex.def.defSQLBodyStatement;
import com.taldevex.def.defSchemaObjectName;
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

    protected refTable parseTableReference() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    protected defSchemaObjectName parseSchemaObjectName() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    protected boolean parseDropBehavior() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    protected collxnVector parseSQLArgumentsDataTypes(expRoutine routine) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Parses one statement of a trigger body; the argument is the code of its first token.
    protected defSQLBodyStatement parseTriggerStatement(int tokenType) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    protected defSQLBodyStatement parseCallStatement(defRoutine routine) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    protected defSQLBodyStatement parseReturnStatement(defRoutine routine) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    protected defSQLBodyStatement parseSetAssignmentStatement(defRoutine routine) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    protected defSQLBodyStatement parseSignalStatement() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    protected defSQLBodyStatement parseValuesStatement(defRoutine routine) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
