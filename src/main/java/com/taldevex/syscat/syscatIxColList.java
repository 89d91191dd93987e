package com.taldevex.syscat;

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

    // Reads the column list from its catalog buffer form.
    public void extractData(bufferRange range) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Writes the column list into its catalog buffer form.
    public bufferRange constructBuf() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
