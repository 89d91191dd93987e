package com.taldevex.select;

import com.taldevex.api.apiBindParameter;
import com.taldevex.api.apiBindParameterString;
import com.taldevex.api.apiStatement;
import com.taldevex.buffer.bufferRange;
import com.taldevex.api.apiResultMetaData;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDMLDQL;
import com.taldevex.compile.compileContext;
import com.taldevex.cursor.cursorBase;
import com.taldevex.cursor.cursorForwardOnly;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defTableName;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtLob;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expLiteral;
import com.taldevex.exp.expMarker;
import com.taldevex.optmzr.optmzrPlanExplain;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.qexpInterface;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.ref.refTable;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.ref.refTableTemp;
import com.taldevex.set.setInterface;
import com.taldevex.setcmd.setcmdCommand;
import com.taldevex.tcheck.tcheckContainerArray;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.util.utilSQL;
import com.taldevex.wal.walLSN;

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

    // Copies of the rows read, from the row numbered firstCachedRow: a scrollable cursor keeps
    // them all, a forward only one none behind the current row.
    private collxnVector cachedRows = new collxnVector();
    private int firstCachedRow = 1;

    // A row read: its values as literals, and whether it was updated or deleted through the
    // cursor.
    private static class cachedRow
    {
        collxnVector values;
        boolean updated;
        boolean deleted;

        cachedRow(collxnVector values)
        {
            this.values = values;
        }
    }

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
        cachedRows.removeAllElements();
        firstCachedRow = 1;
        cursor = new cursorForwardOnly(this, (cursorType == 0) ? 0x11 : cursorType);
        // the type the cursor could give (concurrency read only when no update is possible); the
        // rows kept are not changed by others, so a sensitive cursor becomes insensitive
        cursorType = cursor.getType();
        if ((cursorType & 0xf) == 0x04)
        {
            cursorType = (cursorType & ~0xf) | 0x02;
            sessionManager.getCurrentSession().addSQLStatementWarning(
                new dbexcpException(1025, new Object[] {"TYPE_SCROLL_INSENSITIVE"}));
        }
        // In plan-only mode the query is not run: its plan goes into the plan tables and the
        // cursor gives no row. The statement's SQL string starts with the user name and a space.
        session session = sessionManager.getCurrentSession();
        if (Boolean.TRUE.equals(session.getProperty(setcmdCommand.PLANONLY)))
        {
            String sql = session.getCurrentSQLString();
            optmzrPlanExplain px =
                new optmzrPlanExplain(sql.substring(session.getUserName().length() + 1));
            ((qexpQueryTop) getQueryExp()).explain(px);
            px.commit();
            afterLast = true;
        }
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
        // A position below 0 counts back from the last row (-1 is the last), so every row is
        // read first.
        if (position < 0)
        {
            while (readRow())
            {
            }
            position = Math.max(0, firstCachedRow + cachedRows.size() + position);
        }
        // A forward only cursor reaches a later row by reading the rows before it.
        if (isForwardOnly() && position < currRowNumber)
        {
            throw new dbexcpException(25019);
        }
        return moveTo(position);
    }

    public collxnIEnumerator fetchRelativeRow(int offset, int position) throws dbexcpException
    {
        // Moves the cursor by the given number of rows; the values of the row reached, or null
        // before the first or after the last row.
        if (position < 0 && isForwardOnly())
        {
            throw new dbexcpException(25019);
        }
        return moveTo(Math.max(0, currRowNumber + position));
    }

    // Moves to the row of the number (0: before the first), reading the rows up to it; the
    // values of the row, or null when off the rows.
    private collxnIEnumerator moveTo(int position) throws dbexcpException
    {
        while (position >= firstCachedRow + cachedRows.size() && readRow())
        {
        }
        currRowNumber = Math.min(position, firstCachedRow + cachedRows.size());
        // a forward only cursor keeps no row behind the current one
        while (isForwardOnly() && firstCachedRow < currRowNumber)
        {
            cachedRows.removeElementAt(0);
            firstCachedRow++;
        }
        return onRow() ? currentRow() : null;
    }

    // Reads the next row of the query and keeps a copy of its values; false when there is none.
    private boolean readRow() throws dbexcpException
    {
        if (afterLast || !cursor.fetchRelativeRow(rowsFetched, 1, 0))
        {
            return false;
        }
        collxnVector values = new collxnVector();
        collxnIEnumerator e = getQueryExp().expressions();
        while (e.hasMoreElements())
        {
            values.addElement(new expLiteral(copyOf(((expInterface) e.nextElement()).getData())));
        }
        cachedRows.addElement(new cachedRow(values));
        return true;
    }

    // A value that keeps its bytes when the query moves on.
    private static dtInterface copyOf(dtInterface value) throws dbexcpException
    {
        bufferRange range = value.getBufferRange();
        if (range == null || utilSQL.getTypeClassName(value.getSQLType()).equals("java.lang.Object"))
        {
            // no bytes, or no type to make a value of
            return value;
        }
        // a LOB's bytes are its value in the page or the locator of its pages
        dtInterface copy = dtBase.generateDataForSQLDataType(value.getSQLType(),
            value.getPrecision(), value.getScale(), value.getDeclaredScale());
        copy.setCollator(value.getCollator());
        copy.setBufferRange(range.makeCopy());
        copy.setDataFitInPage(value.isDataFitInPage());
        return copy;
    }

    private boolean isForwardOnly()
    {
        return (cursorType & 0xf) <= 1;
    }

    private boolean onRow()
    {
        return currRowNumber >= firstCachedRow && currRowNumber < firstCachedRow + cachedRows.size();
    }

    private cachedRow current()
    {
        return (cachedRow) cachedRows.elementAt(currRowNumber - firstCachedRow);
    }

    // The values of the current row, from the first.
    private collxnIEnumerator currentRow()
    {
        return current().values.elements();
    }

    public int getCurrRowNumber()
    {
        return currRowNumber;
    }

    public boolean isBeforeFirst()
    {
        return currRowNumber == 0 && (!afterLast || cachedRows.size() > 0);
    }

    public boolean isFirst()
    {
        return currRowNumber == 1 && onRow();
    }

    // On the last row when no row follows it (one is read ahead to know).
    public boolean isLast() throws dbexcpException
    {
        return onRow() && currRowNumber == firstCachedRow + cachedRows.size() - 1 && !readRow();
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
        // INSERT INTO t (c, ...) VALUES (?, ...) over the columns given
        StringBuffer columns = new StringBuffer();
        StringBuffer markers = new StringBuffer();
        collxnVector values = new collxnVector();
        for (int i = 0; i < bind.length; i++)
        {
            if (bind[i] != null)
            {
                columns.append(values.size() == 0 ? "" : ", ").append(columnName(i));
                markers.append(values.size() == 0 ? "?" : ", ?");
                values.addElement(bind[i]);
            }
        }
        runChange("INSERT INTO " + tableName() + " (" + columns + ") VALUES (" + markers + ")",
            values);
    }

    public collxnIEnumerator updateRow(apiBindParameter[] bind) throws dbexcpException
    {
        // UPDATE t SET c = ?, ... WHERE the columns have the values of the current row
        StringBuffer sql = new StringBuffer("UPDATE " + tableName() + " SET ");
        collxnVector values = new collxnVector();
        for (int i = 0; i < bind.length; i++)
        {
            if (bind[i] != null)
            {
                sql.append(values.size() == 0 ? "" : ", ").append(columnName(i)).append(" = ?");
                values.addElement(bind[i]);
            }
        }
        if (values.size() > 0)
        {
            runChange(sql + currentRowCondition(values), values);
            // the row shows the values given
            collxnVector row = current().values;
            for (int i = 0; i < bind.length; i++)
            {
                if (bind[i] != null)
                {
                    expMarker value = new expMarker();
                    value.bind(bind[i]);
                    row.setElementAt(new expLiteral(value.getData()), i);
                }
            }
            current().updated = true;
        }
        return currentRow();
    }

    public void deleteRow() throws dbexcpException
    {
        collxnVector values = new collxnVector();
        runChange("DELETE FROM " + tableName() + currentRowCondition(values), values);
        current().deleted = true;
    }

    public boolean rowUpdated() throws dbexcpException
    {
        return onRow() && current().updated;
    }

    public boolean rowDeleted() throws dbexcpException
    {
        return onRow() && current().deleted;
    }

    // The table of an updatable cursor's rows, as SQL text; 25105 when the cursor is read only.
    private String tableName() throws dbexcpException
    {
        if ((cursorType & 0xf0) != 0x20)
        {
            throw new dbexcpException(25105);
        }
        defTableName name = ((refTable) queryBlock().getTableVector().elementAt(0))
            .getTableDef().getTableName();
        return quoted(name.getSchemaName()) + "." + quoted(name.getTableName());
    }

    // The column a select list item shows, as SQL text; 25106 for an item that is no column.
    private String columnName(int index) throws dbexcpException
    {
        Object item = queryBlock().getExpressionAt(index);
        if (!(item instanceof expColumn))
        {
            throw new dbexcpException(25106);
        }
        return quoted(((expColumn) item).getColumnName());
    }

    // The one query block of an updatable cursor's query.
    private qexpQueryBlock queryBlock()
    {
        qexpInterface query = getQueryExp();
        return (query instanceof qexpQueryTop) ? ((qexpQueryTop) query).getQueryBlockAt(0)
            : (qexpQueryBlock) query;
    }

    private static String quoted(parseToken name)
    {
        return "\"" + name.getStringValue() + "\"";
    }

    // WHERE each column of the select list has its value in the current row (IS NULL for a
    // null); the values are added to the markers. 25108 when not on a row.
    private String currentRowCondition(collxnVector values) throws dbexcpException
    {
        if (!onRow() || current().deleted)
        {
            throw new dbexcpException(25108);
        }
        StringBuffer where = new StringBuffer();
        collxnIEnumerator e = currentRow();
        for (int i = 0; e.hasMoreElements(); i++)
        {
            dtInterface value = ((expInterface) e.nextElement()).getData();
            Object item = queryBlock().getExpressionAt(i);
            if (!(item instanceof expColumn) || value instanceof dtLob)
            {
                continue;
            }
            where.append(where.length() == 0 ? " WHERE " : " AND ").append(columnName(i));
            if (value.isNull())
            {
                where.append(" IS NULL");
            }
            else
            {
                where.append(" = ?");
                values.addElement(new apiBindParameterString(0, 12, value.toString()));
            }
        }
        return where.toString();
    }

    // Runs a change of the table on the session's connection, the values bound to the markers
    // in turn; 25107 when not exactly one row changed (the change is undone: other rows may
    // hold the current row's values).
    private void runChange(String sql, collxnVector values) throws dbexcpException
    {
        apiStatement statement = sessionManager.getCurrentSession().getJDBCConnection()
            .getApiConnection().prepareStatement(sql);
        try
        {
            for (int i = 0; i < values.size(); i++)
            {
                apiBindParameter value = (apiBindParameter) values.elementAt(i);
                value.setPosition(i);
                statement.bind(value);
            }
            transxnBase txn = transxnManager.getTxnManager().getCurrentTransaction();
            walLSN before = txn.setStmtBeginLSN();
            statement.execute();
            if (statement.getRowCount() != 1)
            {
                txn.rollbackTo(before);
                throw new dbexcpException(25107);
            }
        }
        finally
        {
            statement.close();
        }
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
