package com.taldevex.returnf;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDMLDQL;

// Parser of RETURN expression; RETURN is consumed when it starts. The value of the expression
// is the one row of the statement's result.
public class returnfParser extends parseDMLDQL
{
    public void parseCommand() throws dbexcpException
    {
        returnfCommand command = new returnfCommand();
        // The command is set before the expression is parsed, so a failed parse leaves it set with
        // no expression.
        setCommand(command);
        command.setExpression(parseExpression());
    }
}
