package com.taldevex.sort;

// Marker for values that can be sorted.
public interface sortISortable
{
}
