package com.taldevex.tools;

// Marks a tool that can be run by the tools runner.
public interface toolsIRunInterface
{
}
