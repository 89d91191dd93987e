package com.taldevex.cursor;

import com.taldevex.api.apiBindParameter;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.collxn.collxnVectorEnum;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expAssign;
import com.taldevex.exp.expBase;
import com.taldevex.jdbc.jdbcPreparedStatement;
import com.taldevex.select.selectCommand;
import com.taldevex.session.sessionManager;
import com.taldevex.update.updateCommand;

import java.sql.SQLException;

/**
 * 
 * Implementation of a forward only cursor. This is a subclass of cursorBase.
 * 
 */
public class cursorForwardOnly extends cursorBase
{
    /**
     * Block size for number of rows fetched at once in non new embedded mode.
     */
    private int blockSize;

    /**
     * Current row offset.
     */
    private int rowOffset;

    /**
     * Current number of rows that are in the blocks previously fetched.
     */
    private int blockRowCount;

    /**
     * Cache row information.
     */
    private collxnVector rowInfoCache;
    
    /** 
     * Holds the expression count for the number of expressions in the select
     * statement.
     */
     private int expressionCount;

    /**
     * Holds the range array for each fetched row.
     */
    private collxnVector rangeCache;

    /**
     * Already fetched rows will be cached since its a forward only scrollable
     * cursor that is not new embedded.
     */
    private boolean cacheRows;

    /**
     * Constructor for a jdbc forward only cursor.
     */
    public cursorForwardOnly(selectCommand command, int type)
        throws dbexcpException
    {
        blockSize = 0;
        rowOffset = 0;
        blockRowCount = 0;
        rowInfoCache = null;
        expressionCount = 0;
        rangeCache = null;

        m_Command        = command;
        m_Type           = type;

        // Force the concurrency to read only since we do not support updateable
        // result sets.  Generate an SQLWarning for this.
        if (checkUpdateable() == false)
        {
            // Keeps the low four bits of the type and replaces everything above them with 0x10.
            // For example, 0x23 becomes 0x13. The concurrency is forced to read-only this way and
            // a warning is issued instead of failing.
            m_Type = ((m_Type & 0xf) | 0x10);

            // Generate the appropriate SQLWarning
            Object[] tokenInfo = new Object[]
            {
                "STMT_CONCUR_READ_ONLY"
            };

            // Generate an exception that will be used to issue a SQLWarning.
            dbexcpException e =
                new dbexcpException(1025,
                                    tokenInfo);
            sessionManager.getSessionManager(). 
                getCurrentSession().addSQLStatementWarning(e);
            // Returning here leaves cacheRows false and both caches null, so setToRow and
            // clearTempTable skip their cache work for this cursor.
            return;
        }

        // Forward only cursor does not need any temporary tables.
        // Only need caching if not in new embedded mode.
        cacheRows =
            !sessionManager.getSessionManager().getNewEmbeddedFlag();

        // If rows are cached then allocate a collection vector
        // to hold row information for future repositioning.
        if (cacheRows == true)
        {
            // Get the block size from the props object of the session context
            blockSize =
                sessionManager.getCurrentSession().getSessionIniProps().
                getIntValue("fetch.blocksize");

            // Instantiate the collection vector based on what type of scrolling
            // is required
            rowInfoCache = new collxnVector(blockSize);

            // If its a key sequential cursor then create a row range vector.
            if (m_IsKeySeq == true)
            {
                // Whether rangeCache is present, not m_IsKeySeq, is what the later range caching
                // and restoring test.
                rangeCache = new collxnVector(blockSize);

                // Get the expression count
                expressionCount =
                    m_Command.getQueryExp().getElementCount();
            }
        }

        // Key-sequential rows keep only the status in slot 0. Other rows keep status, page id, row
        // number and row timestamp in slots 0 to 3, as filled in by cacheCurrentRow.
        if (m_IsKeySeq == true)
        {
            m_PhysicalRowInfo = new int[1];
        }
        else
        {
            m_PhysicalRowInfo = new int[4];
        }
    }

    /**
     * Absolute positioning is not done by a forward only cursor; always
     * returns false.
     */
    public boolean fetchAbsoluteRow(int fetchDirection,
                                    int offset,
                                    int sensitivity)
        throws dbexcpException
    {
        return false;
    }

    /**
     * This will fetch a row.
     */
    public boolean fetchRelativeRow(int currentRowPos,
                                    int fetchSize,
                                    int sensitivity)
        throws dbexcpException
    {
        // Get the next row position from the select command
        m_QueryExpEnum =
            (collxnVectorEnum)m_Command.fetch(currentRowPos, fetchSize);

        // The position advances even when no row comes back, so after the last row it is one past
        // the end.
        m_CurrPos++;

        if (m_QueryExpEnum == null)
        {
            return false;
        }

        // Only rows actually fetched are counted.
        m_TotalRows++;

        // Runs after the fetch, so m_PhysicalRow and m_QueryExpEnum describe the new row.
        cacheCurrentRow();

        return true;
    }

    /**
     * This method is used to move to the specified row in the result set. It 
     * is mainly used for making a row as the current row.  Used in
     * absoluteRow/relativeRow calls for forward only cursors.
     *
     * @param rowIdx Row index to move to.
     */
    public void setToRow(int rowIdx)
        throws dbexcpException
    {
        // Need to set this so that checking for maximum rows when transaction
        // isolation is set to READ COMMITTED and positioning to prev row will
        // have no effect.
        m_IgnoreRowPositionChecking = true;

        // Check to see if caching is on
        if (rowInfoCache != null)
        {
            // get row information
            m_PhysicalRowInfo =
                (int[])rowInfoCache.elementAt(rowIdx - rowOffset);
        }

        // Restore the ranges as well if key sequential cursor
        if (rangeCache != null)
        {
            // Turns the absolute row index into an index within the current block. With a block
            // size of 10 and 25 rows fetched, rowOffset is 20, so row 23 is element 3.
            restoreRanges(rowIdx - rowOffset);
        }
    }

    /**
     * Clear the temp table.  Clear out all cached row information for
     * jdbcForwardOnly cursor.
     */
    public void clearTempTable()
    {
        if (rowInfoCache != null)
        {
            rowInfoCache.removeAllElements();
        }

        if (rangeCache != null)
        {
            rangeCache.removeAllElements();
        }
    }

    /**
     * Refresh the current row.
     */
    public void refreshRow()
        throws dbexcpException
    {
        // Cannot support this method since the cursor is forward only.  
        // No Insensitive or Sensitive cursor is allowed with forward only
        // results.
        throw new dbexcpException(25019);
    }

    /**
     * Called to release all allocated resources.  This is needed since other
     * objects have references to each other which makes life unpleasent for
     * garbage collector. Typically, after this method is called this
     * object should be considered defunct and its references should
     * be set to null.
     */
    public void releaseResources()
    {
        // The base class releases its resources first; then this class drops its own caches.
        super.releaseResources();

        // Null out instances for garbage collection
        rowInfoCache     = null;
        rangeCache       = null;
    }


    /**
     * Internal method to update status.
     */
    protected void updateStatus(int status)
        throws dbexcpException
    {
        // Slot 0 is the status in both array layouts.
        m_PhysicalRowInfo[0] = status;

        // Only the non-key-sequential layout has slot 3 for the row timestamp.
        if (m_IsKeySeq == false)
        {
            // Update the row ts
            m_PhysicalRowInfo[3] = m_PhysicalRefTable.getRow().getRowTS();
        }
    }

    /**
     * Internal method to update the cursor row.
     */
    protected void updateCursorRow(jdbcPreparedStatement preparedStatement,
                                   apiBindParameter[] nonKeyRowParams)
        throws dbexcpException
    {
        // Get the update command associated with the prepared statement
        updateCommand updateCommand =
            (updateCommand)preparedStatement.
            getApiStatement().getCommand();

        // Get the assignment expressions
        collxnVector assignExpList = updateCommand.getAssignList();

        // Counter used to figure out which expression corresponds to the
        // given parameter index
        int expIdx = 0;

        // i indexes every parameter and the matching select expression, while expIdx counts only
        // the non-null parameters the assign list was built from. For parameters [a, null, c],
        // assigns 0 and 1 are applied and select expressions 0 and 2 are re-evaluated.
        for (int i = 0; i < nonKeyRowParams.length; i++)
        {
            // Do not set columns whose value has not been set
            if (nonKeyRowParams[i] == null)
            {
                // expIdx is not advanced for a skipped parameter, so the next assign expression
                // goes to the next non-null parameter.
                continue;
            }

            // Get the assignment expression
            expAssign assignExp = (expAssign)assignExpList.elementAt(expIdx);

            // Get the result buffer
            bufferRange buffer = assignExp.getResultBuffer();

            // Now update the row with the value of the buffer
            m_PhysicalRow.setFieldValue(assignExp.getColumnId(), buffer);

            // Now evaluate again so the Select command will have all of its
            // expressions have the correct data.
            m_QueryBlock.getExpressionAt(i).evaluate();

            expIdx++;
        }

        // Set the row ts in the new physical row
        if (m_IsKeySeq == false)
        {
            // Keeps the current row's timestamp equal to the one on the updated row.
            m_PhysicalRow.setRowTS(updateCommand.getRow().getRowTS());
        }
    }

    /**
     * This method is used during an update to see if this row has been
     * modified since the row was read. Only checked when rows are cached.
     */
    protected void checkRowUpdatedSinceRead()
        throws dbexcpException, SQLException
    {
        // Without row caching the base-class check is skipped entirely.
        if (cacheRows == true)
        {
            super.checkRowUpdatedSinceRead();
        }
    }

    /**
     * Save current row information.
     */
    private void cacheCurrentRow()
        throws dbexcpException
    {
        if (cacheRows == true)
        {
            // If its a key sequential cursor then only need to cache the
            // row status. Otherwise, need to save row info about current
            // row.
            if (m_IsKeySeq == true)
            {
                // A fresh array is needed for every cached row, because rowInfoCache holds the
                // previous array. Writing into it again would change the entry already cached.
                m_PhysicalRowInfo = new int[1];
            }
            else
            {
                m_PhysicalRowInfo = new int[4];
            }
        }

        // Clear out the status already there.
        m_PhysicalRowInfo[0] = 0;

        // If its not a keyed sequential cursor then the page row information
        // should be place into the row Info array.
        if (m_IsKeySeq == false)
        {
            m_PhysicalRowInfo[1] = m_PhysicalRow.getPageId();
            m_PhysicalRowInfo[2] = m_PhysicalRow.getRowNumber();
            m_PhysicalRowInfo[3] = m_PhysicalRow.getRowTS();
        }

        if (cacheRows == true)
        {
            // When the block is full, the whole cached block is dropped and the offset moves past
            // it, so only rows of the latest block can be returned to. With a block size of 10,
            // the 11th row moves rowOffset from 0 to 10 and starts a new block. With a block size
            // of 0, this test matches only before the first row, so the cache is never cleared
            // after that.
            if (blockRowCount == blockSize)
            {
                // If the block is full then we need to clear out the
                // previous information.
                rowInfoCache.removeAllElements();

                // Only clear the range if there are ranges to change
                if (rangeCache != null)
                {
                    rangeCache.removeAllElements();
                }

                // The offset must take the old count before that count is reset.
                rowOffset += blockRowCount;
                blockRowCount = 0;
            }

            blockRowCount++;

            // Store the row position information
            rowInfoCache.addElement(m_PhysicalRowInfo);

            // Now store range information
            if (rangeCache != null)
            {
                // Ranges are cached alongside the row info, so both vectors share the same index
                // within a block.
                cacheRanges();
            }
        }
    }

    /**
     * Cache the range array of the select query expression build from the
     * main query expression.
     */
    private void cacheRanges()
        throws dbexcpException
    {
        int i = 0;
        int expIdx = 0;
        bufferRange ranges[] = new bufferRange[expressionCount];

        // This drains m_QueryExpEnum to its end, which is why restoreRanges rewinds it before use.
        while (m_QueryExpEnum.hasMoreElements())
        {
            // Get the next expression.
            expBase expression =
                (expBase)m_QueryExpEnum.nextElement();

            // Get the r-value buffer of the expression.
            bufferRange buffer = expression.getData().getBufferRange();
            // Buffers are stored in enumeration order; restoreRanges hands them back in the same
            // order, one per expression.
            ranges[expIdx++] = buffer;
        }

        // Add the range array to the collection
        rangeCache.addElement(ranges);
    }

    /**
     * Restore the range array to the query expressions for later use.
     */
    private void restoreRanges(int rowIdx)
        throws dbexcpException
    {
        // Get the row range out of the collection vector.
        bufferRange[] rangeArray =
            (bufferRange[])rangeCache.elementAt(rowIdx);

        // Initialize the query expression enumeration
        if (m_QueryExpEnum == null)
        {
            m_QueryExpEnum =
                (collxnVectorEnum)m_Command.getQueryExp().expressions();
        }
        else
        {
            // Rewinds the enumeration left exhausted by cacheRanges, so all expressions are
            // visited again.
            m_QueryExpEnum.reset();
        }

        int i = 0;
        expBase expression = null;
        expBase prevExpression = null;

        while (m_QueryExpEnum.hasMoreElements())
        {
            // Get the next expression.
            prevExpression = expression;
            expression =
                (expBase)m_QueryExpEnum.nextElement();

            // Set the r-value buffer of the expression.
            expression.setBufferRange(rangeArray[i++]);
        }
    }
}
