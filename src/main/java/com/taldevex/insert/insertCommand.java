package com.taldevex.insert;

import com.taldevex.api.apiResultMetaData;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandInsertUpdate;
import com.taldevex.dbexcp.dbexcpException;

// INSERT command.
public class insertCommand extends commandInsertUpdate
{
    // Receives the generated key values while the command runs; null when not wanted.
    private collxnVector generatedKeys;

    public void execute() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getCommandId()
    {
        return 2;
    }

    public void setGeneratedKeys(collxnVector generatedKeys)
    {
        this.generatedKeys = generatedKeys;
    }

    // Describes the identity column whose values are returned as generated keys.
    public apiResultMetaData getIdentityColumnMD()
    {
        throw new UnsupportedOperationException("gap");
    }
}
