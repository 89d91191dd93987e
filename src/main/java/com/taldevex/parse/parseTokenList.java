package com.taldevex.parse;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

// The tokens of one statement and the read position in them. It is shared by every parser
// working on the statement, through the compile context.
public class parseTokenList implements parseConstants
{
    private final String text;
    private final collxnVector tokens;
    // Number of tokens consumed so far; may pass the end token, which is then read again.
    private int index;

    public parseTokenList(String text) throws dbexcpException
    {
        // A null statement is tokenized as empty text, so getText never returns null.
        this.text = (text == null) ? "" : text;
        this.tokens = parseLexer.tokenize(this.text);
    }

    public String getText()
    {
        return text;
    }

    private parseToken tokenAt(int i)
    {
        // Out-of-range indices are clamped: past the end gives the last token, below 0 gives the
        // first. This needs at least one token in the vector.
        int last = tokens.size() - 1;
        if (i > last)
        {
            i = last;
        }
        if (i < 0)
        {
            i = 0;
        }
        return (parseToken) tokens.elementAt(i);
    }

    // Consumes and returns the next token.
    public parseToken next()
    {
        // The index still grows past the end, so unwinding by the same count goes back to the same
        // place.
        return tokenAt(index++);
    }

    // Returns the next token without consuming it.
    public parseToken peek()
    {
        return tokenAt(index);
    }

    // Returns the token last consumed, or the first token if none was.
    public parseToken current()
    {
        // With nothing consumed, index - 1 is -1, which is clamped to the first token.
        return tokenAt(index - 1);
    }

    // Puts back the given number of consumed tokens.
    public void unwind(int count)
    {
        // Unwinding more than was consumed stops at 0 instead of failing.
        index -= count;
        if (index < 0)
        {
            index = 0;
        }
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = (index < 0) ? 0 : index;
    }

    // True when every token before the end token has been consumed.
    public boolean atEnd()
    {
        return peek().getType() == END_OF_TEXT;
    }

    // Offset in the text of the next token.
    public int getNextPosition()
    {
        return peek().getPosition();
    }

    // Offset in the text just past the token last consumed.
    public int getConsumedEnd()
    {
        if (index <= 0)
        {
            // With nothing consumed there is no token last consumed, and the end is 0.
            return 0;
        }
        return current().getEndPosition();
    }

    // Statement text from the given offset to the end of the token last consumed.
    public String getConsumedString(int startPosition)
    {
        int end = getConsumedEnd();
        if (startPosition < 0)
        {
            startPosition = 0;
        }
        // A start past the consumed end gives an empty string instead of an exception.
        if (end < startPosition)
        {
            return "";
        }
        return text.substring(startPosition, end);
    }
}
