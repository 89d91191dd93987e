package com.taldevex.optmzr;

// Direct access to rows of a table.
public class optmzrScanDirect extends optmzrScan
{
}
