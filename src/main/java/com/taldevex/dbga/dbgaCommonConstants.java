package com.taldevex.dbga;

// Constants shared across the engine (none are needed yet).
public interface dbgaCommonConstants
{
}
