package com.taldevex.set;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.qexp.qexpOrderBy;
import com.taldevex.sort.sortISpecification;

// Enumeration of the sorted rows of the ORDER BY, read from the input directly or from the sorter.
//
// From the sorter: each step takes the next key and puts its values back into the expressions
// of the sort vector (their evaluation is switched off by setOrderBy), the key columns first,
// then the data columns carried with the key. Descending values are turned back from their
// complemented form. With DISTINCT a key equal to the one before is passed over. The element
// returned is the qexpOrderBy.
public class setOrderByEnum implements collxnIEnumerator
{
    private qexpOrderBy orderBy;
    private setInterface input;
    private sortISpecification sorter;

    public setOrderByEnum(qexpOrderBy orderBy, setInterface input)
    {
        this.orderBy = orderBy;
        this.input = input;
    }

    public setOrderByEnum(qexpOrderBy orderBy, sortISpecification sorter)
    {
        this.orderBy = orderBy;
        this.sorter = sorter;
    }

    // Rows of the input when no sort was needed: they come in the order of the input.
    private collxnIEnumerator inputRows;

    // The key read ahead from the sorter, not yet given, and the last key given.
    private btreeKey nextKey;
    private btreeKey lastKey;
    private boolean sorterDone = false;
    private boolean sorterReleased = false;

    public boolean hasMoreElements() throws dbexcpException
    {
        if (sorter != null)
        {
            // reading the sorted keys back from the sorter
            if (nextKey != null)
            {
                return true;
            }
            if (sorterDone)
            {
                return false;
            }
            do
            {
                nextKey = sorter.sortGetNextKey();
            }
            // With DISTINCT, keys equal to the last key given are skipped, so a run of equal keys
            // yields one row.
            while (nextKey != null && orderBy.getDistinct() && lastKey != null
                   && nextKey.compareTo(lastKey) == 0);
            if (nextKey == null)
            {
                sorterDone = true;
                return false;
            }
            return true;
        }
        // The input rows are opened on the first call only.
        if (inputRows == null)
        {
            inputRows = input.rows();
        }
        return inputRows.hasMoreElements();
    }

    public Object nextElement() throws dbexcpException
    {
        if (!hasMoreElements())
        {
            return null;
        }
        if (sorter != null)
        {
            btreeKey key = nextKey;
            // lastKey is what the DISTINCT comparison uses on the next read.
            lastKey = key;
            nextKey = null;
            putKeyValues(key);
            return orderBy;
        }
        // Without a sorter the input's own element is returned, not the qexpOrderBy.
        return inputRows.nextElement();
    }

    public void releaseResources() throws dbexcpException
    {
        if (inputRows != null)
        {
            collxnIEnumerator e = inputRows;
            inputRows = null;
            e.releaseResources();
        }
        if (sorter != null && !sorterReleased)
        {
            // Set first, so a repeated call releases the sorter only once.
            sorterReleased = true;
            sorterDone = true;
            nextKey = null;
            sorter.sortRelease();
            // the expressions are evaluated again when the query runs again
            setGroupByEnum.setEvaluateAll(orderBy.materializeSortVector());
        }
    }

    // Puts the values of the key (and its data columns) into the sort vector expressions.
    private void putKeyValues(btreeKey key) throws dbexcpException
    {
        collxnVector locators = orderBy.getSortLocators();
        // The first nsk locators are key columns; the rest are read in order from the data carried
        // with the key.
        int nsk = key.size();
        collxnVector keyValues = key.getKeyVector();
        bufferInputStream dataColumns = null;
        bufferRange data = key.getData();
        if (data != null)
        {
            dataColumns = new bufferInputStream(data);
        }
        for (int i = 0; i < locators.size(); i++)
        {
            dtInterface dt = orderBy.getSortExpression(locators.elementAt(i)).getData();
            bufferRange value;
            if (i < nsk)
            {
                if (key.isNullAt(i))
                {
                    dt.setNullBufferRange();
                    continue;
                }
                value = (bufferRange) keyValues.elementAt(i);
            }
            else
            {
                // Each data column is one flag byte for indirect storage, then the value with its
                // length.
                boolean indirect = dataColumns.getByte() != 0;
                value = dataColumns.getBtreeBufferWithLength();
                // A null data column is set null and skips restoreValue.
                if (value.isNull())
                {
                    dt.setNullBufferRange();
                    continue;
                }
                value.setIndirect(indirect);
            }
            dt.setBufferRange(restoreValue(value));
        }
    }

    // The value as the expression gave it: a descending value without collator holds its bytes
    // complemented; a collated one only carries the flag.
    static bufferRange restoreValue(bufferRange value) throws dbexcpException
    {
        if (!value.isComplimented())
        {
            return value;
        }
        bufferRange result = value.makeCopy();
        result.setComplimented(false);
        // Only uncollated values have complemented bytes; for a collated one the cleared flag is
        // enough.
        if (value.getCollator() == null)
        {
            byte[] b = result.getDataBlock();
            int start = result.getAbsOffset();
            int end = start + result.getLength();
            for (int j = start; j < end; j++)
            {
                // Each byte is flipped back, so a stored 0xF0 becomes 0x0F again.
                b[j] = (byte) ~b[j];
            }
        }
        return result;
    }
}
