package com.taldevex.exp;

// The DEFAULT keyword in a VALUES list.
public class expDefault extends expBase
{
}
