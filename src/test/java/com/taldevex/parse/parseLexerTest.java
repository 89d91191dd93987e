package com.taldevex.parse;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

// The lexer's tokens carry the codes the parsers test for.
class parseLexerTest implements parseConstants
{
    @Test
    void statementBecomesCodedTokens() throws Exception
    {
        collxnVector tokens = parseLexer.tokenize(
            "select label, \"Mixed\" FROM t WHERE id >= ? and x <> 'it''s' -- note\n/* c */ , 12.50, 1.5E3");
        int[] codes = {KW_SELECT, ID_REGULAR, OP_COMMA, ID_DELIMITED, KW_FROM, ID_REGULAR, KW_WHERE,
            ID_REGULAR, OP_GREATER_THAN_OR_EQUALS, OP_QUESTION, KW_AND, ID_REGULAR, OP_NOT_EQUALS,
            LIT_CHARACTER_STRING, OP_COMMA, LIT_EXACT_NUMERIC, OP_COMMA, LIT_APPROXIMATE_NUMERIC, END_OF_TEXT};
        // 18 tokens plus END_OF_TEXT.
        assertEquals(codes.length, tokens.size());
        for (int i = 0; i < codes.length; i++)
        {
            assertEquals(codes[i], ((parseToken) tokens.elementAt(i)).getType(), "token " + i);
        }
        // Indexes 1, 3 and 13 are the regular identifier, the delimited one and the string
        // literal.
        assertEquals("LABEL", ((parseToken) tokens.elementAt(1)).getStringValue());
        assertEquals("Mixed", ((parseToken) tokens.elementAt(3)).getStringValue());
        assertEquals("it's", ((parseToken) tokens.elementAt(13)).getStringValue());
    }

    @Test
    void unfinishedTextIsRefused()
    {
        assertEquals(10058, assertThrows(dbexcpException.class,
            () -> parseLexer.tokenize("SELECT /* open")).getErrorCode());
        // An unclosed string is only checked to throw.
        assertThrows(dbexcpException.class, () -> parseLexer.tokenize("SELECT 'open"));
    }
}
