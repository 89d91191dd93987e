package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expInterface;
import com.taldevex.util.utilPatternMatching;

// LIKE (or NOT LIKE) test of operand 0 against the pattern in operand 1: '%' matches any
// sequence of characters, '_' any one character; the optional escape expression gives a
// character that makes the next pattern character match itself. UNKNOWN when the value, the
// pattern or the escape is NULL. An escape that is not one character raises 25215, an escape
// character not followed by '%', '_' or itself 25219.
public class bexpLike extends bexpPredicate
{
    /**
     * Set for NOT LIKE, which runs the same match and inverts the result, so not() only flips this
     * flag.
     */
    private boolean negated;
    private expInterface escape;

    public bexpLike()
    {
        this(false, null);
    }

    public bexpLike(boolean negated, expInterface escape)
    {
        this.negated = negated;
        this.escape = escape;
        setData(bexpTruth.newResult());
    }

    public expInterface getEscape()
    {
        return escape;
    }

    public void setEscape(expInterface escape)
    {
        this.escape = escape;
    }

    public boolean isNegated()
    {
        return negated;
    }

    public int getComplimentOperator()
    {
        return negated ? BEXP_LIKE : BEXP_NOT_LIKE;
    }

    public int getRelationalOperator()
    {
        return negated ? BEXP_NOT_LIKE : BEXP_LIKE;
    }

    public bexpInterface not() throws dbexcpException
    {
        // The negation shares this node's escape expression object.
        return generateNot(new bexpLike(!negated, escape));
    }

    // LIKE compares no order; the match gives the result.
    protected boolean getBooleanResults(int cmpResult) throws dbexcpException
    {
        throw new dbexcpException(25033, "LIKE has no comparison result");
    }

    public void evaluateExpression() throws dbexcpException
    {
        // The escape is held apart from the operands, so it is evaluated here, ahead of the
        // superclass evaluation.
        if (escape != null)
        {
            escape.evaluate();
        }
        super.evaluateExpression();
    }

    protected void evaluateOperator() throws dbexcpException
    {
        dtBoolean result = bexpTruth.resultOf(this);
        dtInterface value = getOperand(0).getData();
        dtInterface pattern = getOperand(1).getData();
        dtInterface escapeValue = (escape == null) ? null : escape.getData();
        // Any NULL input gives UNKNOWN before the escape is checked, so a NULL escape never raises
        // 25215.
        if (value == null || value.isNull() || pattern == null || pattern.isNull()
            || (escape != null && (escapeValue == null || escapeValue.isNull())))
        {
            result.setNull(true);
            return;
        }
        String text = pattern.toString();
        boolean match;
        if (escapeValue == null)
        {
            match = utilPatternMatching.patternMatch(value.toString(), text, '%', '_');
        }
        else
        {
            String escapeText = escapeValue.toString();
            if (escapeText.length() != 1)
            {
                throw new dbexcpException(dbexcpConstants.dbexcpDEInvalidEscapeChar);
            }
            char escapeChar = escapeText.charAt(0);
            for (int p = 0; p < text.length(); p++)
            {
                if (text.charAt(p) == escapeChar)
                {
                    // Steps past the escaped character, so an escaped escape is taken as one pair.
                    // Example with escape '!': "a!%" and "a!!" pass; "a!" and "a!b" raise 25219.
                    p++;
                    if (p == text.length() || (text.charAt(p) != '%' && text.charAt(p) != '_'
                        && text.charAt(p) != escapeChar))
                    {
                        throw new dbexcpException(dbexcpConstants.dbexcpDEInvalidEscapeSequence);
                    }
                }
            }
            match = utilPatternMatching.patternMatch(value.toString(), text, '%', '_', escapeChar);
        }
        // LIKE and NOT LIKE compute the match the same way and differ only here; a NULL input
        // stays UNKNOWN for both.
        result.setBooleanValue(negated ? !match : match);
    }

    public String toString()
    {
        String text = super.toString();
        return (escape == null) ? text : text + " ESCAPE " + escape;
    }
}
