package com.taldevex.def;

// NOT NULL constraint definition.
public class defNotNullConstraint extends defConstraint
{
    public defNotNullConstraint()
    {
    }

    // NOT NULL constraints report type 4.
    public final int getConstraintType()
    {
        // Constraint type codes: 2 primary key, 3 foreign key, 4 not null.
        return 4;
    }
}
