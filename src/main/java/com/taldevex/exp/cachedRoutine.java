package com.taldevex.exp;

import java.lang.reflect.Method;

// Instance and method of a reentrant routine, kept by the session for reuse.
public class cachedRoutine
{
    Object instance;
    Method method;

    /**
     * Both references are kept as given; neither is checked for null.
     */
    public cachedRoutine(Object instance, Method method)
    {
        this.instance = instance;
        this.method = method;
    }
}
