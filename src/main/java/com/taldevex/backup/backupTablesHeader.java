package com.taldevex.backup;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.def.defIndex;
import com.taldevex.def.defTable;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseToken;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.util.utilSQL;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Header written before each table of a table backup file, and at the end of the backup.
public class backupTablesHeader
{
    private long signature;
    private int seqNo;
    private boolean endOfBackup;
    private int tableType;
    private String schemaName;
    private String tableName;
    private int tablePageSizeInK;
    private int lobPageSizeInK;
    private collxnVector createStmt;

    // A new backup gets its signature; the end header keeps it.
    public void init(boolean endOfBackup) throws dbexcpException
    {
        if (!endOfBackup)
        {
            signature = System.currentTimeMillis();
            seqNo = 0;
        }
        this.endOfBackup = endOfBackup;
        tableType = 0;
        schemaName = "";
        tableName = "";
        createStmt = new collxnVector();
    }

    // The table's names, page sizes, statement 0 that creates it with its keys, and the
    // statements of its other indexes.
    public void setTableInfo(defTable table) throws dbexcpException
    {
        tableType = table.getTableOrgType();
        schemaName = syscatStatic.getSchemaName(table.getSchemaId());
        tableName = syscatStatic.getTableName(table.getSchemaId(), table.getTableId());
        tablePageSizeInK = table.getTablePageSizeInK();
        lobPageSizeInK = table.getLobPageSizeInK();

        StringBuffer sql = new StringBuffer("CREATE TABLE " + quote(schemaName) + "."
            + quote(tableName) + " (");
        collxnIEnumerator columns = table.getColDef();
        String comma = "";
        while (columns.hasMoreElements())
        {
            defColumn column = (defColumn) columns.nextElement();
            sql.append(comma).append(quote(name(column))).append(' ').append(typeOf(column));
            parseToken value = column.getColumnDefault();
            if (value != null && value.getType() != parseConstants.KW_NULL && value.getStringValue() != null)
            {
                sql.append(" DEFAULT ").append(value.getType() == parseConstants.LIT_CHARACTER_STRING
                    ? "'" + value.getStringValue().replace("'", "''") + "'" : value.getStringValue());
            }
            if (!column.isColumnNullable())
                sql.append(" NOT NULL");
            comma = ", ";
        }
        collxnIEnumerator indexes = table.indexes();
        while (indexes.hasMoreElements())
        {
            defIndex index = (defIndex) indexes.nextElement();
            if (index.isPrimary() || index.isUnique())
            {
                sql.append(index.isPrimary() ? ", PRIMARY KEY (" : ", UNIQUE (");
                for (int i = 0; i < index.getNumberOfKeyColumns(); i++)
                {
                    sql.append(i == 0 ? "" : ", ")
                        .append(quote(name(table.getColDefOf(index.getKeyColumnId(i)))));
                }
                sql.append(')');
            }
        }
        sql.append(')');
        createStmt = new collxnVector();
        createStmt.addElement(sql.toString());

        // Statements 1 on: a CREATE INDEX for each index statement 0 does not make; the size is
        // written in bytes, as the parser reads it.
        indexes = table.indexes();
        while (indexes.hasMoreElements())
        {
            defIndex index = (defIndex) indexes.nextElement();
            if (index.isUnique())
                continue;
            sql = new StringBuffer("CREATE INDEX " + quote(schemaName) + "."
                + quote(index.getCatalogDef().getIndexName()) + " ON " + quote(schemaName) + "."
                + quote(tableName) + " (");
            for (int i = 0; i < index.getNumberOfKeyColumns(); i++)
            {
                sql.append(i == 0 ? "" : ", ")
                    .append(quote(name(table.getColDefOf(index.getKeyColumnId(i)))))
                    .append(index.isDescIndexCol(i) ? " DESC" : "");
            }
            sql.append(')');
            if (index.getIndexPageSize() != 0)
                sql.append(" INDEX PAGESIZE ").append(index.getIndexPageSize() * 1024);
            createStmt.addElement(sql.toString());
        }
    }

    public void writeHeader(OutputStream out) throws dbexcpException
    {
        try
        {
            DataOutputStream data = new DataOutputStream(out);
            data.writeLong(signature);
            data.writeInt(seqNo);
            data.writeBoolean(endOfBackup);
            data.writeInt(tableType);
            data.writeUTF(schemaName);
            data.writeUTF(tableName);
            data.writeInt(tablePageSizeInK);
            data.writeInt(lobPageSizeInK);
            data.writeInt(createStmt.size());
            for (int i = 0; i < createStmt.size(); i++)
                data.writeUTF((String) createStmt.elementAt(i));
            data.flush();
        }
        catch (IOException e)
        {
            throw new dbexcpException(75000, new Object[] { "backup header: " + e.getMessage() });
        }
    }

    public void readHeader(InputStream in) throws dbexcpException
    {
        try
        {
            DataInputStream data = new DataInputStream(in);
            signature = data.readLong();
            seqNo = data.readInt();
            endOfBackup = data.readBoolean();
            tableType = data.readInt();
            schemaName = data.readUTF();
            tableName = data.readUTF();
            tablePageSizeInK = data.readInt();
            lobPageSizeInK = data.readInt();
            createStmt = new collxnVector();
            for (int n = data.readInt(); n > 0; n--)
                createStmt.addElement(data.readUTF());
        }
        catch (IOException e)
        {
            throw new dbexcpException(75000, new Object[] { "backup header: " + e.getMessage() });
        }
    }

    private static String quote(String name)
    {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static String name(defColumn column)
    {
        return column.getColumnName().getColumnName().getStringValue();
    }

    // Type as CREATE TABLE writes it: lengths for strings and binaries, precision and scale
    // for exact numbers.
    private static String typeOf(defColumn column)
    {
        int type = column.getColumnType();
        String name = utilSQL.getTypeName(type);
        switch (type)
        {
            case 1:
            case 12:
            case 121:
            case 122:
                return name + "(" + column.getColumnLength() + ")";
            case 2:
            case 3:
                return name + "(" + column.getColumnLength() + "," + column.getColumnScale() + ")";
            default:
                return name;
        }
    }

    public void incSeqNo()
    {
        seqNo++;
    }

    public int getSeqNo()
    {
        return seqNo;
    }

    public long getSignature()
    {
        return signature;
    }

    public boolean isEndOfBackup()
    {
        return endOfBackup;
    }

    public int getTableType()
    {
        return tableType;
    }

    public String getSchemaName()
    {
        return schemaName;
    }

    public String getTableName()
    {
        return tableName;
    }

    public int getTablePageSizeInK()
    {
        return tablePageSizeInK;
    }

    public int getLobPageSizeInK()
    {
        return lobPageSizeInK;
    }

    public collxnVector getCreateStmt()
    {
        return createStmt;
    }
}
