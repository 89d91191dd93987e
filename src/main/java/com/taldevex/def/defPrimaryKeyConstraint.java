package com.taldevex.def;

// PRIMARY KEY constraint definition.
public class defPrimaryKeyConstraint extends defConstraint
{
    public defPrimaryKeyConstraint()
    {
    }

    // PRIMARY KEY constraints report type 2.
    public final int getConstraintType()
    {
        // Type 2 marks a primary key among the constraint codes.
        return 2;
    }
}
