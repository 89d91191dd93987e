package com.taldevex.cast;

/**
 * Operator used to cast character text to CLOB; the text is passed through and stored as a lob
 * when it is assigned.
 */
public class castStringToClob extends castStringToLob
{
    public int getResultDataType()
    {
        // 40 is the same CLOB number castLob uses.
        return 40;
    }
}
