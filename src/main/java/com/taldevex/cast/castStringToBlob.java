package com.taldevex.cast;

/**
 * Operator used to cast character text to BLOB: the text bytes become the lob.
 */
public class castStringToBlob extends castStringToLob
{
    public int getResultDataType()
    {
        // 30 is the same BLOB number castLob uses.
        return 30;
    }
}
