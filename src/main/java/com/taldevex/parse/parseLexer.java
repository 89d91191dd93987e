package com.taldevex.parse;

import java.math.BigDecimal;
import java.util.Locale;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;

// Splits SQL text into parseToken objects: keywords, identifiers, literals, operators and
// punctuation. The token list always ends with one END_OF_TEXT token.
public class parseLexer implements parseConstants, dbexcpConstants
{
    // Keyword text, its token code, and whether it is reserved. A keyword that is not reserved
    // may also be used as a name, so its token gets the identifier flag.
    private static final Object[][] KEYWORDS =
    {
        {"ABS", new Integer(KW_ABS), Boolean.FALSE},
        {"ACTION", new Integer(KW_ACTION), Boolean.FALSE},
        {"ADD", new Integer(KW_ADD), Boolean.TRUE},
        {"AFTER", new Integer(KW_AFTER), Boolean.FALSE},
        {"ALL", new Integer(KW_ALL), Boolean.TRUE},
        {"ALTER", new Integer(KW_ALTER), Boolean.TRUE},
        {"AND", new Integer(KW_AND), Boolean.TRUE},
        {"ANY", new Integer(KW_ANY), Boolean.TRUE},
        {"AS", new Integer(KW_AS), Boolean.TRUE},
        {"ASC", new Integer(KW_ASC), Boolean.TRUE},
        {"ATOMIC", new Integer(KW_ATOMIC), Boolean.FALSE},
        {"AUTHORIZATION", new Integer(KW_AUTHORIZATION), Boolean.TRUE},
        {"AVG", new Integer(KW_AVG), Boolean.FALSE},
        {"BEFORE", new Integer(KW_BEFORE), Boolean.FALSE},
        {"BEGIN", new Integer(KW_BEGIN), Boolean.TRUE},
        {"BETWEEN", new Integer(KW_BETWEEN), Boolean.TRUE},
        {"BIGINT", new Integer(KW_BIGINT), Boolean.TRUE},
        {"BINARY", new Integer(KW_BINARY), Boolean.TRUE},
        {"BLOB", new Integer(KW_BLOB), Boolean.TRUE},
        {"BOTH", new Integer(KW_BOTH), Boolean.TRUE},
        {"BY", new Integer(KW_BY), Boolean.TRUE},
        {"CALL", new Integer(KW_CALL), Boolean.TRUE},
        {"CASCADE", new Integer(KW_CASCADE), Boolean.FALSE},
        {"CASE", new Integer(KW_CASE), Boolean.TRUE},
        {"CAST", new Integer(KW_CAST), Boolean.TRUE},
        {"CHAR", new Integer(KW_CHAR), Boolean.TRUE},
        {"CHAR_LENGTH", new Integer(KW_CHAR_LENGTH), Boolean.FALSE},
        {"CHARACTER", new Integer(KW_CHARACTER), Boolean.TRUE},
        {"CHECK", new Integer(KW_CHECK), Boolean.TRUE},
        {"CLOB", new Integer(KW_CLOB), Boolean.TRUE},
        {"COLUMN", new Integer(KW_COLUMN), Boolean.TRUE},
        {"COMMIT", new Integer(KW_COMMIT), Boolean.TRUE},
        {"CONNECT", new Integer(KW_CONNECT), Boolean.TRUE},
        {"CONSTRAINT", new Integer(KW_CONSTRAINT), Boolean.TRUE},
        {"COUNT", new Integer(KW_COUNT), Boolean.FALSE},
        {"CREATE", new Integer(KW_CREATE), Boolean.TRUE},
        {"CROSS", new Integer(KW_CROSS), Boolean.TRUE},
        {"CURRENT", new Integer(KW_CURRENT), Boolean.TRUE},
        {"CURRENT_DATE", new Integer(KW_CURRENT_DATE), Boolean.FALSE},
        {"CURRENT_PATH", new Integer(KW_CURRENT_PATH), Boolean.FALSE},
        {"CURRENT_TIME", new Integer(KW_CURRENT_TIME), Boolean.FALSE},
        {"CURRENT_TIMESTAMP", new Integer(KW_CURRENT_TIMESTAMP), Boolean.FALSE},
        {"CURRENT_USER", new Integer(KW_CURRENT_USER), Boolean.FALSE},
        {"CURSOR", new Integer(KW_CURSOR), Boolean.TRUE},
        {"DATE", new Integer(KW_DATE), Boolean.TRUE},
        {"DAY", new Integer(KW_DAY), Boolean.FALSE},
        {"DEC", new Integer(KW_DEC), Boolean.TRUE},
        {"DECIMAL", new Integer(KW_DECIMAL), Boolean.TRUE},
        {"DECLARE", new Integer(KW_DECLARE), Boolean.TRUE},
        {"DEFAULT", new Integer(KW_DEFAULT), Boolean.TRUE},
        {"DEFERRABLE", new Integer(KW_DEFERRABLE), Boolean.FALSE},
        {"DEFERRED", new Integer(KW_DEFERRED), Boolean.FALSE},
        {"DELETE", new Integer(KW_DELETE), Boolean.TRUE},
        {"DESC", new Integer(KW_DESC), Boolean.TRUE},
        {"DISTINCT", new Integer(KW_DISTINCT), Boolean.TRUE},
        {"DOUBLE", new Integer(KW_DOUBLE), Boolean.TRUE},
        {"DROP", new Integer(KW_DROP), Boolean.TRUE},
        {"EACH", new Integer(KW_EACH), Boolean.FALSE},
        {"ELSE", new Integer(KW_ELSE), Boolean.TRUE},
        {"END", new Integer(KW_END), Boolean.TRUE},
        {"ESCAPE", new Integer(KW_ESCAPE), Boolean.TRUE},
        {"EXCEPT", new Integer(KW_EXCEPT), Boolean.TRUE},
        {"EXISTS", new Integer(KW_EXISTS), Boolean.TRUE},
        {"EXTERNAL", new Integer(KW_EXTERNAL), Boolean.FALSE},
        {"EXTRACT", new Integer(KW_EXTRACT), Boolean.FALSE},
        {"FALSE", new Integer(KW_FALSE), Boolean.TRUE},
        {"FETCH", new Integer(KW_FETCH), Boolean.TRUE},
        {"FIRST", new Integer(KW_FIRST), Boolean.FALSE},
        {"FLOAT", new Integer(KW_FLOAT), Boolean.TRUE},
        {"FOR", new Integer(KW_FOR), Boolean.TRUE},
        {"FOREIGN", new Integer(KW_FOREIGN), Boolean.TRUE},
        {"FROM", new Integer(KW_FROM), Boolean.TRUE},
        {"FULL", new Integer(KW_FULL), Boolean.TRUE},
        {"FUNCTION", new Integer(KW_FUNCTION), Boolean.TRUE},
        {"GRANT", new Integer(KW_GRANT), Boolean.TRUE},
        {"GROUP", new Integer(KW_GROUP), Boolean.TRUE},
        {"HAVING", new Integer(KW_HAVING), Boolean.TRUE},
        {"HOUR", new Integer(KW_HOUR), Boolean.FALSE},
        {"IMMEDIATE", new Integer(KW_IMMEDIATE), Boolean.FALSE},
        {"IN", new Integer(KW_IN), Boolean.TRUE},
        {"INDEX", new Integer(KW_INDEX), Boolean.TRUE},
        {"INITIALLY", new Integer(KW_INITIALLY), Boolean.FALSE},
        {"INNER", new Integer(KW_INNER), Boolean.TRUE},
        {"INSERT", new Integer(KW_INSERT), Boolean.TRUE},
        {"INT", new Integer(KW_INT), Boolean.TRUE},
        {"INTEGER", new Integer(KW_INTEGER), Boolean.TRUE},
        {"INTERSECT", new Integer(KW_INTERSECT), Boolean.TRUE},
        {"INTERVAL", new Integer(KW_INTERVAL), Boolean.TRUE},
        {"INTO", new Integer(KW_INTO), Boolean.TRUE},
        {"IS", new Integer(KW_IS), Boolean.TRUE},
        {"JOIN", new Integer(KW_JOIN), Boolean.TRUE},
        {"KEY", new Integer(KW_KEY), Boolean.TRUE},
        {"LEADING", new Integer(KW_LEADING), Boolean.TRUE},
        {"LEFT", new Integer(KW_LEFT), Boolean.TRUE},
        {"LEVEL", new Integer(KW_LEVEL), Boolean.FALSE},
        {"LIKE", new Integer(KW_LIKE), Boolean.TRUE},
        {"MATCH", new Integer(KW_MATCH), Boolean.TRUE},
        {"MAX", new Integer(KW_MAX), Boolean.FALSE},
        {"MIN", new Integer(KW_MIN), Boolean.FALSE},
        {"MINUTE", new Integer(KW_MINUTE), Boolean.FALSE},
        {"MOD", new Integer(KW_MOD), Boolean.FALSE},
        {"MONTH", new Integer(KW_MONTH), Boolean.FALSE},
        {"NATURAL", new Integer(KW_NATURAL), Boolean.TRUE},
        {"NEW", new Integer(KW_NEW), Boolean.FALSE},
        {"NO", new Integer(KW_NO), Boolean.TRUE},
        {"NOT", new Integer(KW_NOT), Boolean.TRUE},
        {"NULL", new Integer(KW_NULL), Boolean.TRUE},
        {"NUMERIC", new Integer(KW_NUMERIC), Boolean.TRUE},
        {"OCTET_LENGTH", new Integer(KW_OCTET_LENGTH), Boolean.FALSE},
        {"OF", new Integer(KW_OF), Boolean.TRUE},
        {"OLD", new Integer(KW_OLD), Boolean.FALSE},
        {"ON", new Integer(KW_ON), Boolean.TRUE},
        {"ONLY", new Integer(KW_ONLY), Boolean.FALSE},
        {"OPEN", new Integer(KW_OPEN), Boolean.TRUE},
        {"OPTION", new Integer(KW_OPTION), Boolean.FALSE},
        {"OR", new Integer(KW_OR), Boolean.TRUE},
        {"ORDER", new Integer(KW_ORDER), Boolean.TRUE},
        {"OUTER", new Integer(KW_OUTER), Boolean.TRUE},
        {"PARTIAL", new Integer(KW_PARTIAL), Boolean.FALSE},
        {"POSITION", new Integer(KW_POSITION), Boolean.FALSE},
        {"PRECISION", new Integer(KW_PRECISION), Boolean.TRUE},
        {"PRIMARY", new Integer(KW_PRIMARY), Boolean.TRUE},
        {"PRIOR", new Integer(KW_PRIOR), Boolean.FALSE},
        {"PRIVILEGES", new Integer(KW_PRIVILEGES), Boolean.FALSE},
        {"PROCEDURE", new Integer(KW_PROCEDURE), Boolean.TRUE},
        {"PUBLIC", new Integer(KW_PUBLIC), Boolean.TRUE},
        {"READ", new Integer(KW_READ), Boolean.FALSE},
        {"REAL", new Integer(KW_REAL), Boolean.TRUE},
        {"REFERENCES", new Integer(KW_REFERENCES), Boolean.TRUE},
        {"REFERENCING", new Integer(KW_REFERENCING), Boolean.FALSE},
        {"RELEASE", new Integer(KW_RELEASE), Boolean.FALSE},
        {"RESTRICT", new Integer(KW_RESTRICT), Boolean.FALSE},
        {"RETURN", new Integer(KW_RETURN), Boolean.TRUE},
        {"REVOKE", new Integer(KW_REVOKE), Boolean.TRUE},
        {"ROLLBACK", new Integer(KW_ROLLBACK), Boolean.TRUE},
        {"ROUTINE", new Integer(KW_ROUTINE), Boolean.FALSE},
        {"ROW", new Integer(KW_ROW), Boolean.FALSE},
        {"ROWS", new Integer(KW_ROWS), Boolean.FALSE},
        {"SAVEPOINT", new Integer(KW_SAVEPOINT), Boolean.FALSE},
        {"SCHEMA", new Integer(KW_SCHEMA), Boolean.TRUE},
        {"SECOND", new Integer(KW_SECOND), Boolean.FALSE},
        {"SELECT", new Integer(KW_SELECT), Boolean.TRUE},
        {"SET", new Integer(KW_SET), Boolean.TRUE},
        {"SMALLINT", new Integer(KW_SMALLINT), Boolean.TRUE},
        {"SOME", new Integer(KW_SOME), Boolean.TRUE},
        {"SPECIFIC", new Integer(KW_SPECIFIC), Boolean.FALSE},
        {"START", new Integer(KW_START), Boolean.FALSE},
        {"STATEMENT", new Integer(KW_STATEMENT), Boolean.FALSE},
        {"SUBSTRING", new Integer(KW_SUBSTRING), Boolean.FALSE},
        {"SUM", new Integer(KW_SUM), Boolean.FALSE},
        {"TABLE", new Integer(KW_TABLE), Boolean.TRUE},
        {"TEMPORARY", new Integer(KW_TEMPORARY), Boolean.FALSE},
        {"THEN", new Integer(KW_THEN), Boolean.TRUE},
        {"TIME", new Integer(KW_TIME), Boolean.TRUE},
        {"TIMESTAMP", new Integer(KW_TIMESTAMP), Boolean.TRUE},
        {"TO", new Integer(KW_TO), Boolean.TRUE},
        {"TRAILING", new Integer(KW_TRAILING), Boolean.TRUE},
        {"TRANSACTION", new Integer(KW_TRANSACTION), Boolean.FALSE},
        {"TRIGGER", new Integer(KW_TRIGGER), Boolean.TRUE},
        {"TRIM", new Integer(KW_TRIM), Boolean.FALSE},
        {"TRUE", new Integer(KW_TRUE), Boolean.TRUE},
        {"UNION", new Integer(KW_UNION), Boolean.TRUE},
        {"UNIQUE", new Integer(KW_UNIQUE), Boolean.TRUE},
        {"UNKNOWN", new Integer(KW_UNKNOWN), Boolean.TRUE},
        {"UPDATE", new Integer(KW_UPDATE), Boolean.TRUE},
        {"USAGE", new Integer(KW_USAGE), Boolean.FALSE},
        {"USER", new Integer(KW_USER), Boolean.TRUE},
        {"USING", new Integer(KW_USING), Boolean.TRUE},
        {"VALUES", new Integer(KW_VALUES), Boolean.TRUE},
        {"VARCHAR", new Integer(KW_VARCHAR), Boolean.TRUE},
        {"VARYING", new Integer(KW_VARYING), Boolean.TRUE},
        {"VIEW", new Integer(KW_VIEW), Boolean.TRUE},
        {"WHEN", new Integer(KW_WHEN), Boolean.TRUE},
        {"WHERE", new Integer(KW_WHERE), Boolean.TRUE},
        {"WITH", new Integer(KW_WITH), Boolean.TRUE},
        {"WORK", new Integer(KW_WORK), Boolean.FALSE},
        {"WRITE", new Integer(KW_WRITE), Boolean.FALSE},
        {"YEAR", new Integer(KW_YEAR), Boolean.FALSE},
        {"ZONE", new Integer(KW_ZONE), Boolean.FALSE},
        {"UPPER", new Integer(KW_UPPER), Boolean.FALSE},
        {"LOWER", new Integer(KW_LOWER), Boolean.FALSE},
        {"NAME", new Integer(KW_NAME), Boolean.FALSE},
        {"PARAMETER", new Integer(KW_PARAMETER), Boolean.FALSE},
        {"STYLE", new Integer(KW_STYLE), Boolean.FALSE},
        {"RETURNS", new Integer(KW_RETURNS), Boolean.FALSE},
        {"INOUT", new Integer(KW_INOUT), Boolean.FALSE},
        {"OUT", new Integer(KW_OUT), Boolean.FALSE},
        {"SQL", new Integer(KW_SQL), Boolean.FALSE},
        {"CONTAINS", new Integer(KW_CONTAINS), Boolean.FALSE},
        {"READS", new Integer(KW_READS), Boolean.FALSE},
        {"MODIFIES", new Integer(KW_MODIFIES), Boolean.FALSE},
        {"DATA", new Integer(KW_DATA), Boolean.FALSE},
        {"DETERMINISTIC", new Integer(KW_DETERMINISTIC), Boolean.FALSE},
        {"CURRENT_DATABASE", new Integer(KW_CURRENT_DATABASE), Boolean.FALSE},
        {"CURRENT_SCHEMA", new Integer(KW_CURRENT_SCHEMA), Boolean.FALSE},
        {"CURRENT_SESSION", new Integer(KW_CURRENT_SESSION), Boolean.FALSE},
        {"JAVA", new Integer(KW_JAVA), Boolean.FALSE},
        {"LANGUAGE", new Integer(KW_LANGUAGE), Boolean.FALSE},
        {"SYSDATE", new Integer(KW_SYSDATE), Boolean.FALSE},
        {"SYSTIME", new Integer(KW_SYSTIME), Boolean.FALSE},
        {"SYSTIMESTAMP", new Integer(KW_SYSTIMESTAMP), Boolean.FALSE},
        {"PAGESIZE", new Integer(KW_PAGESIZE), Boolean.FALSE},
        {"CURRENT_LSN", new Integer(KW_CURRENT_LSN), Boolean.FALSE},
        {"SIGNAL", new Integer(KW_SIGNAL), Boolean.FALSE},
        {"LENGTH", new Integer(KW_LENGTH), Boolean.FALSE},
        {"FORCE", new Integer(KW_FORCE), Boolean.FALSE},
        {"LOCATE", new Integer(KW_LOCATE), Boolean.FALSE},
        {"SQRT", new Integer(KW_SQRT), Boolean.FALSE},
        {"IDENTITY", new Integer(KW_IDENTITY), Boolean.FALSE},
        {"RENAME", new Integer(KW_RENAME), Boolean.FALSE},
        {"REENTRANT", new Integer(KW_REENTRANT), Boolean.FALSE},
        {"NONREENTRANT", new Integer(KW_NONREENTRANT), Boolean.FALSE},
        {"COALESCE", new Integer(KW_COALESCE), Boolean.FALSE},
        {"NULLIF", new Integer(KW_NULLIF), Boolean.FALSE},
        {"SHUTDOWN", new Integer(KW_SHUTDOWN), Boolean.FALSE},
        {"BOOLEAN", new Integer(KW_BOOLEAN), Boolean.TRUE},
        {"TINYINT", new Integer(KW_TINYINT), Boolean.TRUE},
        {"VARBINARY", new Integer(KW_VARBINARY), Boolean.TRUE},
        {"RIGHT", new Integer(KW_RIGHT), Boolean.TRUE},
        {"BACKUP", new Integer(KW_BACKUP), Boolean.FALSE},
        {"UNISYNC", new Integer(KW_UNISYNC), Boolean.FALSE},
        {"MONITOR", new Integer(KW_MONITOR), Boolean.FALSE},
    };

    // Keyword text to its row of KEYWORDS, and token code to its keyword text.
    private static final collxnHashtable keywordByText = new collxnHashtable();
    private static final collxnHashtable textByCode = new collxnHashtable();

    /**
     * Built once when the class loads; afterwards scanWord and getTermText only read the two
     * tables.
     */
    static
    {
        for (int i = 0; i < KEYWORDS.length; i++)
        {
            keywordByText.put(KEYWORDS[i][0], KEYWORDS[i]);
            textByCode.put(KEYWORDS[i][1], KEYWORDS[i][0]);
        }
    }

    private final String text;
    private final int length;
    private int pos;
    private final collxnVector tokens = new collxnVector();

    private parseLexer(String text)
    {
        // Null text is taken as empty and yields just the END_OF_TEXT token.
        this.text = (text == null) ? "" : text;
        this.length = this.text.length();
    }

    // Returns the tokens of the text, ended by one END_OF_TEXT token.
    public static collxnVector tokenize(String text) throws dbexcpException
    {
        // Each call gets a new lexer with its own position and token list; only the keyword tables
        // are shared.
        parseLexer lexer = new parseLexer(text);
        lexer.scan();
        return lexer.tokens;
    }

    // Text of a token code, for messages: the keyword or the symbol; null if unknown.
    public static String getTermText(int code)
    {
        // Keyword codes are looked up before the operator codes, so for a code in both the keyword
        // text is returned.
        String keyword = (String) textByCode.get(new Integer(code));
        if (keyword != null)
        {
            return keyword;
        }
        // Gives the canonical symbol: a token read as "!=" is still reported as "<>".
        switch (code)
        {
        case OP_AMPERSAND: return "&";
        case OP_ASTERISK: return "*";
        case OP_COLON: return ":";
        case OP_COMMA: return ",";
        case OP_CONCAT: return "||";
        case OP_EQUALS: return "=";
        case OP_GREATER_THAN: return ">";
        case OP_GREATER_THAN_OR_EQUALS: return ">=";
        case OP_LEFT_BRACE: return "{";
        case OP_LEFT_BRACKET: return "[";
        case OP_LEFT_PAREN: return "(";
        case OP_LESS_THAN: return "<";
        case OP_LESS_THAN_OR_EQUALS: return "<=";
        case OP_MINUS: return "-";
        case OP_NOT_EQUALS: return "<>";
        case OP_PERCENT: return "%";
        case OP_PERIOD: return ".";
        case OP_PLUS: return "+";
        case OP_QUESTION: return "?";
        case OP_RIGHT_BRACE: return "}";
        case OP_RIGHT_BRACKET: return "]";
        case OP_RIGHT_PAREN: return ")";
        case OP_SEMICOLON: return ";";
        case OP_SOLIDUS: return "/";
        default: return null;
        }
    }

    /**
     * Dispatches on the first character after space and comments. A word starts with any letter or
     * '_', while '$' and '#' may only continue it. A double quote starts a delimited identifier, a
     * single quote a string, and a digit, or a '.' followed by a digit, a number. Anything else
     * must be an operator or the text fails.
     */
    private void scan() throws dbexcpException
    {
        while (true)
        {
            skipSpaceAndComments();
            if (pos >= length)
            {
                break;
            }
            char c = text.charAt(pos);
            if (Character.isLetter(c) || c == '_')
            {
                scanWord();
            }
            else if (c == '"')
            {
                scanDelimitedIdentifier();
            }
            else if (c == '\'')
            {
                scanString();
            }
            else if (isDigit(c) || (c == '.' && pos + 1 < length && isDigit(text.charAt(pos + 1))))
            {
                scanNumber();
            }
            else
            {
                scanOperator();
            }
        }
        // The end token has empty text and its position is the text length, one past the last
        // character.
        parseToken end = new parseToken("");
        end.setType(END_OF_TEXT);
        end.setPosition(length);
        end.setEndPosition(length);
        tokens.addElement(end);
    }

    private static boolean isDigit(char c)
    {
        return c >= '0' && c <= '9';
    }

    // Skips white space, "--" line comments and "/* */" block comments.
    private void skipSpaceAndComments() throws dbexcpException
    {
        while (pos < length)
        {
            char c = text.charAt(pos);
            // Repeats until neither space nor comment is left, so any mix of them before a token
            // is skipped.
            if (Character.isWhitespace(c))
            {
                pos++;
            }
            else if (c == '-' && pos + 1 < length && text.charAt(pos + 1) == '-')
            {
                // Stops before the line break without consuming it; the next round skips it as
                // white space. A comment on the last line runs to the end of the text.
                while (pos < length && text.charAt(pos) != '\n' && text.charAt(pos) != '\r')
                {
                    pos++;
                }
            }
            else if (c == '/' && pos + 1 < length && text.charAt(pos + 1) == '*')
            {
                int end = text.indexOf("*/", pos + 2);
                if (end < 0)
                {
                    // An unterminated block comment fails the whole text; no tokens are returned.
                    throw new dbexcpException(dbexcpUnterminatedComment);
                }
                pos = end + 2;
            }
            else
            {
                break;
            }
        }
    }

    // A keyword or a regular identifier; both are folded to upper case.
    private void scanWord()
    {
        int start = pos;
        while (pos < length)
        {
            char c = text.charAt(pos);
            // '$' and '#' are allowed within a word but cannot start one.
            if (Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#')
            {
                pos++;
            }
            else
            {
                break;
            }
        }
        // Folding uses a fixed locale, so keyword lookup does not depend on the default locale of
        // the JVM.
        String word = text.substring(start, pos).toUpperCase(Locale.ENGLISH);
        parseToken token = new parseToken(word);
        token.setPosition(start);
        Object[] keyword = (Object[]) keywordByText.get(word);
        if (keyword != null)
        {
            token.setType(((Integer) keyword[1]).intValue());
            // Reserved keywords get false and cannot serve as names; the others get true.
            token.setIdentifierFlag(!((Boolean) keyword[2]).booleanValue());
        }
        else
        {
            // A word not in KEYWORDS is a regular identifier, kept in its upper case form.
            token.setType(ID_REGULAR);
            token.setIdentifierFlag(true);
        }
        token.setEndPosition(pos);
        tokens.addElement(token);
    }

    // A double quoted identifier; it keeps its case, and "" inside stands for one quote.
    private void scanDelimitedIdentifier() throws dbexcpException
    {
        int start = pos;
        // The value is the name without the quotes and with its case kept: "My""Tab" gives My"Tab.
        String value = scanQuoted('"', dbexcpMissingEndingDoubleQuote);
        parseToken token = new parseToken(value);
        token.setType(ID_DELIMITED);
        token.setIdentifierFlag(true);
        token.setPosition(start);
        token.setEndPosition(pos);
        tokens.addElement(token);
    }

    // A character string literal; '' inside stands for one quote.
    private void scanString() throws dbexcpException
    {
        int start = pos;
        // Example: 'it''s' gives it's, and '' gives the empty string.
        String value = scanQuoted('\'', dbexcpMissingEndingSingleQuote);
        parseToken token = new parseToken(value);
        token.setType(LIT_CHARACTER_STRING);
        token.setLiteralFlag(true);
        token.setPosition(start);
        dtString data = new dtString(value);
        data.setSQLType(12);
        token.setData(data);
        token.setEndPosition(pos);
        tokens.addElement(token);
    }

    // Reads from the opening quote to the closing one and returns the text between them.
    private String scanQuoted(char quote, int missingEndCode) throws dbexcpException
    {
        StringBuffer value = new StringBuffer();
        // Skips the opening quote, which the caller has already seen.
        pos++;
        while (true)
        {
            // End of text before the closing quote throws the code the caller passed.
            if (pos >= length)
            {
                throw new dbexcpException(missingEndCode);
            }
            char c = text.charAt(pos++);
            if (c == quote)
            {
                // A doubled quote puts one quote character into the value and does not end it.
                if (pos < length && text.charAt(pos) == quote)
                {
                    value.append(quote);
                    pos++;
                }
                else
                {
                    return value.toString();
                }
            }
            else
            {
                value.append(c);
            }
        }
    }

    // An unsigned number: digits with an optional fraction, and an optional exponent that
    // makes it approximate.
    private void scanNumber() throws dbexcpException
    {
        int start = pos;
        int fractionDigits = 0;
        boolean hasPoint = false;
        boolean hasExponent = false;
        // There may be no integer digits when the number starts with '.', as in .5.
        while (pos < length && isDigit(text.charAt(pos)))
        {
            pos++;
        }
        // A point with no digits after it still makes the number fractional: 5. has hasPoint true
        // and scale 0.
        if (pos < length && text.charAt(pos) == '.')
        {
            hasPoint = true;
            pos++;
            while (pos < length && isDigit(text.charAt(pos)))
            {
                pos++;
                fractionDigits++;
            }
        }
        // An exponent needs at least one digit after the E and optional sign. Otherwise the E is
        // left for the next token, so 1E gives the number 1 and the word E.
        if (pos < length && (text.charAt(pos) == 'E' || text.charAt(pos) == 'e'))
        {
            int save = pos;
            pos++;
            if (pos < length && (text.charAt(pos) == '+' || text.charAt(pos) == '-'))
            {
                pos++;
            }
            if (pos < length && isDigit(text.charAt(pos)))
            {
                hasExponent = true;
                while (pos < length && isDigit(text.charAt(pos)))
                {
                    pos++;
                }
            }
            else
            {
                // Not an exponent: the E starts the next token.
                pos = save;
            }
        }
        // The number ends at the first character that cannot continue it; 12AB scans as 12
        // followed by the word AB.
        String literal = text.substring(start, pos);
        parseToken token = new parseToken(literal);
        token.setLiteralFlag(true);
        token.setPosition(start);
        dtNumber data;
        if (hasExponent)
        {
            token.setType(LIT_APPROXIMATE_NUMERIC);
            // Approximate literals keep their text as written, exponent included.
            data = new dtNumber(literal);
            data.setSQLType(8);
        }
        else
        {
            token.setType(LIT_EXACT_NUMERIC);
            // Without an exponent the scale equals fractionDigits, so the plain string only drops
            // leading zeros: 007 becomes 7, 0.05 stays 0.05.
            BigDecimal value = new BigDecimal(literal);
            String plain = value.toPlainString();
            data = new dtNumber(plain);
            // Precision counts the digits of the unscaled value, raised to at least the fraction
            // digits. 123.45 gives 5 with scale 2; 0.05 gives unscaled 5, so 1, raised to 2, with
            // scale 2; 007 gives 1 with scale 0.
            int precision = value.unscaledValue().abs().toString().length();
            if (precision < fractionDigits)
            {
                precision = fractionDigits;
            }
            data.setPrecision(precision);
            data.setScale(fractionDigits);
            // The type code depends on form and size: any point gives 3. A whole number up to
            // Integer.MAX_VALUE gives 4, one up to Long.MAX_VALUE gives 9, and anything larger
            // gives 3 again.
            if (hasPoint)
            {
                data.setSQLType(3);
            }
            else if (value.compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) <= 0)
            {
                data.setSQLType(4);
            }
            else if (value.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) <= 0)
            {
                data.setSQLType(9);
            }
            else
            {
                data.setSQLType(3);
            }
        }
        token.setData(data);
        token.setEndPosition(pos);
        tokens.addElement(token);
    }

    private void scanOperator() throws dbexcpException
    {
        int start = pos;
        char c = text.charAt(pos);
        // '\0' marks the end of the text and matches none of the second characters tested below.
        char n = (pos + 1 < length) ? text.charAt(pos + 1) : '\0';
        int type;
        int size = 1;
        switch (c)
        {
        case '&': type = OP_AMPERSAND; break;
        case '*': type = OP_ASTERISK; break;
        case ':': type = OP_COLON; break;
        case ',': type = OP_COMMA; break;
        case '=': type = OP_EQUALS; break;
        case '{': type = OP_LEFT_BRACE; break;
        case '[': type = OP_LEFT_BRACKET; break;
        case '(': type = OP_LEFT_PAREN; break;
        // Always a single minus: "--" was already taken as a comment, so a--b is the word A
        // followed by a comment.
        case '-': type = OP_MINUS; break;
        case '%': type = OP_PERCENT; break;
        case '.': type = OP_PERIOD; break;
        case '+': type = OP_PLUS; break;
        case '?': type = OP_QUESTION; break;
        case '}': type = OP_RIGHT_BRACE; break;
        case ']': type = OP_RIGHT_BRACKET; break;
        case ')': type = OP_RIGHT_PAREN; break;
        case ';': type = OP_SEMICOLON; break;
        case '/': type = OP_SOLIDUS; break;
        // A single '|' is not an operator; only "||" is.
        case '|':
            if (n != '|')
            {
                throw new dbexcpException(dbexcpUnexpectedCharacterFound);
            }
            type = OP_CONCAT;
            size = 2;
            break;
        case '>':
            if (n == '=')
            {
                type = OP_GREATER_THAN_OR_EQUALS;
                size = 2;
            }
            else
            {
                type = OP_GREATER_THAN;
            }
            break;
        case '<':
            if (n == '=')
            {
                type = OP_LESS_THAN_OR_EQUALS;
                size = 2;
            }
            else if (n == '>')
            {
                type = OP_NOT_EQUALS;
                size = 2;
            }
            else
            {
                type = OP_LESS_THAN;
            }
            break;
        // A single '!' is rejected; "!=" gives the same token type as "<>".
        case '!':
            if (n != '=')
            {
                throw new dbexcpException(dbexcpUnexpectedCharacterFound);
            }
            type = OP_NOT_EQUALS;
            size = 2;
            break;
        // Any other character fails the whole text.
        default:
            throw new dbexcpException(dbexcpUnexpectedCharacterFound);
        }
        pos += size;
        // The token text is the source slice, so "!=" keeps its own spelling while getTermText
        // reports "<>".
        parseToken token = new parseToken(text.substring(start, pos));
        token.setType(type);
        token.setPosition(start);
        token.setEndPosition(pos);
        tokens.addElement(token);
    }
}
