package com.taldevex.syscat;

// Constants of the system catalog (none are referenced by name yet).
public interface syscatConstants
{
}
