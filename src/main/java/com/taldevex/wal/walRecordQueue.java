package com.taldevex.wal;

import com.taldevex.dbexcp.dbexcpException;

/**
 * A queue over the ring buffer of the wal manager which is used
 * to contain log records as they are written to disk.
 */
class walRecordQueue {
    private walManager manager;

    private int readIndex;
    private int writeIndex;
    private int count = 0;
    private boolean flushRequested = false;
    private int lastReadIndex = -1;
    private walLSN syncLSN = null;

    /**
     * Constructs a queue.
     */
    walRecordQueue(walManager manager) {
        this.manager = manager;
        reset();
    }

    /**
     * Resets the current state of the queue.
     */
    void reset() {
        readIndex = 0;
        writeIndex = 0;
        count = 0;

        // Both queues share the manager's single ring, so a reset also clears the ring indexes.
        manager.ringFirstIndex = 0;
        manager.ringLastIndex = 0;

        lastReadIndex = -1;
        syncLSN = null;
    }

    /**
     * Obtains the current read buffer index.
     */
    final int getReadIndex() {
        return readIndex;
    }

    /**
     * Sets the current read buffer index.
     */
    void setReadIndex(int readIndex) {
        this.readIndex = readIndex;
    }

    /**
     * Gets the current write buffer index.
     */
    final int getWriteIndex() {
        return writeIndex;
    }

    /**
     * Sets the current write buffer index.
     */
    void setWriteIndex(int writeIndex) {
        this.writeIndex = writeIndex;
    }

    /**
     * Gets the number of elements currently in the queue.
     */
    final int getCount() {
        return count;
    }

    /**
     * Sets the current number of elements currently in the queue.
     */
    void setCount(int count) {
        this.count = count;
    }

    /**
     * Clears any requests to ensure data is syncrhonized
     * on a physical disk file.
     */
    void clearFlushRequest() {
        flushRequested = false;
    }

    /**
     * Requests that queue base information be written with some
     * guarantee that it is on a physical device.
     */
    void requestFlush(boolean sync) {
        // A later non-sync request does not clear a pending sync request.
        flushRequested |= sync;
    }

    /**
     * Checks to see if flush is requested.
     */
    boolean isFlushRequested() {
        return flushRequested;
    }

    /**
     * Sets the LSN up to which a caller waits for data to be
     * on a physical device.
     */
    void setSyncLSN(walLSN syncLSN) {
        this.syncLSN = syncLSN;
    }

    /**
     * Gets the synchronization LSN of this queue.
     */
    walLSN getSyncLSN() {
        return syncLSN;
    }

    /**
     * Inserts the specified log record in the queue.
     */
    void enqueue(walLogRecord logRec)
        throws dbexcpException {
        synchronized (manager.recordBuffer) {
            boolean isReset = false;

            // Writing into the oldest slot: if it is empty this is the first pass and the record
            // starts the ring; otherwise the ring is full and the oldest record is overwritten.
            if(writeIndex == manager.ringFirstIndex) {
                if(manager.recordBuffer[writeIndex] == null) {
                    manager.ringStartLSN = logRec.getLSN();
                }
                else {
                    isReset = true;
                }
            }

            // ringLastIndex only grows and stays at 1023 after the first wrap.
            if(writeIndex > manager.ringLastIndex) {
                manager.ringLastIndex = writeIndex;
            }

            // Add the log record to queue
            manager.recordBuffer[writeIndex] = logRec;

            // Increment count
            ++count;

            // Increment to next available element
            ++writeIndex;

            // Wrap around if necessary
            if (writeIndex >= 1024)
                writeIndex = 0;

            if(isReset) {
                // After a wrap, the slot at writeIndex holds the oldest surviving record.
                manager.ringStartLSN = ((walLogRecord) manager.recordBuffer[writeIndex]).getLSN();
                manager.ringFirstIndex = writeIndex;
            }
        }
    }

    /**
     * Transfers all the contents of this log queue to another queue.
     */
    void transferTo(walRecordQueue toQueue) {
        // Records stay in the ring. The log queue restarts at its old write index with count zero.
        toQueue.setReadIndex(readIndex);
        toQueue.setWriteIndex(writeIndex);
        toQueue.setCount(count);
        toQueue.setSyncLSN(syncLSN);

        lastReadIndex = readIndex;
        // Update read index, set count to zero, and clear last lsn
        readIndex = writeIndex;
        count = 0;
        syncLSN = null;
    }

    /**
     * Checks whether there exist no elements in this queue.
     */
    boolean isEmpty() {
        return (count == 0 ? true : false);
    }

    /**
     * Checks whether there exist any elements in this queue.
     */
    boolean hasElements() {
        return (count > 0 ? true : false);
    }

    /**
     * Removes a single element from the queue.
     */
    Object dequeue() {
        // Callers check hasElements first; this method does not check.
        Object item;

        // Remove item from read index
        item = manager.recordBuffer[readIndex++];

        // Wrap around if necessary
        if (readIndex == 1024) {
            readIndex = 0;
        }

        // Decrement count
        --count;

        return item;
    }

    /**
     * Checks whether the queue holds its maximum of 512 elements.
     */
    final boolean isFull() throws dbexcpException {
        // 512 is half of the 1024-slot ring. With each queue holding at most that many, records
        // waiting to be written are not overwritten.
        return (count == 512 ? true : false);
    }


}
