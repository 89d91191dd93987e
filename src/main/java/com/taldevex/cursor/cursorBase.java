package com.taldevex.cursor;

import com.taldevex.collxn.collxnVectorEnum;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.qexpQueryBlock;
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

    // True when the result set can be updated.
    protected boolean checkUpdateable() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void releaseResources()
    {
        throw new UnsupportedOperationException("gap");
    }

    protected void checkRowUpdatedSinceRead() throws dbexcpException, SQLException
    {
        throw new UnsupportedOperationException("gap");
    }
}
