package com.taldevex.dbga;

// Settings of a database, falling back to the process settings.
public class dbgaDatabaseIniProps extends dbgaIniProps
{
    dbgaDatabaseIniProps(dbgaIniProps parent)
    {
        // Keys not set here are looked up in the parent.
        super(parent);
    }
}
