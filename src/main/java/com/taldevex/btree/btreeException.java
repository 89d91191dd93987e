package com.taldevex.btree;

// Thrown when a btree operation met a concurrent change and has to be retried.
public class btreeException extends Exception
{
    public btreeException()
    {
        // Carries no message or cause; the type alone tells the caller to retry.
        super();
    }
}
