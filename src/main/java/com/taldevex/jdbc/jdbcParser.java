package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

// Parses the JDBC escape syntax ({fn ...}, {d ...}, {call ...}) of a statement's SQL text.
public class jdbcParser
{
    /**
     * Rewrites the escape clauses outside quoted text and comments: {d 'v'}, {t 'v'} and
     * {ts 'v'} become DATE, TIME and TIMESTAMP literals, {fn f(..)} and {oj ..} their content,
     * {call ..} and {? = call ..} a CALL, {escape 'c'} an ESCAPE clause. Clauses nest; an
     * unknown clause keeps its braces, for the SQL parser to report.
     */
    public static String parseEscapeSyntax(String sql)
        throws dbexcpException
    {
        // Without '{' no clause can occur, so the text, or null, comes back unchanged.
        if (sql == null || sql.indexOf('{') < 0)
        {
            return sql;
        }
        StringBuffer out = new StringBuffer(sql.length());
        int end = rewrite(sql, 0, out, false);
        // text after an unmatched closing brace is kept as it is
        if (end < sql.length())
        {
            out.append(sql.substring(end));
        }
        return out.toString();
    }

    // Copies sql from pos into out, rewriting clauses; inside a clause stops at its closing
    // brace and returns the position after it, else returns the end of the text.
    private static int rewrite(String sql, int pos, StringBuffer out, boolean inClause)
    {
        int length = sql.length();
        while (pos < length)
        {
            char c = sql.charAt(pos);
            // Braces inside quoted text or comments are copied, never rewritten.
            if (c == '\'' || c == '"')
            {
                // quoted text, a doubled quote stays inside
                int close = pos + 1;
                while (close < length)
                {
                    if (sql.charAt(close) == c)
                    {
                        // A doubled quote, as in 'it''s', does not end the quoted text.
                        if (close + 1 < length && sql.charAt(close + 1) == c)
                        {
                            close += 2;
                            continue;
                        }
                        break;
                    }
                    close++;
                }
                // Includes the closing quote; an unclosed quote runs to the end of the text.
                close = Math.min(close + 1, length);
                out.append(sql.substring(pos, close));
                pos = close;
            }
            else if (c == '-' && pos + 1 < length && sql.charAt(pos + 1) == '-')
            {
                // The newline itself is left for the loop to copy.
                int close = sql.indexOf('\n', pos);
                close = close < 0 ? length : close;
                out.append(sql.substring(pos, close));
                pos = close;
            }
            else if (c == '/' && pos + 1 < length && sql.charAt(pos + 1) == '*')
            {
                int close = sql.indexOf("*/", pos + 2);
                // An unclosed block comment runs to the end of the text.
                close = close < 0 ? length : close + 2;
                out.append(sql.substring(pos, close));
                pos = close;
            }
            else if (c == '{')
            {
                pos = clause(sql, pos, out);
            }
            else if (c == '}' && inClause)
            {
                // Only inside a clause does '}' end it; elsewhere it is copied like any character.
                return pos + 1;
            }
            else
            {
                out.append(c);
                pos++;
            }
        }
        return pos;
    }

    // Rewrites the clause whose opening brace is at pos; returns the position after it.
    private static int clause(String sql, int pos, StringBuffer out)
    {
        int length = sql.length();
        int start = pos + 1;
        while (start < length && Character.isWhitespace(sql.charAt(start)))
        {
            start++;
        }

        // {? = call ...}: the return value marker goes, the call stays
        boolean returnsValue = false;
        int word = start;
        // '?' counts only when '=' follows; otherwise the keyword reads as empty and the clause is
        // unknown.
        if (word < length && sql.charAt(word) == '?')
        {
            int eq = word + 1;
            while (eq < length && Character.isWhitespace(sql.charAt(eq)))
            {
                eq++;
            }
            if (eq < length && sql.charAt(eq) == '=')
            {
                returnsValue = true;
                word = eq + 1;
                while (word < length && Character.isWhitespace(sql.charAt(word)))
                {
                    word++;
                }
            }
        }
        int wordEnd = word;
        // The keyword is letters only, so {d'v'} works; lowercasing makes {FN ...} equal {fn ...}.
        while (wordEnd < length && Character.isLetter(sql.charAt(wordEnd)))
        {
            wordEnd++;
        }
        String keyword = sql.substring(word, wordEnd).toLowerCase();

        String prefix;
        if (returnsValue)
        {
            // After "? =" only call is valid.
            prefix = keyword.equals("call") ? "CALL" : null;
        }
        else if (keyword.equals("d"))
        {
            prefix = "DATE";
        }
        else if (keyword.equals("t"))
        {
            prefix = "TIME";
        }
        else if (keyword.equals("ts"))
        {
            prefix = "TIMESTAMP";
        }
        else if (keyword.equals("fn") || keyword.equals("oj"))
        {
            prefix = "";
        }
        else if (keyword.equals("call"))
        {
            prefix = "CALL";
        }
        else if (keyword.equals("escape"))
        {
            prefix = "ESCAPE";
        }
        else
        {
            prefix = null;
        }

        if (prefix == null)
        {
            // not an escape clause: the brace stays, the text inside is still rewritten
            out.append('{');
            // Resuming after the brace lets the enclosed text still be scanned.
            return pos + 1;
        }
        // The keyword and any "? =" are dropped and the text after it follows: {ts 'v'} becomes
        // TIMESTAMP 'v', {fn f(x)} becomes " f(x)".
        out.append(prefix);
        StringBuffer inner = new StringBuffer();
        // Stops after this clause's closing brace; an unclosed clause runs to the end of the text.
        int next = rewrite(sql, wordEnd, inner, true);
        out.append(inner.toString());
        return next;
    }
}
