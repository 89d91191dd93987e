package com.taldevex.tools;

// Shows the evaluation licence message while the database runs.
public class toolsEvalMsg
{
    public toolsEvalMsg()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void go()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void exit()
    {
        throw new UnsupportedOperationException("gap");
    }
}
