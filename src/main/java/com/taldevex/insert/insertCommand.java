package com.taldevex.insert;

import com.taldevex.api.apiResultMetaData;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandInsertUpdate;
import com.taldevex.compile.compileMain;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.dt.dtNumber;
import com.taldevex.def.defConstraint;
import com.taldevex.exp.expAssign;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expDefault;
import com.taldevex.exp.expInterface;
import com.taldevex.qexp.qexpInterface;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.qexp.qexpValues;
import com.taldevex.ref.refTable;
import com.taldevex.set.setInterface;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableRow;
import com.taldevex.tcheck.tcheckContainerArray;
import com.taldevex.transxn.transxnBase;
import com.taldevex.util.utilSQL;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walLSN;

// INSERT command.
public class insertCommand extends commandInsertUpdate implements tcheckContainerArray
{
    // Receives the generated key values while the command runs; null when not wanted.
    private collxnVector generatedKeys;

    // The assignments (expAssign) of each row to insert, one per column of the table in position
    // order: one vector per row of a VALUES list, a single one over the select list of a query.
    private collxnVector assignRows;
    /**
     * Set once the assignments have been type checked, either at compile time through
     * getTypeCheckArray or before the first run, so they are checked only once.
     */
    private boolean assignmentsChecked = false;

    // The assignments to type check: built once the columns are resolved.
    public Object[] getTypeCheckArray()
    {
        // The assignments must exist before they can be handed out for checking, and handing them
        // out counts as checking them.
        buildAssignments();
        assignmentsChecked = true;
        collxnVector elements = new collxnVector();
        for (int i = 0; i < assignRows.size(); i++)
        {
            // The rows of a VALUES list are flattened into one array, so every value of every row
            // is checked.
            elements.addElements((collxnVector) assignRows.elementAt(i));
        }
        // the select list of a query is checked as the values assigned
        qexpInterface source = getQueryExp();
        if (source instanceof qexpQueryTop)
        {
            // The conditions of the query are checked together with the assignments.
            Object[] conditions = ((qexpQueryTop) source).getConditionTypeCheckArray();
            for (int i = 0; i < conditions.length; i++)
            {
                elements.addElement(conditions[i]);
            }
        }
        return elements.toArray();
    }

    // Builds the assignments of the rows: each column of the table takes the value at the
    // position of the column in the column list (or at its own position when there is no list),
    // or DEFAULT when it is not in the list.
    private void buildAssignments()
    {
        // The assignments are built only once. Every run and every source row reuses the same
        // expAssign objects, which are evaluated again each time.
        if (assignRows != null)
        {
            return;
        }
        refTable table = getTable();
        collxnVector columns = table.getTableDef().getColumnDefVector();
        collxnVector listed = getColumnList();
        int n = columns.size();
        expColumn[] targets = new expColumn[n];
        int[] valueIndex = new int[n];
        for (int i = 0; i < n; i++)
        {
            defColumn column = (defColumn) columns.elementAt(i);
            // -1 marks a column missing from the column list; it gets DEFAULT.
            valueIndex[i] = -1;
            if (listed.size() == 0)
            {
                // Without a column list, value i goes to column i, so each row needs a value at
                // every column position.
                valueIndex[i] = i;
            }
            else
            {
                for (int j = 0; j < listed.size(); j++)
                {
                    expColumn named = (expColumn) listed.elementAt(j);
                    // Columns are matched by id, not by name. If a column is listed twice, its
                    // first position wins.
                    if (named.getColumnRef().getRefDefColumn().getColumnId() == column.getColumnId())
                    {
                        valueIndex[i] = j;
                        // The listed expColumn is used as the target, so a column keeps the
                        // reference the definer resolved for it.
                        targets[i] = named;
                        break;
                    }
                }
            }
            // An unlisted column gets its own expColumn, bound to the column and the table.
            if (targets[i] == null)
            {
                targets[i] = new expColumn(column.getColumnName());
                targets[i].setDefAndTabRef(column, table);
            }
        }

        assignRows = new collxnVector();
        qexpInterface source = getQueryExp();
        if (source instanceof qexpValues)
        {
            qexpValues values = (qexpValues) source;
            for (int r = 0; r < values.getRowCount(); r++)
            {
                assignRows.addElement(makeAssignments(values.getRow(r), targets, valueIndex));
            }
        }
        else
        {
            // A query gives one assignment vector over its select list, whose expressions are
            // evaluated again for every fetched row.
            collxnVector selectList = (source instanceof qexpQueryTop)
                ? ((qexpQueryTop) source).getExpressionVector()
                : ((qexpQueryBlock) source).getExpressionVector();
            assignRows.addElement(makeAssignments(selectList, targets, valueIndex));
        }
    }

    private static collxnVector makeAssignments(collxnVector values, expColumn[] targets,
                                                int[] valueIndex)
    {
        collxnVector assigns = new collxnVector(targets.length);
        for (int i = 0; i < targets.length; i++)
        {
            // Each unlisted column in each row gets a fresh expDefault.
            expInterface value = (valueIndex[i] < 0) ? new expDefault()
                : (expInterface) values.elementAt(valueIndex[i]);
            assigns.addElement(new expAssign(value, targets[i]));
        }
        return assigns;
    }

    // Assignments not type checked at compile time are checked before their first use.
    private void typeCheckAssignments() throws dbexcpException
    {
        if (assignmentsChecked)
        {
            return;
        }
        // Assignments built at run time without going through getTypeCheckArray are checked here.
        compileMain checker = new compileMain("");
        for (int i = 0; i < assignRows.size(); i++)
        {
            collxnVector assigns = (collxnVector) assignRows.elementAt(i);
            for (int j = 0; j < assigns.size(); j++)
            {
                checker.typeCheck((expInterface) assigns.elementAt(j));
            }
        }
        assignmentsChecked = true;
    }

    public void execute() throws dbexcpException
    {
        // Each source row gives one new row: every column of the table gets the value assigned
        // to it (its default when the statement names other columns only). The statement is
        // undone when one of its rows fails.
        transxnBase txn = transxnManager.getTxnManager().getCurrentTransaction();
        // The position where the statement begins; a failure rolls back to it.
        walLSN lsn = txn.setStmtBeginLSN();
        int count = 0;
        try
        {
            // The table is locked before the assignments are built, so the column definitions they
            // use are fixed for the run.
            tableAccess access = lockTable((byte) 2);
            buildAssignments();
            typeCheckAssignments();
            // Statement triggers fire before the first row (true) and after the last (false).
            getTable().fireStatementTriggers(true);
            qexpInterface source = getQueryExp();
            if (source instanceof qexpValues)
            {
                for (int i = 0; i < assignRows.size(); i++)
                {
                    insertRow(access, (collxnVector) assignRows.elementAt(i), txn);
                    // A row is counted only once insertRow returns.
                    count++;
                }
            }
            else
            {
                collxnIEnumerator rows = ((setInterface) source).rows();
                try
                {
                    while (rows.hasMoreElements())
                    {
                        // The fetched element is not used; the assignment vector built over the
                        // select list is evaluated for the new current row.
                        rows.nextElement();
                        insertRow(access, (collxnVector) assignRows.elementAt(0), txn);
                        count++;
                    }
                }
                finally
                {
                    // The enumerator is released even when an insert fails.
                    rows.releaseResources();
                }
            }
            // Constraints are kept after all rows are in and before the after-statement triggers
            // fire.
            defConstraint.keepConstraints(getTable().getTableDef(), getCommandId());
            getTable().fireStatementTriggers(false);
            setRowsAffected(count);
        }
        catch (dbexcpException e)
        {
            // A failed statement reports no rows and undoes all its rows back to the statement
            // start before the exception is rethrown.
            setRowsAffected(0);
            txn.rollbackTo(lsn);
            throw e;
        }
    }

    // Evaluates the assignments of one row and inserts the row.
    private void insertRow(tableAccess access, collxnVector assigns, transxnBase txn)
        throws dbexcpException
    {
        tableRow row = new tableRow();
        for (int i = 0; i < assigns.size(); i++)
        {
            expAssign assign = (expAssign) assigns.elementAt(i);
            // Each assignment is evaluated again for every row.
            assign.setEvaluate(true);
            assign.evaluate();
            bufferRange value = assign.getResultBuffer();
            // An explicit NULL is handled like a missing value, so an identity column gets a
            // generated value either way. Any other column stays null.
            if (value == null || value.isNull())
            {
                value = identityValue(access, assign.getColumnId());
            }
            row.addField(assign.getColumnId(), value);
        }
        // The row the before triggers return is the one handed to the after triggers.
        tableRow triggerRow = getTable().fireBeforeRowTriggers(row, false);
        access.insertRow(row, txn);
        getTable().fireAfterRowTriggers(triggerRow);
    }

    // The value an identity column given no value takes from the seed of the table (it goes
    // to the generated keys too); a null for any other column.
    private bufferRange identityValue(tableAccess access, int columnId) throws dbexcpException
    {
        defColumn column = getTable().getTableDef().getColDefOf(columnId);
        if (column == null || !column.isIdentity())
        {
            return bufferRange.getNullBufferRange();
        }
        int type = column.getColumnType();
        // The largest value the column can hold: 32767, 2147483647, Long.MAX_VALUE, or 10^length -
        // 1 (length 5 gives 99999). Lengths over 18 use Long.MAX_VALUE because 10^19 does not fit
        // in a long; up to 10^18 the double from Math.pow is exact.
        long largest = (type == 5) ? Short.MAX_VALUE : (type == 4) ? Integer.MAX_VALUE
            : (type == 9 || column.getColumnLength() > 18) ? Long.MAX_VALUE
            : (long) Math.pow(10, column.getColumnLength()) - 1;
        dtNumber value = new dtNumber(access.getControlPage().takeIdentityValue(largest,
            access.getLogOff()));
        if (generatedKeys != null)
        {
            // Keys are added in the order the rows are built.
            generatedKeys.addElement(value);
        }
        return value.getBufferRange();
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
        // No key is generated for a table without an identity column.
        collxnVector columns = getTable().getTableDef().getColumnDefVector();
        // Only the first identity column is described.
        for (int i = 0; i < columns.size(); i++)
        {
            boolean identity;
            try
            {
                identity = ((defColumn) columns.elementAt(i)).isIdentity();
            }
            catch (dbexcpException e)
            {
                // the definition of a column raises nothing here
                identity = false;
            }
            if (identity)
            {
                defColumn column = (defColumn) columns.elementAt(i);
                refTable table = getTable();
                apiResultMetaData md = new apiResultMetaData();
                md.setSchemaName(table.getSchemaName().getStringValue());
                md.setTableName(table.getTableName().getStringValue());
                md.setColumnName(column.getColumnName().getColumnName().getStringValue());
                md.setColumnLabel(md.getColumnName());
                md.setColumnPosition(column.getColumnPosition());
                md.setColumnType(column.getColumnType());
                md.setColumnTypeName(utilSQL.getTypeName(column.getColumnType()));
                md.setColumnClassName(utilSQL.getTypeClassName(column.getColumnType()));
                md.setColumnPrecision(column.getColumnLength());
                md.setColumnScale(column.getColumnScale());
                // 0 marks the column as not nullable.
                md.setColumnNullable(0);
                md.setColumnSigned(true);
                md.setColumnAutoIncrement(true);
                return md;
            }
        }
        // null when the table has no identity column.
        return null;
    }
}
