package com.taldevex.cast;

// Constants shared by the cast classes.
public interface castConstants
{
}
