package com.taldevex.tcheck;

// An element that supplies its own type checker.
public interface tcheckElement
{
    /**
     * Returns the checker that type checks this element.
     */
    tcheckChecker getTypeChecker();
}
