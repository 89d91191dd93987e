package com.taldevex.api;

// Constants of the api package.
public interface apiConstants
{
}
