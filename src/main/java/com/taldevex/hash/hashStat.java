package com.taldevex.hash;

// Hashing statistics of a database.
public class hashStat
{
}
