package com.taldevex.dbga;

// Settings of a session, falling back to its parent settings.
public class dbgaSessionIniProps extends dbgaIniProps
{
    /**
     * parent holds the settings this session falls back on.
     */
    dbgaSessionIniProps(dbgaIniProps parent)
    {
        super(parent);
    }
}
