package com.taldevex.compile;

import com.taldevex.atable.atableDefiner;
import com.taldevex.atable.atableParser;
import com.taldevex.call.callDefiner;
import com.taldevex.call.callParser;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.commandInterface;
import com.taldevex.croutine.croutineDefiner;
import com.taldevex.croutine.croutineParser;
import com.taldevex.ctable.ctableDefiner;
import com.taldevex.ctable.ctableParser;
import com.taldevex.ctrigger.ctriggerDefiner;
import com.taldevex.ctrigger.ctriggerParser;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defArea;
import com.taldevex.def.defBase;
import com.taldevex.droutine.droutineParser;
import com.taldevex.exp.expInterface;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.parse.parseToken;
import com.taldevex.parse.parseTokenList;
import com.taldevex.shutdown.shutdownDefiner;
import com.taldevex.shutdown.shutdownParser;
import com.taldevex.tcheck.tcheckChecker;
import com.taldevex.tcheck.tcheckContainerArray;
import com.taldevex.tcheck.tcheckContainerCollection;
import com.taldevex.tcheck.tcheckElement;

// Compiles one SQL statement into a command.
//
// The statement is split into tokens, its leading keywords pick the parser, the parser builds
// the command in a compile context, and the definer of the statement kind (if it has one)
// resolves the names the command uses. Parsers find the leading keywords consumed: CREATE TABLE,
// ALTER TABLE, CREATE TRIGGER, CALL and SHUTDOWN are gone when parseCommand starts; for CREATE
// and DROP of routines the routine keyword is consumed too and the parser puts it back.
public class compileMain implements parseConstants, dbexcpConstants
{
    private String sql;

    public compileMain(String sql)
    {
        this.sql = sql;
    }

    public commandInterface compile() throws dbexcpException
    {
        return compile(null, true);
    }

    // Compiles a statement against an existing def area, as done for trigger bodies. The flag
    // tells a statement of its own (true) from one inside another statement (false); both are
    // compiled the same way.
    public commandInterface compile(defArea area, boolean flag) throws dbexcpException
    {
        parseTokenList tokens = new parseTokenList(sql);
        compileContext context = new compileContext(tokens, area);

        parseDDL ddlParser = null;
        parseDMLDQL dmlParser = null;
        defBase definer = null;

        parseToken first = tokens.next();
        switch (first.getType())
        {
        case KW_CREATE:
        {
            parseToken second = tokens.next();
            switch (second.getType())
            {
            case KW_TABLE:
                ddlParser = new ctableParser();
                definer = new ctableDefiner();
                break;
            case KW_TRIGGER:
                ddlParser = new ctriggerParser();
                definer = new ctriggerDefiner();
                break;
            case KW_FUNCTION:
            case KW_PROCEDURE:
                ddlParser = new croutineParser();
                definer = new croutineDefiner();
                break;
            case KW_VIEW:
            case KW_INDEX:
            case KW_UNIQUE:
            case KW_SCHEMA:
            case KW_USER:
                // No parser exists yet for these statements.
                throw new UnsupportedOperationException("gap");
            default:
                unexpected(second);
            }
            break;
        }
        case KW_ALTER:
        {
            parseToken second = tokens.next();
            if (second.getType() != KW_TABLE)
            {
                unexpected(second);
            }
            ddlParser = new atableParser();
            definer = new atableDefiner();
            break;
        }
        case KW_DROP:
        {
            parseToken second = tokens.next();
            switch (second.getType())
            {
            case KW_FUNCTION:
            case KW_PROCEDURE:
            case KW_ROUTINE:
            case KW_SPECIFIC:
                ddlParser = new droutineParser();
                break;
            case KW_TABLE:
            case KW_VIEW:
            case KW_INDEX:
            case KW_SCHEMA:
            case KW_TRIGGER:
            case KW_USER:
                // No parser exists yet for these statements.
                throw new UnsupportedOperationException("gap");
            default:
                unexpected(second);
            }
            break;
        }
        case KW_CALL:
            dmlParser = new callParser();
            definer = new callDefiner();
            break;
        case KW_SHUTDOWN:
            ddlParser = new shutdownParser();
            definer = new shutdownDefiner();
            break;
        case KW_SELECT:
        case KW_INSERT:
        case KW_UPDATE:
        case KW_DELETE:
        case KW_COMMIT:
        case KW_ROLLBACK:
        case KW_SET:
        case KW_GRANT:
        case KW_REVOKE:
        case KW_CONNECT:
        case KW_START:
        case KW_VALUES:
            // No parser exists yet for these statements.
            throw new UnsupportedOperationException("gap");
        case END_OF_TEXT:
            throw new dbexcpException(dbexcpInvalidSQL);
        default:
            unexpected(first);
        }

        if (ddlParser != null)
        {
            ddlParser.setCompileContext(context);
            ddlParser.setQexpParser(ddlParser);
            ddlParser.parseCommand();
        }
        else
        {
            dmlParser.setCompileContext(context);
            dmlParser.setQexpParser(dmlParser);
            dmlParser.parseCommand();
        }

        // A statement may end with one semicolon; nothing else may follow it.
        if (tokens.peek().getType() == OP_SEMICOLON)
        {
            tokens.next();
        }
        if (!tokens.atEnd())
        {
            unexpected(tokens.peek());
        }

        if (definer != null)
        {
            definer.define(context);
        }
        // Commands that list their expressions for type checking get them checked here.
        typeCheckObject(context.getCommand());
        return context.getCommand();
    }

    // Works out the result types of an expression tree, operands first.
    public void typeCheck(expInterface expression) throws dbexcpException
    {
        typeCheckObject(expression);
    }

    // Type checks the sub elements of an object, then the object itself with its own checker.
    private void typeCheckObject(Object element) throws dbexcpException
    {
        if (element == null)
        {
            return;
        }
        if (element instanceof tcheckContainerArray)
        {
            Object[] elements = ((tcheckContainerArray) element).getTypeCheckArray();
            if (elements != null)
            {
                for (int i = 0; i < elements.length; i++)
                {
                    typeCheckObject(elements[i]);
                }
            }
        }
        if (element instanceof tcheckContainerCollection)
        {
            collxnIEnumerator elements = ((tcheckContainerCollection) element).getTypeCheckElements();
            while (elements.hasMoreElements())
            {
                typeCheckObject(elements.nextElement());
            }
        }
        if (element instanceof tcheckElement)
        {
            tcheckChecker checker = ((tcheckElement) element).getTypeChecker();
            if (checker != null)
            {
                checker.typeCheck(element);
            }
        }
    }

    // Raises the syntax error for a token that does not fit the statement.
    private void unexpected(parseToken token) throws dbexcpException
    {
        if (token.getType() == END_OF_TEXT)
        {
            throw new dbexcpException(dbexcpExpectedTerm);
        }
        Object[] args = { token.getStringValue(), new Integer(token.getPosition()) };
        throw new dbexcpException(dbexcpUnexpectedTokenFound, args);
    }
}
