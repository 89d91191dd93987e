package com.taldevex.btree;

import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

// A btree key: the key column values, optional data columns and the child page id.
public class btreeKey
{
    public btreeKey()
    {
        throw new UnsupportedOperationException("gap");
    }

    public btreeKey(int numberOfColumns)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void reinitialize()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void addBufferElement(bufferRange element)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void addIntElement(int value)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void addShortElement(short value)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void addLongElement(long value)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void addData(bufferRange data)
    {
        throw new UnsupportedOperationException("gap");
    }

    public bufferRange getData() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putDataColumns(collxnVector columns)
    {
        throw new UnsupportedOperationException("gap");
    }

    public collxnVector getKeyVector()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int size()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isNull(int position)
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getStorageSize()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getPageId()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setPageId(int pageId)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putKey(btreeKeyField field) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void extractKey() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int compareTo(btreeKey other) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int compareTo(btreeKey other, boolean mediaNotNew) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int compareToAndIndex(btreeKey other, boolean mediaNotNew) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isSubkey(btreeKey other) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void convertToHighestKey()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isDuplicateKey()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void clearDuplicateKey()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void copyComplimentedFlags(btreeKey target)
    {
        throw new UnsupportedOperationException("gap");
    }

    public bufferRange generateLockKeyBuffer(short keyColumnCount) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void localizeKey(btreeControlPage controlPage) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setDescending(btreeControlPage controlPage) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
