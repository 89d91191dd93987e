package com.taldevex.optmzr;

// Scan of all the rows of a table.
public class optmzrScanFullTable extends optmzrScan
{
}
