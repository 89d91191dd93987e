package com.taldevex.select;

import com.taldevex.api.apiBindParameter;
import com.taldevex.api.apiResultMetaData;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.collxn.collxnVectorEnum;
import com.taldevex.command.commandDMLDQL;
import com.taldevex.compile.compileContext;
import com.taldevex.cursor.cursorBase;
import com.taldevex.cursor.cursorForwardOnly;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expInterface;
import com.taldevex.qexp.qexpInterface;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.ref.refTable;
import com.taldevex.ref.refTableTemp;
import com.taldevex.set.setInterface;
import com.taldevex.tcheck.tcheckContainerArray;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

// SELECT command: a query and the cursor over its result.
public class selectCommand extends commandDMLDQL implements tcheckContainerArray
{
    // Result meta data descriptors of the select items.
    private collxnVector itemDescriptors = new collxnVector();
    private int cursorType;
    private int maxRows;

    // Cursor of the last execution, its position and the open rows of the query.
    private cursorBase cursor;
    private collxnIEnumerator rows;
    private int currRowNumber;
    private int rowsFetched;
    private boolean afterLast;

    public void execute() throws dbexcpException
    {
        // Locks the tables, then opens a cursor over the rows of the query; the rows are read as
        // they are fetched.
        lockTablesAndCheckConsistency(false);
        closeRows();
        if (cursor != null)
        {
            cursor.releaseResources();
        }
        currRowNumber = 0;
        rowsFetched = 0;
        afterLast = false;
        cursor = new cursorForwardOnly(this, (cursorType == 0) ? 0x11 : cursorType);
    }

    public int getCommandId()
    {
        return 1;
    }

    void addItemDescriptor(apiResultMetaData itemDescriptor)
    {
        itemDescriptors.addElement(itemDescriptor);
    }

    // A query always returns one result set.
    public boolean getResultSetExist()
    {
        return true;
    }

    // Describes the select list items (built once, from the compiled query).
    public collxnIEnumerator describe(int index) throws dbexcpException
    {
        if (itemDescriptors.size() == 0)
        {
            compileContext context = new compileContext();
            context.setCommand(this);
            new selectItemDescriptor().buildSelectItemDescriptor(context);
        }
        return itemDescriptors.elements();
    }

    // The expressions of the query to type check.
    public Object[] getTypeCheckArray()
    {
        qexpInterface query = getQueryExp();
        if (query instanceof qexpQueryTop)
        {
            return ((qexpQueryTop) query).getTypeCheckArray();
        }
        collxnVector elements = new collxnVector();
        ((qexpQueryBlock) query).addTypeCheckElements(elements);
        return elements.toArray();
    }

    // Closes the rows and the cursor; the command can be executed again.
    public void releaseResources() throws dbexcpException
    {
        closeRows();
        if (cursor != null)
        {
            cursor.releaseResources();
            cursor = null;
        }
        super.releaseResources();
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
        // The cursor calls this to move the query to its next row: the select list expressions
        // are evaluated on it and returned; null when there is no row left (or maxRows rows
        // were given already).
        if (afterLast)
        {
            return null;
        }
        if (maxRows > 0 && rowsFetched >= maxRows)
        {
            afterLast = true;
            closeRows();
            return null;
        }
        if (rows == null)
        {
            rows = ((setInterface) getQueryExp()).rows();
        }
        if (!rows.hasMoreElements())
        {
            afterLast = true;
            closeRows();
            return null;
        }
        rows.nextElement();
        collxnIEnumerator e = getQueryExp().expressions();
        while (e.hasMoreElements())
        {
            ((expInterface) e.nextElement()).evaluate();
        }
        rowsFetched++;
        return getQueryExp().expressions();
    }

    // Closes the open rows of the query.
    private void closeRows() throws dbexcpException
    {
        if (rows != null)
        {
            collxnIEnumerator e = rows;
            rows = null;
            e.releaseResources();
        }
    }

    public collxnIEnumerator fetchAbsoluteRow(int offset, int position) throws dbexcpException
    {
        // A forward only cursor reaches a later row by reading the rows before it.
        if (position == currRowNumber && currRowNumber > 0 && !afterLast)
        {
            return currentRow();
        }
        if (position <= currRowNumber)
        {
            throw new dbexcpException(25019);
        }
        return fetchRelativeRow(offset, position - currRowNumber);
    }

    public collxnIEnumerator fetchRelativeRow(int offset, int position) throws dbexcpException
    {
        // Moves the cursor forward by the given number of rows; the values of the row reached,
        // or null after the last row.
        if (position < 0)
        {
            throw new dbexcpException(25019);
        }
        if (position == 0)
        {
            return (currRowNumber > 0 && !afterLast) ? currentRow() : null;
        }
        for (int i = 0; i < position; i++)
        {
            if (afterLast || !cursor.fetchRelativeRow(currRowNumber, 1, 0))
            {
                currRowNumber = rowsFetched + 1;
                return null;
            }
            currRowNumber++;
        }
        return currentRow();
    }

    // The select list expressions of the current row, from the first.
    private collxnIEnumerator currentRow()
    {
        collxnVectorEnum e = cursor.getQueryExpEnum();
        e.reset();
        return e;
    }

    public int getCurrRowNumber()
    {
        return currRowNumber;
    }

    public boolean isBeforeFirst()
    {
        return currRowNumber == 0 && !afterLast;
    }

    public boolean isFirst()
    {
        return currRowNumber == 1 && !afterLast;
    }

    public boolean isLast()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isAfterLast()
    {
        return afterLast && rowsFetched > 0 && currRowNumber > rowsFetched;
    }

    public void setToRow(int row) throws dbexcpException
    {
        cursor.setToRow(row);
    }

    public void clearRowCache()
    {
        if (cursor != null)
        {
            cursor.clearTempTable();
        }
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
        // A forward only cursor cannot read its row again (error 25019).
        cursor.refreshRow();
        return currentRow();
    }

    public void lockTablesAndCheckConsistency(boolean flag) throws dbexcpException
    {
        // Each table of the query is locked for reading (share for repeatable read and higher
        // isolation, intent share otherwise) and must still be the table compiled against.
        transxnBase txn = transxnManager.getTxnManager().getCurrentTransaction();
        byte mode = (txn != null && txn.isRepeatableReadOrHigher()) ? (byte) 3 : (byte) 1;
        qexpInterface query = getQueryExp();
        if (query instanceof qexpQueryBlock)
        {
            lockBlockTables((qexpQueryBlock) query, txn, mode);
        }
        else
        {
            lockQueryTables((qexpQueryTop) query, txn, mode);
        }
    }

    private void lockBlockTables(qexpQueryBlock block, transxnBase txn, byte mode)
        throws dbexcpException
    {
        collxnIEnumerator tables = block.tables();
        while (tables.hasMoreElements())
        {
            refTable table = (refTable) tables.nextElement();
            if (table instanceof refTableTemp && ((refTableTemp) table).getQueryTop() != null)
            {
                // the tables of the query of a derived table
                lockQueryTables(((refTableTemp) table).getQueryTop(), txn, mode);
            }
            if (table.isTempTable() || table.getTableDef().isDerivedTable())
            {
                continue;
            }
            if (table.getTableAccess() == null)
            {
                table.setUpTableAccess();
            }
            table.getTableAccess().getTableLock(mode, txn);
            table.checkTableExistence(false);
        }
        collxnIEnumerator subQueries = block.getSubQueryElements();
        while (subQueries.hasMoreElements())
        {
            lockQueryTables((qexpQueryTop) subQueries.nextElement(), txn, mode);
        }
    }

    private void lockQueryTables(qexpQueryTop query, transxnBase txn, byte mode) throws dbexcpException
    {
        collxnIEnumerator blocks = query.getQueryBlockEnum();
        while (blocks.hasMoreElements())
        {
            lockBlockTables((qexpQueryBlock) blocks.nextElement(), txn, mode);
        }
    }
}
