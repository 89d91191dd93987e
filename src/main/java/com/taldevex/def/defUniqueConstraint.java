package com.taldevex.def;

// UNIQUE constraint definition.
public class defUniqueConstraint extends defConstraint
{
    public defUniqueConstraint()
    {
    }

    // UNIQUE constraints report type 1.
    public final int getConstraintType()
    {
        // Final, so subclasses cannot report another type.
        return 1;
    }
}
