package com.taldevex.jdbc;

// Marks a connection that carries the driver's own extensions (licence info, XA, backup).
public interface jdbcInfoConnection
{
}
