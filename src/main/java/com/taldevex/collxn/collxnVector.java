package com.taldevex.collxn;

import java.util.Vector;

// Growable array of objects (wraps java.util.Vector).
public class collxnVector
{
    // Shared empty vector and enumerator; never to be modified.
    public static final collxnVector m_nullVector = new collxnVector(0);
    /**
     * The shared vector is empty, so this shared enumerator never advances and can be handed to
     * any caller.
     */
    public static final collxnVectorEnum m_nullEnum = new collxnVectorEnum(m_nullVector);

    private final Vector elements;

    public collxnVector()
    {
        elements = new Vector();
    }

    public collxnVector(int initialCapacity)
    {
        elements = new Vector(initialCapacity);
    }

    public collxnVector(int initialCapacity, int capacityIncrement)
    {
        // An increment of 0 or less makes the Vector double its capacity when it grows.
        elements = new Vector(initialCapacity, capacityIncrement);
    }

    public int size()
    {
        return elements.size();
    }

    public void setSize(int newSize)
    {
        // A larger size pads with nulls; a smaller one drops elements from the end.
        elements.setSize(newSize);
    }

    public Object elementAt(int index)
    {
        return elements.elementAt(index);
    }

    /**
     * Throws NoSuchElementException when the vector is empty, as does lastElement.
     */
    public Object firstElement()
    {
        return elements.firstElement();
    }

    public Object lastElement()
    {
        return elements.lastElement();
    }

    public boolean contains(Object obj)
    {
        return elements.contains(obj);
    }

    public void addElement(Object obj)
    {
        elements.addElement(obj);
    }

    // Appends all elements of another vector.
    public void addElements(collxnVector v)
    {
        // Appends v's elements in order; v itself is left unchanged.
        elements.addAll(v.elements);
    }

    // Appends the remaining elements of an enumeration.
    public void addElements(collxnVectorEnum e)
    {
        // Consumes the enumeration, leaving it at its end.
        while (e.hasMoreElements())
        {
            elements.addElement(e.nextElement());
        }
    }

    public void insertElementAt(Object obj, int index)
    {
        elements.insertElementAt(obj, index);
    }

    public void setElementAt(Object obj, int index)
    {
        elements.setElementAt(obj, index);
    }

    public boolean removeElement(Object obj)
    {
        // Removes only the first element equal to obj.
        return elements.removeElement(obj);
    }

    public void removeElementAt(int index)
    {
        elements.removeElementAt(index);
    }

    public void removeAllElements()
    {
        elements.removeAllElements();
    }

    public Object[] toArray()
    {
        return elements.toArray();
    }

    public collxnVectorEnum elements()
    {
        // The enumerator reads the live vector, not a copy: elements added meanwhile are seen, and
        // removals shift what comes next.
        return new collxnVectorEnum(this);
    }
}
