package com.taldevex.cast;

// Key of a source/result type pair in the cast factory table.
public class castResultType
{
    public static int calculateKey(int sourceType, int resultType)
    {
        // Only the low 16 bits of resultType count; for example (12, 4) gives 0xC0004.
        return (sourceType << 16) | (resultType & 0xFFFF);
    }
}
