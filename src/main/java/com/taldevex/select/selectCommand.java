package com.taldevex.select;

import com.taldevex.api.apiBindParameter;
import com.taldevex.api.apiResultMetaData;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDMLDQL;
import com.taldevex.dbexcp.dbexcpException;

// SELECT command: a query and the cursor over its result.
public class selectCommand extends commandDMLDQL
{
    // Result meta data descriptors of the select items.
    private collxnVector itemDescriptors = new collxnVector();
    private int cursorType;
    private int maxRows;

    public void execute() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getCommandId()
    {
        return 1;
    }

    void addItemDescriptor(apiResultMetaData itemDescriptor)
    {
        itemDescriptors.addElement(itemDescriptor);
    }

    public int getCursorType()
    {
        return cursorType;
    }

    public void setCursorType(int cursorType)
    {
        this.cursorType = cursorType;
    }

    public void setMaxRows(int maxRows)
    {
        this.maxRows = maxRows;
    }

    // Fetches a block of rows starting after the given row position.
    public collxnIEnumerator fetch(int currentRowPos, int fetchSize) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public collxnIEnumerator fetchAbsoluteRow(int offset, int position) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public collxnIEnumerator fetchRelativeRow(int offset, int position) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getCurrRowNumber()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isBeforeFirst()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isFirst()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isLast()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isAfterLast()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setToRow(int row) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void clearRowCache()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void insertRow(apiBindParameter[] bind) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public collxnIEnumerator updateRow(apiBindParameter[] bind) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void deleteRow() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean rowUpdated() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean rowDeleted() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public collxnIEnumerator refreshRow() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void lockTablesAndCheckConsistency(boolean flag) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
