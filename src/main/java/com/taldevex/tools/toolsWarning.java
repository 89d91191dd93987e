package com.taldevex.tools;

// Shows the warning that the database has reached the size the licence allows.
public class toolsWarning extends toolsEvalMsg
{
    public toolsWarning()
    {
        // Behaves like the evaluation message and only shows a different message code.
        super(1028);
    }
}
