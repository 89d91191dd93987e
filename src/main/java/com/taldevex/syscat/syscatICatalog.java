package com.taldevex.syscat;

// Marker interface of the system catalog row wrappers.
public interface syscatICatalog
{
}
