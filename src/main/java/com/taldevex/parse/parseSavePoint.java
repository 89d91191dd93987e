package com.taldevex.parse;

// A saved parser position, returned by parseGetSavePoint and given back to parseUnwind.
public class parseSavePoint
{
}
