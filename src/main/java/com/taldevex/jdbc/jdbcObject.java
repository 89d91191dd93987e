package com.taldevex.jdbc;

// Common base class of the driver's connection and statement objects.
public class jdbcObject
{
}
