package com.taldevex.table;

// Constants shared by the table storage classes.
public interface tableConstants
{
}
