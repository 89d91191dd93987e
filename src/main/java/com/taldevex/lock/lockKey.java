package com.taldevex.lock;

import com.taldevex.buffer.bufferRange;
import com.taldevex.table.tableRowPointer;

// Key of a lock: a table or page id, optionally with a control page id and a key buffer or a row
// pointer.
public class lockKey
{
    private int id;
    private int controlPageId;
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

    public void setLockBuffer(bufferRange lockBuffer)
    {
        this.lockBuffer = lockBuffer;
    }

    public void setRowPointer(tableRowPointer rowPointer)
    {
        this.rowPointer = rowPointer;
    }
}
