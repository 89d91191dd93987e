package com.taldevex.exp;

import com.taldevex.collxn.collxnIEnumerator;

import java.util.NoSuchElementException;

// Enumerator over the operand array of an operator.
public class expOperandEnum implements collxnIEnumerator
{
    private expInterface[] operands;
    private int index = 0;

    /**
     * The array is used as given, not copied, so later changes to it show through.
     */
    public expOperandEnum(expInterface[] operands)
    {
        this.operands = operands;
    }

    public boolean hasMoreElements()
    {
        return index < operands.length;
    }

    public Object nextElement()
    {
        // Past the end it throws NoSuchElementException rather than an array index error.
        if (index >= operands.length)
        {
            throw new NoSuchElementException();
        }
        return operands[index++];
    }

    public void releaseResources()
    {
    }
}
