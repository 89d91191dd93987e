package com.taldevex.ctable;

import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.def.defTable;
import com.taldevex.dt.dtNumber;
import com.taldevex.ref.refTable;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatTables;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

// CREATE TABLE command; the base of the other commands that write a table definition.
public class ctableCommand extends commandDDL
{
    private defTable newTable;
    private dtNumber identityStartValue;
    private dtNumber identityDeltaValue;

    public void execute() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public defTable getNewTable()
    {
        return newTable;
    }

    public void setNewTable(defTable newTable)
    {
        this.newTable = newTable;
    }

    public void setIdentityStartValue(dtNumber identityStartValue)
    {
        this.identityStartValue = identityStartValue;
    }

    public void setIdentityDeltaValue(dtNumber identityDeltaValue)
    {
        this.identityDeltaValue = identityDeltaValue;
    }

    public String getCountryCode()
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getLanguageCode()
    {
        throw new UnsupportedOperationException("gap");
    }

    // Sets up the identity value of a table whose data starts at the given page.
    public void initializeIdentity(int firstPageId, refTable table) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // The common work of the table creating commands, done before their own steps.
    protected void executeDDL() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Builds the catalog row of the new table.
    protected syscatTables prepareTableEntry() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Inserts the catalog rows of the new table and of its columns.
    protected void addTblColumnsEntries(syscatTables table) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Inserts the catalog rows of the constraints of the given table.
    protected void addSysConstraints(defTable table) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Builds the catalog row of one column.
    protected syscatColumns populatesyscatColumn(String tableName, int tableId, defColumn column,
                                                 int position) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    protected transxnBase getCurrentTransaction()
    {
        return transxnManager.getTxnManager().getCurrentTransaction();
    }
}
