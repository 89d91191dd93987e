package com.taldevex.table;

import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnSet;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.lock.lockKey;

// A table row: its fields by number, current and update values, position and lock state.
//
// Field numbers: 1 is the row header field (see tableRowHeader); the column with id c is
// field c + 2. A field holds the current value of its column and, during an update, the new
// value as update value. A null column value is a range marked null; a field without any
// value is not stored.
public class tableRow
{
    // field number of the row header
    static final int HEADER_FIELD = 1;

    // difference between field numbers and column ids
    private static final int FIELD_OFFSET = 2;

    // fields by field number
    private tableField[] fields = new tableField[8];

    // number of fields set
    private int fieldCount = 0;

    private int rowNumber = 0;
    private int pageId = 0;
    private int rowTS = 0;

    // lock behaviour of the row while it is read
    private boolean rowDelUpdFlag = false;
    private boolean waitFlag = true;
    private boolean uc = false;
    private boolean rowOfInterest = false;
    private lockKey lockKey = null;

    public tableRow()
    {
    }

    // Make the column part of the row; its value is read when the row is.
    public void addField(int columnId) throws dbexcpException
    {
        // Example: column 0 is field 2, column 3 is field 5.
        getOrCreateField(columnId + FIELD_OFFSET);
    }

    // Make the column part of the row with the value (its update value is cleared).
    public void addField(int columnId, bufferRange value) throws dbexcpException
    {
        tableField field = getOrCreateField(columnId + FIELD_OFFSET);
        field.setValue(value);
        field.setUpdateValue(null);
    }

    public void setField(int fieldNumber, tableField field) throws dbexcpException
    {
        ensureCapacity(fieldNumber);
        // fieldCount changes only when a slot goes from empty to set or back; replacing a field
        // keeps the count.
        if (fields[fieldNumber] == null && field != null)
            ++fieldCount;
        else if (fields[fieldNumber] != null && field == null)
            --fieldCount;
        fields[fieldNumber] = field;
    }

    // The fields of the row in field number order.
    public collxnIEnumerator elements() throws dbexcpException
    {
        return new FieldEnum();
    }

    public int getFieldCount()
    {
        return fieldCount;
    }

    // The current value of the column; null when the column is not part of the row.
    public bufferRange getFieldValue(int columnId) throws dbexcpException
    {
        tableField field = getField(columnId + FIELD_OFFSET);
        return (field == null) ? null : field.getValue();
    }

    public void setFieldValue(int columnId, bufferRange value) throws dbexcpException
    {
        getOrCreateField(columnId + FIELD_OFFSET).setValue(value);
    }

    // The new value of the column during an update; null when the column does not change.
    public bufferRange getFieldUpdateValue(int columnId) throws dbexcpException
    {
        tableField field = getField(columnId + FIELD_OFFSET);
        return (field == null) ? null : field.getUpdateValue();
    }

    public void setFieldUpdateValue(int columnId, bufferRange value) throws dbexcpException
    {
        getOrCreateField(columnId + FIELD_OFFSET).setUpdateValue(value);
    }

    // Swap current and update values of the fields that have an update value.
    public void swapUpdateValue() throws dbexcpException
    {
        // Slot 0 is never used, because field numbers start at 1.
        for (int i = 1; i < fields.length; ++i)
        {
            tableField field = fields[i];
            if (field != null && field.getUpdateValue() != null)
                field.swapValues();
        }
    }

    public int convtFieldNumToColId(int fieldNumber) throws dbexcpException
    {
        // Example: field 5 is column 3; the header field 1 gives -1.
        return fieldNumber - FIELD_OFFSET;
    }

    // Replace the values that point into pages by copies, so that they stay valid when the
    // pages change; with allColumns the update values too.
    public void copyColValuesThatRefPage(boolean allColumns) throws dbexcpException
    {
        for (int i = 1; i < fields.length; ++i)
        {
            if (fields[i] != null)
                fields[i].copyValueFromPage(allColumns);
        }
    }

    // Same for the given columns; the set cannot be walked, so every column is copied.
    public void copyColValuesThatRefPage(collxnSet columns) throws dbexcpException
    {
        copyColValuesThatRefPage(true);
    }

    public int getRowNumber()
    {
        return rowNumber;
    }

    public void setRowNumber(int rowNumber)
    {
        this.rowNumber = rowNumber;
    }

    public int getPageId()
    {
        return pageId;
    }

    public void setPageId(int pageId)
    {
        this.pageId = pageId;
    }

    public void setRowTS(int rowTS)
    {
        this.rowTS = rowTS;
    }

    public int getRowTS()
    {
        return rowTS;
    }

    public tableRowPointer getRowPointer() throws dbexcpException
    {
        // The pointer is made new from the page id and the row number, which are 0 before
        // allocateSlot or the setters.
        return new tableRowPointer(pageId, rowNumber);
    }

    // Take a row number on the row header page for a new row, and make the row header field
    // of the row; false when the page has no row number left.
    public boolean allocateSlot(tableRowHeaderPage page) throws dbexcpException
    {
        int slot;
        // Past row number 32767 no new number is given; a free row slot is reused instead, and a
        // slot of 0 or less means none is left.
        if (page.getLastRowNumber() >= 32767)
        {
            slot = page.getFreeRowSlot();
            if (slot <= 0)
                return false;
        }
        else
        {
            slot = page.allocateRowNumber();
        }

        rowNumber = slot;
        pageId = page.getPageId();
        rowTS = 0;

        // the header counts the stored fields, itself included
        int stored = 1;
        // Null fields are not stored and not counted; e.g. three columns with one null give 3.
        for (int i = HEADER_FIELD + 1; i < fields.length; ++i)
        {
            if (fields[i] != null && !fields[i].fieldIsNull())
                ++stored;
        }
        tableField header = getOrCreateField(HEADER_FIELD);
        header.setValue(tableRowHeader.makeValue(stored, 0));
        // The header has no update value, so swapUpdateValue and applyUpdateValues leave it alone.
        header.setUpdateValue(null);

        // Every field, the header included, takes the new row number, since each stored field
        // carries it.
        for (int i = 1; i < fields.length; ++i)
        {
            if (fields[i] != null)
                fields[i].assignRowNumber(slot);
        }
        return true;
    }

    // Bytes the stored fields of the row take in a page.
    public int getStorageSize() throws dbexcpException
    {
        int size = 0;
        for (int i = 1; i < fields.length; ++i)
        {
            // Example: non-null fields of 4 and 10 bytes take 13 + 19 = 32 bytes; null fields take
            // none.
            if (fields[i] != null && !fields[i].fieldIsNull())
                size += fields[i].getRequiredLength();
        }
        return size;
    }

    public boolean getRowDelUpdFlag()
    {
        return rowDelUpdFlag;
    }

    public void setRowDelUpdFlag(boolean rowDelUpdFlag)
    {
        this.rowDelUpdFlag = rowDelUpdFlag;
    }

    public boolean getWaitFlag()
    {
        return waitFlag;
    }

    public void setWaitFlag(boolean waitFlag)
    {
        this.waitFlag = waitFlag;
    }

    public boolean getUC()
    {
        return uc;
    }

    public void setUC(boolean uc)
    {
        this.uc = uc;
    }

    public boolean getRowOfInterest()
    {
        return rowOfInterest;
    }

    public void setRowOfInterest(boolean rowOfInterest)
    {
        this.rowOfInterest = rowOfInterest;
    }

    public lockKey getLockKey()
    {
        return lockKey;
    }

    public void setLockKey(lockKey key)
    {
        this.lockKey = key;
    }

    // Drop the values of the row; the fields stay part of the row.
    public void releaseResources() throws dbexcpException
    {
        for (int i = 1; i < fields.length; ++i)
        {
            if (fields[i] != null)
            {
                fields[i].setValue(null);
                fields[i].setUpdateValue(null);
                fields[i].setRowPage(null);
            }
        }
        // The lock key is dropped as well; the row and page numbers and the lock flags stay.
        lockKey = null;
    }

    // The field of the field number, or null.
    tableField getField(int fieldNumber)
    {
        // Numbers out of range give null rather than an exception.
        if (fieldNumber < 0 || fieldNumber >= fields.length)
            return null;
        return fields[fieldNumber];
    }

    // Make the current values of the row the ones to read: values read from pages are cleared,
    // so that the next read fills them again.
    void clearValues() throws dbexcpException
    {
        for (int i = 1; i < fields.length; ++i)
        {
            if (fields[i] != null)
            {
                // Unlike releaseResources, this keeps the row page of each field set.
                fields[i].setValue(null);
                fields[i].setUpdateValue(null);
            }
        }
    }

    // Take the update values as current values, after an update.
    void applyUpdateValues() throws dbexcpException
    {
        for (int i = 1; i < fields.length; ++i)
        {
            tableField field = fields[i];
            if (field != null && field.getUpdateValue() != null)
            {
                // The update value becomes the current value as the same object; no copy is made.
                field.setValue(field.getUpdateValue());
                field.setUpdateValue(null);
            }
        }
    }

    private tableField getOrCreateField(int fieldNumber) throws dbexcpException
    {
        // Numbers below 1 fall to the row header field, so slot 0 is never filled.
        if (fieldNumber < 1)
            fieldNumber = HEADER_FIELD;
        ensureCapacity(fieldNumber);
        tableField field = fields[fieldNumber];
        if (field == null)
        {
            field = new tableField(fieldNumber);
            field.assignRowNumber(rowNumber);
            fields[fieldNumber] = field;
            ++fieldCount;
        }
        return field;
    }

    private void ensureCapacity(int fieldNumber)
    {
        if (fieldNumber >= fields.length)
        {
            // The array doubles, or grows to just past the number when doubling is not enough;
            // e.g. 8 slots and field 20 give 21.
            int size = fields.length * 2;
            if (size <= fieldNumber)
                size = fieldNumber + 1;
            tableField[] newFields = new tableField[size];
            System.arraycopy(fields, 0, newFields, 0, fields.length);
            fields = newFields;
        }
    }

    // Enumerates the fields set, in field number order.
    private class FieldEnum implements collxnIEnumerator
    {
        private int next = 1;

        public boolean hasMoreElements() throws dbexcpException
        {
            // Empty slots are skipped here, so calling hasMoreElements twice does not skip a
            // field.
            while (next < fields.length && fields[next] == null)
                ++next;
            return next < fields.length;
        }

        public Object nextElement() throws dbexcpException
        {
            // Past the last field this returns null instead of throwing.
            if (!hasMoreElements())
                return null;
            return fields[next++];
        }

        public void releaseResources() throws dbexcpException
        {
        }
    }
}
