package com.taldevex.command;

import com.taldevex.api.apiBindParameter;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

// Interface of every compiled SQL command.
public interface commandInterface
{
    void execute() throws dbexcpException;

    /**
     * The compiler reads id 2 as INSERT: it casts such a command to insertCommand when defining
     * its query.
     */
    int getCommandId();

    void bind(apiBindParameter[] bindParameters) throws dbexcpException;

    void clearBindData() throws dbexcpException;

    collxnIEnumerator describe(int index) throws dbexcpException;

    collxnVector getMarkerList();

    int getMarkerListSize();

    int getResultSetCount();

    boolean getResultSetExist();

    int getRowsAffected();

    void releaseResources() throws dbexcpException;
}
