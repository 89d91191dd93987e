package com.taldevex.table;

import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// One stored field of a row: a range in a row page plus its row and field numbers.
//
// Stored form of a field in the field area of a row page (high byte first):
//   short  field length, the whole field included; bit 15 set marks a free field
//   short  row number
//   short  field number (1 is the row header, column id + 2 for the columns)
//   byte   flags: bit 0 set when the value is indirect
//   short  value length
//   bytes  value
// A free field only needs its first two bytes.
public class tableField extends bufferRange
{
    // flag of a free field in the length word
    static final int FREE_FLAG = 0x8000;

    // mask of the length in the length word
    static final int LENGTH_MASK = 0x7FFF;

    // bytes before the value of a used field
    static final int HEADER_SIZE = 9;

    // flag of an indirect value
    private static final int INDIRECT_FLAG = 0x01;

    private int fieldNumber = 0;

    private int rowNumber = 0;

    private bufferRange value = null;

    private bufferRange updateValue = null;

    // page the field is stored in, when it was read from or written to a page
    private tableRowPage rowPage = null;

    // set when fields of the page may have moved while this field was stored
    private boolean reload = false;

    public tableField()
    {
        super();
    }

    public tableField(int fieldNumber)
    {
        super();
        this.fieldNumber = fieldNumber;
    }


    public int getFieldNumber()
    {
        return fieldNumber;
    }

    public void setFieldNumber(int fieldNumber) throws dbexcpException
    {
        this.fieldNumber = fieldNumber;
    }

    public void assignFieldNumber(int fieldNumber)
    {
        this.fieldNumber = fieldNumber;
    }

    public int getRowNumber()
    {
        return rowNumber;
    }

    public void setRowNumber(int rowNumber) throws dbexcpException
    {
        this.rowNumber = rowNumber;
    }

    public void assignRowNumber(int rowNumber)
    {
        this.rowNumber = rowNumber;
    }

    public bufferRange getValue()
    {
        return value;
    }

    public void setValue(bufferRange value) throws dbexcpException
    {
        this.value = value;
    }

    public bufferRange getUpdateValue()
    {
        return updateValue;
    }

    public void setUpdateValue(bufferRange value) throws dbexcpException
    {
        this.updateValue = value;
    }

    // Swap the current and the update value.
    void swapValues()
    {
        // After the swap the old value sits in updateValue, so a second swap restores the field.
        bufferRange v = value;
        value = updateValue;
        updateValue = v;
    }

    // True when the value is not stored: no value or the null value.
    public boolean fieldIsNull()
    {
        return value == null || value.isNull();
    }

    // Replace values that point into the bytes of a page by copies; the update value too
    // when asked.
    void copyValueFromPage(boolean withUpdateValue) throws dbexcpException
    {
        if (value != null && value.isPagePointer())
            value = value.makeCopy();
        if (withUpdateValue && updateValue != null && updateValue.isPagePointer())
            updateValue = updateValue.makeCopy();
    }

    // True when the bytes under this range are a free field.
    public boolean isFree() throws dbexcpException
    {
        // A range shorter than the 9 header bytes cannot hold a used field, so it counts as free.
        if (getLength() < HEADER_SIZE)
            return true;
        // a zero length word is free space up to the end of the area
        int word = getWord(0);
        return word == 0 || (word & FREE_FLAG) != 0;
    }

    // Mark the bytes under this range as a free field.
    public void free() throws dbexcpException
    {
        // A free field needs its two-byte length word; a shorter range is left untouched.
        if (getLength() < 2)
            return;
        // The length keeps 15 bits and bit 15 marks it free; e.g. a 20-byte range gets the word
        // 0x8014.
        putWord(0, (getLength() & LENGTH_MASK) | FREE_FLAG);
    }

    // Give the bytes of the field back: they become a free field. The numbers and the value
    // stay set, so that the caller can still log the field.
    public void reset() throws dbexcpException
    {
        free();
    }

    // Read the numbers, and the value when asked, from the bytes of the field.
    public void load(boolean loadValue) throws dbexcpException
    {
        if (getLength() < HEADER_SIZE)
            return;
        // The words are read unsigned and then cast to short, so values above 32767 come back
        // negative.
        rowNumber = (short) getWord(2);
        fieldNumber = (short) getWord(4);
        if (loadValue)
        {
            int flags = getByte(6);
            int valueLength = getWord(7);
            // The value length is cut to the bytes the range holds, so the value never reaches
            // past the field.
            if (valueLength > getLength() - HEADER_SIZE)
                valueLength = getLength() - HEADER_SIZE;
            // The value points into the page bytes, not a copy; the page pointer mark lets
            // copyValueFromPage copy it before the page changes.
            value = new bufferRange(getDataBlock(), getAbsOffset() + HEADER_SIZE, valueLength);
            value.setIndirect((flags & INDIRECT_FLAG) != 0);
            value.setPagePointer(true);
        }
    }

    // Write the numbers and the value of the source into the bytes of this field.
    public void copyFrom(tableField source) throws dbexcpException
    {
        bufferRange v = source.getValue();
        int valueLength = (v == null) ? 0 : v.getLength();

        fieldNumber = source.getFieldNumber();
        rowNumber = source.getRowNumber();

        // The free flag is cleared, so the bytes become a used field. The range must hold
        // HEADER_SIZE plus the value, e.g. 9 + 4 = 13 bytes for a 4-byte value.
        putWord(0, getLength() & LENGTH_MASK);
        putWord(2, rowNumber);
        putWord(4, fieldNumber);
        putByte(6, (byte) ((v != null && v.isIndirect()) ? INDIRECT_FLAG : 0));
        putWord(7, valueLength);
        if (valueLength > 0)
            putBuffer(HEADER_SIZE, v);

        // From here on the value reads this field's bytes, not the source's.
        value = new bufferRange(getDataBlock(), getAbsOffset() + HEADER_SIZE, valueLength);
        value.setIndirect(v != null && v.isIndirect());
        value.setPagePointer(true);
        // The update value is shared with the source and is not written to the page.
        updateValue = source.getUpdateValue();
    }

    // Bytes needed to store the field in a page.
    public int getRequiredLength() throws dbexcpException
    {
        // Example: a 4-byte value needs 13 bytes; a field without a value still needs its 9-byte
        // header.
        return HEADER_SIZE + ((value == null) ? 0 : value.getLength());
    }

    // Bytes taken by writeTo: an optional 0 marking an indirect value, the field number and the
    // value with its length.
    public int getLogSize(boolean addCRC) throws dbexcpException
    {
        int length = (value == null) ? 0 : value.getLength();
        int size = bufferRange.sizeofVariableShort(fieldNumber)
            + bufferRange.sizeofVariableShort(length) + length;
        // This counts the leading 0 that writeTo puts before an indirect value.
        if (value != null && value.isIndirect())
            size += bufferRange.sizeofVariableShort(0);
        return size;
    }

    // Write the field to a log record; the readers of tableLog take it apart again. The
    // checksum flag adds nothing to the record.
    public void writeTo(bufferOutputStream out, boolean addCRC) throws dbexcpException
    {
        // The leading 0 marks an indirect value; readers see it before the field number.
        if (value != null && value.isIndirect())
            out.putVariableShort(0);
        out.putVariableShort(fieldNumber);
        // A missing value is written as an empty range, so the record always holds a length.
        out.putBufferWithLength(value == null ? new bufferRange() : value);
    }

    public tableRowPage getPage()
    {
        return rowPage;
    }

    public void setRowPage(tableRowPage rowPage)
    {
        this.rowPage = rowPage;
    }

    public boolean needsReload()
    {
        return reload;
    }

    public void setNeedsReload(boolean reload)
    {
        this.reload = reload;
    }

    // Set when the page was compacted while this field was stored; the other fields of the
    // row must then be read again.
    public void setReorganized(boolean reorganized)
    {
        reload = reorganized;
    }

    public String toString()
    {
        String str = "field " + fieldNumber + " row " + rowNumber;
        try
        {
            // A range under two bytes has no length word and prints as a used field.
            if (getLength() >= 2 && isFree())
                return "free field, length " + getLength();
        }
        catch (dbexcpException e)
        {
            return str;
        }
        return str + " length " + getLength()
            + ((value == null) ? "" : " value length " + value.getLength());
    }

    // A copy of the bytes of a range.
    static bufferRange copyOf(bufferRange source)
    {
        return new bufferRange(source.getBytes());
    }

    private int getWord(int position)
    {
        // The mask reads the word unsigned, so bit 15 tests as 0x8000 and not as a negative short.
        return getShort(position) & 0xFFFF;
    }

    private void putWord(int position, int word)
    {
        putShort(position, (short) word);
    }
}
