package com.taldevex.def;

// Marker interface of the definers that resolve references of a statement.
public interface defInterface
{
}
