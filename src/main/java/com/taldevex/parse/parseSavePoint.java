package com.taldevex.parse;

// A saved parser position, returned by parseGetSavePoint and given back to parseUnwind.
public class parseSavePoint
{
    // Number of tokens consumed when the position was saved.
    private int tokenIndex;

    public parseSavePoint()
    {
    }

    /**
     * The index is stored as given, without any range check.
     */
    public parseSavePoint(int tokenIndex)
    {
        this.tokenIndex = tokenIndex;
    }

    public int getTokenIndex()
    {
        return tokenIndex;
    }
}
