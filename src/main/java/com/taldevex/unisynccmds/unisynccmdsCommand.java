package com.taldevex.unisynccmds;

import com.taldevex.api.apiResultHeader;
import com.taldevex.api.apiResultMetaData;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.def.defSchema;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.def.defTable;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtInterface;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refTable;
import com.taldevex.replication.replicationRow;
import com.taldevex.replication.replicationRowsEnum;
import com.taldevex.session.sessionManager;
import com.taldevex.table.tableRow;
import com.taldevex.util.utilSQL;
import com.taldevex.wal.walLSN;
import com.taldevex.wal.walManager;

// Synchronization (unisync) commands: a snapshot reads the rows of tables, an update the rows
// changed since a log position. Rows are fetched in blocks; each is a vector of values whose
// first is the action (1 insert, 2 delete, 3 update, 7 commit, 38 begin of a transaction), with
// the index of its metadata: 0 for a transaction boundary (action, position, transaction id),
// 1 and up for a row of the tables in the order named (action, then the columns).
public class unisynccmdsCommand extends commandDDL
{
    static final int SNAPSHOT = 1;
    static final int UPDATE = 2;

    private static final int BLOCK_SIZE = 100;

    private int kind;
    private collxnVector names = new collxnVector();
    private String position;

    // per table: schema name, table name, definition, control page id
    private collxnVector tablesInfo;
    private apiResultHeader[] headers;
    private replicationRowsEnum changes;
    private walLSN snapshotLSN;
    private int snapshotTable;
    private refTable snapshotRef;
    private collxnIEnumerator snapshotRows;

    void setKind(int kind)
    {
        this.kind = kind;
    }

    void addTable(defSchemaObjectName name)
    {
        names.addElement(name);
    }

    void setPosition(String position)
    {
        this.position = position;
    }

    public int getCommandId()
    {
        return 38;
    }

    public void execute() throws dbexcpException
    {
        // Frees the enumeration of an earlier execution, so a re-executed command does not leave
        // it open.
        releaseRows();
        resolveTables();

        walManager wal = walManager.getWalManager();
        // The log records are written before any position is taken or changes are read.
        wal.writeAllLogRecords(true);
        if (kind == SNAPSHOT)
        {
            // The position is taken before any row is read. The closing commit row hands it back
            // as the start of the next update.
            snapshotLSN = wal.getNextLSN();
            snapshotTable = 0;
            return;
        }

        // the position is "start;skip", or one LSN for both
        int split = position.indexOf(';');
        // Example: "12:340" alone gives start and skip both 12:340.
        walLSN start = parseLSN(split < 0 ? position : position.substring(0, split));
        walLSN skip = split < 0 ? start : parseLSN(position.substring(split + 1));
        // The enumeration takes three positions: start first and third, skip second.
        collxnVector lsns = new collxnVector(3);
        lsns.addElement(start);
        lsns.addElement(skip);
        lsns.addElement(start);
        changes = new replicationRowsEnum(wal, lsns, tablesInfo, null, false);
    }

    public boolean isUnisyncNewUpdateCommand()
    {
        return kind == UPDATE;
    }

    public boolean isUnisyncNewSnapshotCommand()
    {
        return kind == SNAPSHOT;
    }

    // Fetches the next block of rows; returns whether more data follows.
    public boolean fetchBlock(collxnVector rows, collxnVector cursors) throws dbexcpException
    {
        // At most 100 rows per call. When exactly 100 remain, this call returns true and the next
        // returns false with no rows.
        for (int n = 0; n < BLOCK_SIZE; n++)
        {
            collxnVector values = new collxnVector();
            int header = (kind == SNAPSHOT) ? nextSnapshotRow(values) : nextChange(values);
            if (header < 0)
            {
                // Rows already added in this call are kept; only the enumeration is freed.
                releaseRows();
                return false;
            }
            rows.addElement(values);
            cursors.addElement(new Integer(header));
        }
        return true;
    }

    public apiResultHeader[] fetchAllMetaData() throws dbexcpException
    {
        return headers;
    }

    private void resolveTables() throws dbexcpException
    {
        tablesInfo = new collxnVector(names.size());
        // Header 0 describes transaction boundary rows; header i + 1 describes the rows of the
        // table named i-th.
        headers = new apiResultHeader[names.size() + 1];
        headers[0] = new apiResultHeader();
        headers[0].addMetaData(metaData("ACTION", 4, null, null));
        headers[0].addMetaData(metaData("POSITION", 12, null, null));
        headers[0].addMetaData(metaData("TRANSACTION", 4, null, null));

        for (int i = 0; i < names.size(); i++)
        {
            defSchemaObjectName name = (defSchemaObjectName) names.elementAt(i);
            parseToken schemaName = name.getSchemaName();
            // A name without a schema is resolved in the session's current schema.
            if (schemaName == null || schemaName.getStringValue() == null)
                schemaName = new parseToken(sessionManager.getCurrentSession().getCurrentSchemaName());
            defSchema schema = new defSchema();
            defTable table = schema.getDefinition(schemaName)
                ? defTable.getDefTable(schema, name.getObjectName()) : null;
            // An unknown schema or table fails the whole command with 70002 before anything is
            // read.
            if (table == null)
                throw new dbexcpException(70002);

            collxnVector info = new collxnVector(4);
            info.addElement(schemaName.getStringValue());
            info.addElement(name.getObjectName().getStringValue());
            info.addElement(table);
            info.addElement(new Integer(table.getFirstPage()));
            tablesInfo.addElement(info);

            apiResultHeader header = new apiResultHeader();
            header.addMetaData(metaData("ACTION", 4, null, null));
            collxnIEnumerator columns = table.getColDef();
            while (columns.hasMoreElements())
            {
                defColumn column = (defColumn) columns.nextElement();
                header.addMetaData(metaData(column.getColumnName().getColumnName().getStringValue(),
                    column.getColumnType(), schemaName.getStringValue(),
                    name.getObjectName().getStringValue()));
            }
            headers[i + 1] = header;
        }
    }

    // The rows of each table in turn, as inserts, then a commit giving the position.
    private int nextSnapshotRow(collxnVector values) throws dbexcpException
    {
        while (snapshotTable < tablesInfo.size())
        {
            defTable table = (defTable) ((collxnVector) tablesInfo.elementAt(snapshotTable)).elementAt(2);
            if (snapshotRows == null)
            {
                snapshotRef = new refTable(table);
                snapshotRef.setUpTableAccess();
                tableRow row = snapshotRef.getRow();
                collxnIEnumerator columns = table.getColDef();
                while (columns.hasMoreElements())
                    row.addField(((defColumn) columns.nextElement()).getColumnId());
                // The row asks for every column, so addColumns finds a value for each.
                snapshotRows = snapshotRef.getTableAccess().rows(row);
            }
            if (snapshotRows.hasMoreElements())
            {
                values.addElement(new Integer(1));
                addColumns(values, table, (tableRow) snapshotRows.nextElement());
                // The result is the index of the header that describes this row.
                return snapshotTable + 1;
            }
            releaseRows();
            snapshotTable++;
        }
        // Counting past the last table makes the commit row come exactly once. Every later call
        // returns -1.
        if (snapshotTable++ == tablesInfo.size())
        {
            values.addElement(new Integer(7));
            values.addElement(snapshotLSN.toString());
            values.addElement(new Integer(0));
            return 0;
        }
        return -1;
    }

    private int nextChange(collxnVector values) throws dbexcpException
    {
        if (changes == null || !changes.hasMoreElements())
            return -1;

        replicationRow change = (replicationRow) changes.nextElement();
        values.addElement(new Integer(change.getActionType()));
        collxnVector info = change.getTableInfo();
        if (info == null)
        {
            // Boundary rows carry their position as "start;skip", the form execute parses back.
            values.addElement(change.getStartLSN() + ";" + change.getSkipLSN());
            values.addElement(new Integer(change.getTransactionId()));
            return 0;
        }
        addColumns(values, (defTable) info.elementAt(2), change.getRow());
        int table = 0;
        // The change must carry the very vector from tablesInfo, since vectors are compared by
        // identity. An unknown one runs past the end and throws.
        while (tablesInfo.elementAt(table) != info)
            table++;
        return table + 1;
    }

    // The values of the columns the row holds, as Java objects (an update's new value where it
    // has one); null where it holds none.
    private static void addColumns(collxnVector values, defTable table, tableRow row)
        throws dbexcpException
    {
        collxnIEnumerator columns = table.getColDef();
        while (columns.hasMoreElements())
        {
            defColumn column = (defColumn) columns.nextElement();
            bufferRange value = row.getFieldUpdateValue(column.getColumnId());
            if (value == null)
                value = row.getFieldValue(column.getColumnId());
            Object object = null;
            // Missing and SQL null values both go out as Java null.
            if (value != null && !value.isNull())
            {
                dtInterface data = dtBase.generateDataForSQLDataType(column.getColumnType(),
                    column.getColumnLength(), column.getColumnScale(), column.getColumnScale());
                data.setBufferRange(value);
                object = data.getValue();
            }
            values.addElement(object);
        }
    }

    private static apiResultMetaData metaData(String name, int type, String schema, String table)
    {
        apiResultMetaData column = new apiResultMetaData();
        column.setColumnName(name);
        column.setColumnLabel(name);
        column.setColumnType(type);
        column.setColumnTypeName(utilSQL.getTypeName(type));
        column.setColumnClassName(utilSQL.getTypeClassName(type));
        column.setSchemaName(schema);
        column.setTableName(table);
        return column;
    }

    private static walLSN parseLSN(String text) throws dbexcpException
    {
        // Without ':' the substring throws, and the text is then reported as error 70000. "12:340"
        // gives walLSN(12, 340).
        int colon = text.indexOf(':');
        try
        {
            return new walLSN(Integer.parseInt(text.substring(0, colon).trim()),
                Integer.parseInt(text.substring(colon + 1).trim()));
        }
        catch (RuntimeException e)
        {
            throw new dbexcpException(70000, new Object[] { text });
        }
    }

    private void releaseRows() throws dbexcpException
    {
        if (snapshotRows != null)
        {
            snapshotRows.releaseResources();
            // The table reference is only released together with its row enumeration, which it
            // opened.
            snapshotRef.releaseResources();
            snapshotRows = null;
        }
        if (changes != null)
        {
            changes.releaseResources();
            changes = null;
        }
    }
}
