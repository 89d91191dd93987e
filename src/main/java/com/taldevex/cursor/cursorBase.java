package com.taldevex.cursor;

import com.taldevex.collxn.collxnVector;
import com.taldevex.collxn.collxnVectorEnum;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.qexpInterface;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.ref.refTable;
import com.taldevex.select.selectCommand;
import com.taldevex.table.tableRow;

import java.sql.SQLException;

// Base of the result set cursors: the select command, the cursor type and the position of the
// current row.
public abstract class cursorBase
{
    protected selectCommand m_Command;

    // Result set type and concurrency bits.
    protected int m_Type;

    // True for a key sequential cursor.
    protected boolean m_IsKeySeq;

    // Status, then page id, row number and row timestamp of the current row.
    protected int[] m_PhysicalRowInfo;

    protected collxnVectorEnum m_QueryExpEnum;
    protected int m_CurrPos;
    protected int m_TotalRows;
    protected boolean m_IgnoreRowPositionChecking;
    protected refTable m_PhysicalRefTable;
    protected tableRow m_PhysicalRow;
    protected qexpQueryBlock m_QueryBlock;

    // Positions on the row at the given absolute position; false when there is none.
    public abstract boolean fetchAbsoluteRow(int fetchDirection, int offset, int sensitivity)
        throws dbexcpException;

    // Moves to the next row; false when there is none.
    public abstract boolean fetchRelativeRow(int currentRowPos, int fetchSize, int sensitivity)
        throws dbexcpException;

    // Makes the row at the index the current row.
    public abstract void setToRow(int rowIdx) throws dbexcpException;

    // Forgets the rows kept by the cursor.
    public abstract void clearTempTable();

    // Reads the current row again.
    public abstract void refreshRow() throws dbexcpException;

    // Finds the query block and, for a query of one stored table without ORDER BY, the table
    // whose current row the cursor positions on; any other query is key sequential (its rows
    // are known only by their values). False when an updatable result set was asked for but
    // the query cannot give one.
    protected boolean checkUpdateable() throws dbexcpException
    {
        qexpInterface query = m_Command.getQueryExp();
        qexpQueryTop top = null;
        if (query instanceof qexpQueryTop)
        {
            top = (qexpQueryTop) query;
            // Only the first block of a query top is examined. A top with more blocks is key
            // sequential below.
            m_QueryBlock = top.getQueryBlockAt(0);
        }
        else if (query instanceof qexpQueryBlock)
        {
            m_QueryBlock = (qexpQueryBlock) query;
            top = m_QueryBlock.getQueryTop();
        }

        // Reset on every call: key sequential unless a physical table with a current row is found
        // below.
        m_IsKeySeq = true;
        m_PhysicalRefTable = null;
        m_PhysicalRow = null;
        // A block without a top stands alone. Several blocks or an ORDER BY keep the cursor key
        // sequential.
        if (m_QueryBlock != null && (top == null || (top.getQueryBlockCount() == 1
            && top.getOrderBy() == null)))
        {
            collxnVector tables = m_QueryBlock.getTableVector();
            // Exactly one table, and it must not be a temp table.
            if (tables.size() == 1 && !((refTable) tables.elementAt(0)).isTempTable())
            {
                m_PhysicalRefTable = (refTable) tables.elementAt(0);
                m_PhysicalRow = m_PhysicalRefTable.getRow();
                // A table that gives no current row leaves the cursor key sequential.
                m_IsKeySeq = (m_PhysicalRow == null);
            }
        }
        // A key sequential cursor keeps only the status. Otherwise index 3 holds the row timestamp
        // that checkRowUpdatedSinceRead compares.
        m_PhysicalRowInfo = m_IsKeySeq ? new int[1] : new int[4];

        // concurrency bits 0x20: updatable
        if ((m_Type & 0xf0) == 0x20)
        {
            return !m_IsKeySeq;
        }
        return true;
    }

    // The enumeration of the select list expressions of the current row.
    public collxnVectorEnum getQueryExpEnum()
    {
        return m_QueryExpEnum;
    }

    // Result set type and concurrency bits, after any downgrade.
    public int getType()
    {
        return m_Type;
    }

    // Number of rows fetched so far.
    public int getTotalRows()
    {
        return m_TotalRows;
    }

    public void releaseResources()
    {
        m_QueryExpEnum = null;
        m_PhysicalRefTable = null;
        m_PhysicalRow = null;
        m_QueryBlock = null;
    }

    protected void checkRowUpdatedSinceRead() throws dbexcpException, SQLException
    {
        // the row's timestamp has changed since the cursor read it: another change came between
        if (!m_IsKeySeq && m_PhysicalRow.getRowTS() != m_PhysicalRowInfo[3])
        {
            throw new dbexcpException(25107);
        }
    }
}
