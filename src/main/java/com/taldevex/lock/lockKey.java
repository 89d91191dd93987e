package com.taldevex.lock;

import com.taldevex.buffer.bufferRange;
import com.taldevex.table.tableRowPointer;

// Key of a lock: a table or page id, optionally with a control page id and a key buffer or a row
// pointer. A key with neither a buffer nor a row pointer names a whole table; otherwise it names
// one row or key value of the table. The control page id only tells which index the key value
// came from and is not part of the lock's identity.
public class lockKey
{
    private int id;
    private int controlPageId;
    /**
     * When both are set, the key buffer alone names the lock and the row pointer is not used.
     */
    private bufferRange lockBuffer;
    private tableRowPointer rowPointer;

    public lockKey(int id)
    {
        this.id = id;
    }

    public lockKey(int id, int controlPageId, bufferRange lockBuffer)
    {
        this.id = id;
        this.controlPageId = controlPageId;
        this.lockBuffer = lockBuffer;
    }

    public lockKey(int id, tableRowPointer rowPointer)
    {
        this.id = id;
        this.rowPointer = rowPointer;
    }

    /**
     * Setting a buffer or row pointer turns a table key into a row key, and so into a different
     * lock.
     */
    public void setLockBuffer(bufferRange lockBuffer)
    {
        this.lockBuffer = lockBuffer;
    }

    public void setRowPointer(tableRowPointer rowPointer)
    {
        this.rowPointer = rowPointer;
    }

    public int getId()
    {
        return id;
    }

    public int getControlPageId()
    {
        return controlPageId;
    }

    public bufferRange getLockBuffer()
    {
        return lockBuffer;
    }

    public tableRowPointer getRowPointer()
    {
        return rowPointer;
    }

    // True when the key names a row or key value rather than a whole table.
    public boolean isRowKey()
    {
        return lockBuffer != null || rowPointer != null;
    }

    /**
     * A copy of the bytes naming the row: the key buffer, else the row pointer's bytes; null for
     * a table key.
     */
    byte[] getKeyBytes()
    {
        // Equal bytes name one lock, whether they came from a key buffer or a row pointer.
        if (lockBuffer != null)
            return lockBuffer.getBytes();
        if (rowPointer != null)
            return rowPointer.getBuffer().getBytes();
        return null;
    }
}
