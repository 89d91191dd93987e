package com.taldevex.parse;

import com.taldevex.dt.dtInterface;

// One SQL token: its token code, its text and, for literals, its value.
public class parseToken
{
    private int type;
    private String stringValue;
    private dtInterface data;
    private boolean literalFlag;
    private boolean identifierFlag;
    private int position;
    private int endPosition;

    public parseToken()
    {
    }

    public parseToken(String stringValue)
    {
        this.stringValue = stringValue;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getStringValue()
    {
        return stringValue;
    }

    public void setStringValue(String stringValue)
    {
        this.stringValue = stringValue;
    }

    public dtInterface getData()
    {
        return data;
    }

    public void setData(dtInterface data)
    {
        this.data = data;
    }

    public boolean getLiteralFlag()
    {
        return literalFlag;
    }

    public void setLiteralFlag(boolean literalFlag)
    {
        this.literalFlag = literalFlag;
    }

    public boolean getIdentifierFlag()
    {
        return identifierFlag;
    }

    // Set for identifiers and for keywords that may be used as names.
    public void setIdentifierFlag(boolean identifierFlag)
    {
        this.identifierFlag = identifierFlag;
    }

    // Offset of the token in the statement text.
    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    // Offset in the statement text just past the token.
    public int getEndPosition()
    {
        return endPosition;
    }

    public void setEndPosition(int endPosition)
    {
        this.endPosition = endPosition;
    }

    public String toString()
    {
        // Gives null for a token whose text was never set.
        return stringValue;
    }

    // Tokens are compared by their text; they are used as hashtable keys for names.
    public boolean equals(Object other)
    {
        if (!(other instanceof parseToken))
        {
            return false;
        }
        String otherValue = ((parseToken) other).stringValue;
        // Only the text counts. Type, flags and positions are ignored, so a keyword and an
        // identifier with the same text are equal, and so are two tokens with null text.
        return (stringValue == null) ? (otherValue == null) : stringValue.equals(otherValue);
    }

    public int hashCode()
    {
        // Kept consistent with equals: the hash of the text, or 0 for null text.
        return (stringValue == null) ? 0 : stringValue.hashCode();
    }
}
