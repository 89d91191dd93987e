package com.taldevex.sql;

// Constants about SQL data types (none are needed yet).
public interface sqlDataTypeConstants
{
}
