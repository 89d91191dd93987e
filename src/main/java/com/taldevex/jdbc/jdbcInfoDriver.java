package com.taldevex.jdbc;

// Marks a driver that a connection can report through jdbcConnection.getDriverInfo.
public interface jdbcInfoDriver
{
}
