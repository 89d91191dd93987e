package com.taldevex.tools;

// Progress event of a table backup or restore, passed to its listener.
public class toolsBackupEvent
{
    private toolsBackupTable table;
    private int status;
    private String message;
    private int pageCount;

    /**
     * Holds the values as given; nothing is checked here.
     */
    public toolsBackupEvent(toolsBackupTable table, int status, String message, int pageCount)
    {
        this.table = table;
        this.status = status;
        this.message = message;
        this.pageCount = pageCount;
    }
}
