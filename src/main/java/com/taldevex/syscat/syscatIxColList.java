package com.taldevex.syscat;

import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

// List of the key columns of an index, as kept in the indexes system catalog.
public class syscatIxColList
{
    private collxnVector colList = new collxnVector();

    public syscatIxColList()
    {
    }

    public void addIxCol(short colId, byte sortType, short position)
    {
        colList.addElement(new syscatIxCol(colId, sortType, position));
    }

    public collxnVector getColList()
    {
        return colList;
    }

    public collxnIEnumerator getColListEnum()
    {
        return colList.elements();
    }

    public int size()
    {
        return colList.size();
    }

    public syscatIxCol getIndexColumn(int element)
    {
        return (syscatIxCol) colList.elementAt(element);
    }

    // Reads the column list from its catalog buffer form: a short count, then per column
    // a short column id, a byte sort type and a short key position.
    public void extractData(bufferRange range) throws dbexcpException
    {
        // Clears the list first, so reading replaces the current list rather than appending to it.
        colList.removeAllElements();
        // A null buffer leaves the list empty.
        if (range == null)
        {
            return;
        }
        bufferInputStream in = new bufferInputStream(range);
        int count = in.getShort();
        for (int i = 0; i < count; i++)
        {
            short colId = in.getShort();
            byte sortType = in.getByte();
            short position = in.getShort();
            // Entries keep the order they have in the buffer.
            addIxCol(colId, sortType, position);
        }
    }

    // Writes the column list into its catalog buffer form.
    public bufferRange constructBuf() throws dbexcpException
    {
        // Size is 2 bytes for the count plus 5 per column; for example, 3 columns take 2 + 15 = 17
        // bytes.
        bufferRange range = new bufferRange(new byte[2 + 5 * colList.size()]);
        bufferOutputStream out = new bufferOutputStream(range);
        // The count is written as a short, matching the getShort in extractData.
        out.putShort((short) colList.size());
        for (int i = 0; i < colList.size(); i++)
        {
            syscatIxCol col = getIndexColumn(i);
            out.putShort(col.getColId());
            out.putByte(col.getSortType());
            out.putShort(col.getPosition());
        }
        return range;
    }
}
