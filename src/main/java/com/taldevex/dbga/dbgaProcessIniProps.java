package com.taldevex.dbga;

// Settings of the process: defaults, then the ini file, then system properties.
public class dbgaProcessIniProps extends dbgaIniProps
{
    /**
     * The parent settings are passed on to dbgaIniProps unchanged.
     */
    dbgaProcessIniProps(dbgaIniProps parent)
    {
        super(parent);
    }
}
