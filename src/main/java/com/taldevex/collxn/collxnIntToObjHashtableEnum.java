package com.taldevex.collxn;

// Enumerator over the int keys of a collxnIntToObjHashtable (a snapshot taken when created).
public class collxnIntToObjHashtableEnum
{
    private final int[] keys;
    private int index;

    public collxnIntToObjHashtableEnum(int[] keys)
    {
        // The array is kept as given, not copied.
        this.keys = keys;
    }

    public boolean hasMoreElements()
    {
        return index < keys.length;
    }

    public int nextElement()
    {
        // Past the end this throws instead of returning 0, which could be a real key.
        if (index >= keys.length)
        {
            throw new java.util.NoSuchElementException();
        }
        return keys[index++];
    }
}
