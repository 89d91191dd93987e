package com.taldevex.parse;

// Token codes of the SQL parser as named constants.
public interface parseConstants
{
}
