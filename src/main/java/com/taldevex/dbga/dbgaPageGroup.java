package com.taldevex.dbga;

// Marker for pages that head a group of pages.
public interface dbgaPageGroup
{
}
