package com.taldevex.sort;

// Sort statistics of a database.
public class sortStat
{
}
