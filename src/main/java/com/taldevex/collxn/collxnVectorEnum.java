package com.taldevex.collxn;

// Enumerator over the elements of a collxnVector, from the first to the last.
public class collxnVectorEnum implements collxnIEnumerator
{
    private final collxnVector vector;
    private int index;

    public collxnVectorEnum(collxnVector vector)
    {
        this.vector = vector;
    }

    public boolean hasMoreElements()
    {
        // The size is read at each call, so growth during the enumeration is picked up.
        return index < vector.size();
    }

    public Object nextElement()
    {
        if (index >= vector.size())
        {
            throw new java.util.NoSuchElementException();
        }
        return vector.elementAt(index++);
    }

    /**
     * There is nothing to release for an in-memory vector.
     */
    public void releaseResources()
    {
    }

    // Restarts the enumeration at the first element.
    public void reset()
    {
        // Lets the same enumerator walk the vector again.
        index = 0;
    }
}
