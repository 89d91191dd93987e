package com.taldevex.exp;

// The DEFAULT keyword in a VALUES list. The assignment type checker replaces it by the column's
// default value; for an identity column it stays, holding a null of the column's type, and the
// insert supplies the generated value.
public class expDefault extends expBase
{
    /**
     * Printed as the bare keyword, as written in a VALUES list.
     */
    public String toString()
    {
        return "DEFAULT";
    }
}
