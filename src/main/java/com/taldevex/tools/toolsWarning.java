package com.taldevex.tools;

// Shows the warning that the database has reached the size the licence allows.
public class toolsWarning
{
    public toolsWarning()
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
