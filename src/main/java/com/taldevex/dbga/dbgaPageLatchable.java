package com.taldevex.dbga;

// Marker for pages that can be latched.
public interface dbgaPageLatchable
{
}
