package com.taldevex.btree;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.transxn.transxnBase;
import com.taldevex.wal.walLogRecord;

// Log record (class type 3) of btree operations on btree and btree control pages.
public class btreeLog extends walLogRecord
{
    public btreeLog()
    {
        super();
        setClassType((byte) 3);
    }

    public btreeLog(walLogRecord rec) throws dbexcpException
    {
        this();
        duplicate(rec);
    }

    public void redo() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeCreateLog(transxnBase transaction, btreeControlPage controlPage)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void logControlPageCreate(transxnBase transaction, btreeControlPage controlPage)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeControlPageLog(btreeControlPage controlPage, byte fieldType, int position, int delta)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void logControlPageFields(btreeControlPage controlPage, byte fieldType, int position, int delta)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeBtreeHdrLog(btreeRootPage rootPage) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writePageFlagLog(btreePage page) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeSplitLog(btreePage srcPage, btreePage dstPage) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeNewPageLog(btreePage srcPage, btreePage dstPage) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeMoveKeysLog(btreePage dstPage, btreePage srcPage, int numSrcKeys, int numDstKeys)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void logPageMove(btreeRootPage rootPage, btreePage targetPage) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void logPageMoveTarget(btreeRootPage rootPage, btreePage targetPage) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void logPageSetFlags(btreeRootPage rootPage) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void prepareInsLog(btreeKey key, btreePage page) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeInsLog(btreeKey key, btreePage page) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeInsLog(btreeKey key, btreePage page, btreeLog undoneLog) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeInsLog(btreeKey key, btreePage page, btreeLog undoneLog, transxnBase transaction)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeDelLog(btreeKey key, btreePage page, btreeLog undoneLog) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeInsClrLog(btreeKey key, btreePage page, btreeLog undoneLog) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeDelClrLog(btreeKey key, btreePage page, btreeLog undoneLog) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static btreeLog getDeferredLog()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeDeferLog(btreeLog log) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
