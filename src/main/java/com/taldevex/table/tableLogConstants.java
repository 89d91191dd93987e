package com.taldevex.table;

// Constants of the table log records.
public interface tableLogConstants
{
}
