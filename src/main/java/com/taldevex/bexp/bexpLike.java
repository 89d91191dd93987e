package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expInterface;

// LIKE (or NOT LIKE) test of operand 0 against the pattern in operand 1: '%' matches any
// sequence of characters, '_' any one character; the optional escape expression gives a
// character that makes the next pattern character match itself. UNKNOWN when the value, the
// pattern or the escape is NULL. An escape of more than one character, or an escape character
// not followed by '%', '_' or itself, raises 25219.
public class bexpLike extends bexpPredicate
{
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
        return generateNot(new bexpLike(!negated, escape));
    }

    // LIKE compares no order; the match gives the result.
    protected boolean getBooleanResults(int cmpResult) throws dbexcpException
    {
        throw new dbexcpException(25033, "LIKE has no comparison result");
    }

    public void evaluateExpression() throws dbexcpException
    {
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
        if (value == null || value.isNull() || pattern == null || pattern.isNull()
            || (escape != null && (escapeValue == null || escapeValue.isNull())))
        {
            result.setNull(true);
            return;
        }
        int escapeChar = -1;
        if (escapeValue != null)
        {
            String text = escapeValue.toString();
            if (text.length() != 1)
            {
                throw new dbexcpException(25219);
            }
            escapeChar = text.charAt(0);
        }
        boolean match = matches(value.toString(), 0, pattern.toString(), 0, escapeChar);
        result.setBooleanValue(negated ? !match : match);
    }

    // True when the text from t matches the pattern from p.
    private static boolean matches(String text, int t, String pattern, int p, int escapeChar)
        throws dbexcpException
    {
        while (p < pattern.length())
        {
            char c = pattern.charAt(p);
            if (c == escapeChar)
            {
                if (p + 1 >= pattern.length())
                {
                    throw new dbexcpException(25219);
                }
                char next = pattern.charAt(p + 1);
                if (next != '%' && next != '_' && next != escapeChar)
                {
                    throw new dbexcpException(25219);
                }
                if (t >= text.length() || text.charAt(t) != next)
                {
                    return false;
                }
                t++;
                p += 2;
            }
            else if (c == '%')
            {
                while (p < pattern.length() && pattern.charAt(p) == '%')
                {
                    p++;
                }
                if (p == pattern.length())
                {
                    return true;
                }
                for (int k = t; k <= text.length(); k++)
                {
                    if (matches(text, k, pattern, p, escapeChar))
                    {
                        return true;
                    }
                }
                return false;
            }
            else if (c == '_')
            {
                if (t >= text.length())
                {
                    return false;
                }
                t++;
                p++;
            }
            else
            {
                if (t >= text.length() || text.charAt(t) != c)
                {
                    return false;
                }
                t++;
                p++;
            }
        }
        return t == text.length();
    }

    public String toString()
    {
        String text = super.toString();
        return (escape == null) ? text : text + " ESCAPE " + escape;
    }
}
