package com.taldevex.monitor;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseToken;

// Parses MONITOR CREATESNAPSHOT, the statement the stat writer runs; MONITOR is consumed.
public class monitorParser extends parseDDL
{
    public void parseCommand() throws dbexcpException
    {
        parseToken option = parseNextToken();
        // Any other word fails with its text and position. Nothing after the option is read here.
        if (!"CREATESNAPSHOT".equals(option.getStringValue()))
        {
            Object[] args = { option.getStringValue(), new Integer(option.getPosition()) };
            throw new dbexcpException(dbexcpConstants.dbexcpUnexpectedTokenFound, args);
        }
        setCommand(new monitorCommand());
    }
}
