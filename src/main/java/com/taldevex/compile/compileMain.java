package com.taldevex.compile;

import com.taldevex.atable.atableDefiner;
import com.taldevex.atable.atableParser;
import com.taldevex.auser.auserDefiner;
import com.taldevex.auser.auserParser;
import com.taldevex.backup.backupParser;
import com.taldevex.call.callDefiner;
import com.taldevex.call.callParser;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.commandDMLDQL;
import com.taldevex.command.commandInterface;
import com.taldevex.connect.connectParser;
import com.taldevex.croutine.croutineDefiner;
import com.taldevex.croutine.croutineParser;
import com.taldevex.cindex.cindexParser;
import com.taldevex.cschema.cschemaParser;
import com.taldevex.ctable.ctableDefiner;
import com.taldevex.ctable.ctableParser;
import com.taldevex.ctrigger.ctriggerDefiner;
import com.taldevex.ctrigger.ctriggerParser;
import com.taldevex.cuser.cuserDefiner;
import com.taldevex.cuser.cuserParser;
import com.taldevex.cview.cviewDefiner;
import com.taldevex.cview.cviewParser;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defArea;
import com.taldevex.def.defBase;
import com.taldevex.def.defColumn;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defTable;
import com.taldevex.delete.deleteParser;
import com.taldevex.dindex.dindexParser;
import com.taldevex.dschema.dschemaParser;
import com.taldevex.dtable.dtableParser;
import com.taldevex.dview.dviewParser;
import com.taldevex.dtrigger.dtriggerParser;
import com.taldevex.droutine.droutineDefiner;
import com.taldevex.droutine.droutineParser;
import com.taldevex.duser.duserParser;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;
import com.taldevex.exp.expBase;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expLiteral;
import com.taldevex.grant.grantDefiner;
import com.taldevex.grant.grantParser;
import com.taldevex.exp.expRoutine;
import com.taldevex.insert.insertCommand;
import com.taldevex.insert.insertParser;
import com.taldevex.monitor.monitorParser;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.parse.parseToken;
import com.taldevex.parse.parseTokenList;
import com.taldevex.qexp.qexpInterface;
import com.taldevex.qexp.qexpOrderBy;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.qexp.qexpValues;
import com.taldevex.ref.refTableTemp;
import com.taldevex.select.selectParser;
import com.taldevex.setcmd.setcmdParser;
import com.taldevex.returnf.returnfDefiner;
import com.taldevex.returnf.returnfParser;
import com.taldevex.setassign.setassignParser;
import com.taldevex.shutdown.shutdownDefiner;
import com.taldevex.shutdown.shutdownParser;
import com.taldevex.strxn.strxnParser;
import com.taldevex.tcheck.tcheckChecker;
import com.taldevex.tcheck.tcheckContainerArray;
import com.taldevex.tcheck.tcheckContainerCollection;
import com.taldevex.tcheck.tcheckElement;
import com.taldevex.transxn.transxnCommitParser;
import com.taldevex.transxn.transxnRollbackParser;
import com.taldevex.unisynccmds.unisynccmdsParser;
import com.taldevex.update.updateParser;

// Compiles one SQL statement into a command.
//
// The statement is split into tokens, its leading keywords pick the parser, the parser builds
// the command in a compile context, and the definer of the statement kind (if it has one)
// resolves the names the command uses. Parsers find the leading keywords consumed: CREATE TABLE,
// ALTER TABLE, CREATE TRIGGER, DROP TABLE, CALL, SHUTDOWN, INSERT, UPDATE, DELETE, COMMIT and
// ROLLBACK are gone when parseCommand starts; for CREATE and DROP of routines the routine
// keyword is consumed too and the parser puts it back, as the SELECT parser puts back SELECT.
public class compileMain implements parseConstants, dbexcpConstants
{
    private String sql;

    // Definer of the statement, which looks up the functions its expressions call.
    private defBase routineDefiner;

    /**
     * The text is kept as given; each compile call splits it into tokens anew.
     */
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
        // the statement has an area of its own inside the given one, whose aliases it sees
        compileContext context = new compileContext(tokens, (area == null) ? null : new defArea(area));

        parseDDL ddlParser = null;
        parseDMLDQL dmlParser = null;
        defBase definer = null;

        parseToken first = tokens.next();
        // Only with flag false does a leading SET become an assignment; with flag true it reaches
        // the KW_SET case below and becomes the SET command.
        if (first.getType() == KW_SET && !flag)
        {
            // the SET assignment of a trigger body
            dmlParser = new setassignParser();
            // A plain definer still resolves the assignment's names, and defineQueries runs for
            // it.
            definer = new defBase();
        }
        else switch (first.getType())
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
                ddlParser = new cviewParser();
                definer = new cviewDefiner();
                break;
            case KW_INDEX:
            case KW_UNIQUE:
            case KW_PRIMARY:
                // The parser gets the second keyword, telling INDEX, UNIQUE and PRIMARY apart.
                ddlParser = new cindexParser(second.getType());
                break;
            case KW_SCHEMA:
                ddlParser = new cschemaParser();
                break;
            case ID_REGULAR:
                // CREATE GLOBAL TEMPORARY TABLE (GLOBAL is no keyword); any other word is ROLE
                if ("GLOBAL".equals(second.getStringValue()))
                {
                    // unexpected always throws, so each failed check ends the compile here.
                    if (tokens.next().getType() != KW_TEMPORARY)
                    {
                        unexpected(tokens.current());
                    }
                    if (tokens.next().getType() != KW_TABLE)
                    {
                        unexpected(tokens.current());
                    }
                    ddlParser = new ctableParser(true);
                    definer = new ctableDefiner();
                    break;
                }
            // The GLOBAL branch breaks, but any other identifier has no break and falls into this
            // case, where it must be ROLE.
            case KW_USER:
            default:
                // CREATE USER or CREATE ROLE
                if (second.getType() != KW_USER && !isRoleWord(second))
                {
                    unexpected(second);
                }
                ddlParser = new cuserParser();
                definer = new cuserDefiner();
            }
            break;
        }
        case KW_ALTER:
        {
            parseToken second = tokens.next();
            if (second.getType() == KW_USER)
            {
                ddlParser = new auserParser();
                definer = new auserDefiner();
                break;
            }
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
                definer = new droutineDefiner();
                break;
            case KW_TABLE:
                ddlParser = new dtableParser();
                break;
            case KW_TRIGGER:
                ddlParser = new dtriggerParser();
                break;
            case KW_VIEW:
                ddlParser = new dviewParser();
                break;
            case KW_INDEX:
                ddlParser = new dindexParser();
                break;
            case KW_SCHEMA:
                ddlParser = new dschemaParser();
                break;
            case KW_USER:
            default:
                // DROP USER or DROP ROLE
                if (second.getType() != KW_USER && !isRoleWord(second))
                {
                    unexpected(second);
                }
                ddlParser = new duserParser();
                definer = new cuserDefiner();
            }
            break;
        }
        case KW_CALL:
            dmlParser = new callParser();
            definer = new callDefiner();
            break;
        case KW_BACKUP:
            ddlParser = new backupParser();
            break;
        case KW_RETURN:
            dmlParser = new returnfParser();
            definer = new returnfDefiner();
            break;
        case KW_UNISYNC:
            ddlParser = new unisynccmdsParser();
            break;
        case KW_SHUTDOWN:
            ddlParser = new shutdownParser();
            definer = new shutdownDefiner();
            break;
        case KW_SELECT:
        // A statement may begin with VALUES; the select parser handles both leading keywords.
        case KW_VALUES:
            dmlParser = new selectParser();
            definer = new selectDefiner();
            break;
        case KW_INSERT:
            dmlParser = new insertParser();
            definer = new insertDefiner();
            break;
        case KW_UPDATE:
            dmlParser = new updateParser();
            definer = new dmlDefiner("UPDATE");
            break;
        case KW_DELETE:
            dmlParser = new deleteParser();
            definer = new dmlDefiner("DELETE");
            break;
        case KW_MONITOR:
            ddlParser = new monitorParser();
            break;
        case KW_COMMIT:
            ddlParser = new transxnCommitParser();
            break;
        case KW_ROLLBACK:
            ddlParser = new transxnRollbackParser();
            break;
        // Reached only when flag is true; a SET with flag false was taken as an assignment above.
        case KW_SET:
            ddlParser = new setcmdParser();
            break;
        case KW_GRANT:
        case KW_REVOKE:
            ddlParser = new grantParser();
            definer = new grantDefiner();
            break;
        case KW_CONNECT:
            ddlParser = new connectParser();
            break;
        case KW_START:
            ddlParser = new strxnParser();
            break;
        // A statement with no tokens is invalid SQL, not an expected-term error.
        case END_OF_TEXT:
            throw new dbexcpException(dbexcpInvalidSQL);
        default:
            unexpected(first);
        }

        // Every branch above sets exactly one parser or throws, so exactly one of the two is
        // non-null here.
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

        // Statements without a definer get no name resolution and no query definition, but are
        // still type checked.
        if (definer != null)
        {
            definer.define(context);
            defineQueries(context);
        }
        // Commands that list their expressions for type checking get them checked here.
        routineDefiner = definer;
        typeCheckObject(context.getCommand());
        return context.getCommand();
    }

    // ROLE is no keyword: a regular identifier of that text.
    private static boolean isRoleWord(parseToken token)
    {
        return token.getType() == ID_REGULAR && token.getStringValue().equals("ROLE");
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
        // Only routines not yet resolved are looked up; the single-element vector supplies the
        // enumeration the lookup takes.
        if (element instanceof expRoutine && ((expRoutine) element).getRefRoutine() == null
            && routineDefiner != null)
        {
            // a function of an expression, and those among its operands, are looked up first
            collxnVector routine = new collxnVector();
            routine.addElement(element);
            routineDefiner.defineSQLRoutinesForExpressions(routine.elements());
        }
        if (element instanceof tcheckContainerArray)
        {
            Object[] elements = ((tcheckContainerArray) element).getTypeCheckArray();
            // A null array means no sub elements.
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

    // Defines the query blocks the statement's definer leaves: the query of INSERT ... SELECT,
    // the blocks of a UNION after the first and the subqueries, each after the block that holds
    // it. A subquery's def area is linked to the area of its enclosing block.
    private void defineQueries(compileContext context) throws dbexcpException
    {
        commandInterface command = context.getCommand();
        if (!(command instanceof commandDMLDQL))
        {
            return;
        }
        qexpInterface query = ((commandDMLDQL) command).getQueryExp();
        if (query instanceof qexpQueryTop)
        {
            // For INSERT the statement definer leaves the whole query, so blocks are defined from
            // 0, then the select list is counted like a VALUES row.
            if (command.getCommandId() == 2)
            {
                // the rows of INSERT ... SELECT
                defineQuery(context, (qexpQueryTop) query, 0);
                insertDefiner.checkValueCount((insertCommand) command, ((qexpQueryTop) query).getExpressionVector());
            }
            else
            {
                // For other commands block 0 was defined by the statement definer; its subqueries
                // come first, then the UNION blocks from 1 on.
                defineSubQueries(context, ((qexpQueryTop) query).getQueryBlockAt(0));
                defineQuery(context, (qexpQueryTop) query, 1);
            }
        }
        else if (query instanceof qexpQueryBlock)
        {
            // A bare query block only has its subqueries left to define.
            defineSubQueries(context, (qexpQueryBlock) query);
        }
    }

    private static void defineSubQueries(compileContext context, qexpQueryBlock block) throws dbexcpException
    {
        collxnVector subQueries = block.getSubQueryVector();
        for (int i = 0; i < subQueries.size(); i++)
        {
            defineQuery(context, (qexpQueryTop) subQueries.elementAt(i), 0);
        }
    }

    // Defines the blocks of the query from the given one on, each as the current query block,
    // then its subqueries. The blocks of a UNION must give as many values as the first; a
    // subquery that gives a value (not one of EXISTS) gives one.
    private static void defineQuery(compileContext context, qexpQueryTop query, int from) throws dbexcpException
    {
        for (int i = from; i < query.getQueryBlockCount(); i++)
        {
            qexpQueryBlock block = query.getQueryBlockAt(i);
            // Saved and restored in finally, so after a failure or a nested definition the
            // enclosing block is current again.
            qexpQueryBlock outer = context.getCurrentQueryBlock();
            context.setCurrentQueryBlock(block);
            try
            {
                new queryDefiner().define(context);
            }
            finally
            {
                context.setCurrentQueryBlock(outer);
            }
            // Subqueries are defined only after their block, so the block's names are resolved
            // first.
            defineSubQueries(context, block);
            // Example: SELECT a, b UNION SELECT c gives 1 against 2 and fails.
            if (block.getElementCount() != query.getElementCount())
            {
                throw new dbexcpException(dbexcpNumberOfExpressionsDifferentInUnion);
            }
        }
        // Example: a subquery giving two values for one compared value fails; an EXISTS subquery
        // may give any number.
        if (query.getSubqueryExp() != null && !query.getExistsSubqueryFlag() && query.getElementCount() != 1)
        {
            throw new dbexcpException(dbexcpCardinalityViolation);
        }
    }

    // Defines the query of a derived table when the table is defined, and gives the table one
    // column per select list item: named by the item's correlation name or column name, of the
    // item's type.
    public static void defineDerivedTable(compileContext context, refTableTemp table) throws dbexcpException
    {
        qexpQueryTop query = table.getQueryTop();
        defTable def = table.getTableDef();
        // A table that already has columns was defined before; returning keeps a second call from
        // adding its columns again.
        if (query == null || def.getColumnDefVector().size() > 0)
        {
            return;
        }
        defineQuery(context, query, 0);
        // This instance has no routine definer, so unresolved functions in the derived query are
        // only type checked, not looked up.
        new compileMain("").typeCheckObject(query);
        collxnIEnumerator names = query.expressionStrings();
        for (int i = 0; i < query.getElementCount(); i++)
        {
            expInterface item = query.getExpressionAt(i);
            // The names are read in step with the items, one per item.
            String name = (String) names.nextElement();
            // An unaliased column item is named by its column name rather than by its expression
            // string.
            if (item instanceof expColumn && ((expBase) item).getCorrelationName() == null)
            {
                name = ((expColumn) item).getColumnName().getStringValue();
            }
            dtInterface data = item.getData();
            def.addColumnDefinition(new defColumn(i, new defColumnName(table.getCorName(), name), i,
                data.getSQLType(), data.getPrecision(), data.getScale(), true, null));
        }
    }

    // Definer of a query block other than the statement's own; the * items of a block without
    // an enclosing one are expanded here (the base definer expands those of subqueries).
    private static class queryDefiner extends defBase
    {
        protected void defineAllColumns(compileContext context) throws dbexcpException
        {
            // Expands the * items of the current block, not those of the statement's first block.
            expandAsterisks(context.getCurrentQueryBlock());
        }
    }

    // Definer of INSERT, UPDATE and DELETE: the base definer, with the check (when SQL security
    // is on) that the user holds the statement's privilege on the tables and columns it uses.
    private static class dmlDefiner extends defBase
    {
        private final String privilege;

        dmlDefiner(String privilege)
        {
            this.privilege = privilege;
        }

        protected void defineCheckPrivileges(compileContext context) throws dbexcpException
        {
            defineDMLDQLCheckPrivileges(privilege);
        }
    }

    // Definer of INSERT: each row of VALUES must give one value per column named (per column of
    // the table when none is named); the select list of INSERT ... SELECT is checked once defined.
    private static class insertDefiner extends dmlDefiner
    {
        insertDefiner()
        {
            super("INSERT");
        }

        protected void defineAllColumns(compileContext context) throws dbexcpException
        {
            insertCommand command = (insertCommand) context.getCommand();
            if (command.getQueryExp() instanceof qexpValues)
            {
                qexpValues values = (qexpValues) command.getQueryExp();
                for (int i = 0; i < values.getRowCount(); i++)
                {
                    checkValueCount(command, values.getRow(i));
                }
            }
        }

        static void checkValueCount(insertCommand command, collxnVector values) throws dbexcpException
        {
            // With no columns named, every column of the table needs a value. Example: INSERT INTO
            // t (a, b) VALUES (1, 2, 3) gives 3 against 2 and fails; with no list and a 4-column
            // table, 4 values are needed.
            int columns = command.getColumnList().size();
            if (columns == 0)
            {
                columns = command.getTable().getTableDef().getColumnDefVector().size();
            }
            if (values.size() != columns)
            {
                throw new dbexcpException(dbexcpUpdateSetDifferentNumber);
            }
        }
    }

    // Definer of SELECT: the * and table.* items of the select list are expanded into the
    // columns of their tables, in place, once the tables are defined; then the ORDER BY keys that
    // stand for select list items (an item number, or a name that is no column but the
    // correlation name of an item) are replaced by the items.
    private static class selectDefiner extends dmlDefiner
    {
        selectDefiner()
        {
            super("SELECT");
        }

        public void define(compileContext context) throws dbexcpException
        {
            // The base definer runs first, so * items are already expanded and an item number
            // counts expanded columns. Example: SELECT * from a 3-column table, ORDER BY 3, is the
            // third column.
            super.define(context);
            qexpQueryTop query = (qexpQueryTop) ((commandDMLDQL) context.getCommand()).getQueryExp();
            qexpOrderBy orderBy = query.getOrderBy();
            if (orderBy == null)
            {
                return;
            }
            collxnVector items = query.getQueryBlockAt(0).getExpressionVector();
            collxnVector keys = orderBy.getOrderByExprs();
            for (int i = 0; i < keys.size(); i++)
            {
                expInterface key = (expInterface) keys.elementAt(i);
                // Only a literal of SQL type 4 is read as an item number; other literals stay sort
                // keys.
                if (key instanceof expLiteral && key.getData().getSQLType() == 4)
                {
                    int number = ((dtNumber) key.getData()).intValue();
                    // Numbers are 1-based: with 2 items, ORDER BY 0 or 3 fails with error 15007.
                    if (number < 1 || number > items.size())
                    {
                        throw new dbexcpException(15007);
                    }
                    keys.setElementAt(items.elementAt(number - 1), i);
                }
                else if (key instanceof expColumn && ((expColumn) key).getColumnRef() == null)
                {
                    keys.setElementAt(findItem(items, ((expColumn) key).getColumnName()), i);
                }
                else if (items.contains(key))
                {
                    // a column of the select list: the item itself, whose values the sorted
                    // rows (and the rows of a UNION) carry
                    for (int j = 0; j < items.size(); j++)
                    {
                        if (key.equals(items.elementAt(j)))
                        {
                            keys.setElementAt(items.elementAt(j), i);
                            break;
                        }
                    }
                }
            }
        }

        protected void defineAllColumns(compileContext context) throws dbexcpException
        {
            qexpQueryTop query = (qexpQueryTop) ((commandDMLDQL) context.getCommand()).getQueryExp();
            expandAsterisks(query.getQueryBlockAt(0));
        }

        // The select list item of the given correlation name; two such items make the name
        // ambiguous.
        private static Object findItem(collxnVector items, parseToken name) throws dbexcpException
        {
            Object found = null;
            for (int j = 0; j < items.size(); j++)
            {
                Object item = items.elementAt(j);
                // Matches the token text exactly; items without a correlation name never match.
                if (item instanceof expBase && name.getStringValue().equals(((expBase) item).getCorrelationName()))
                {
                    if (found != null)
                    {
                        throw new dbexcpException(dbexcpAmbiguousOrderByReference);
                    }
                    found = item;
                }
            }
            if (found == null)
            {
                // No item carries the name: error 15008.
                throw new dbexcpException(15008);
            }
            return found;
        }
    }

    // Raises the syntax error for a token that does not fit the statement.
    private void unexpected(parseToken token) throws dbexcpException
    {
        // At the end of text there is no token to show, so the expected-term error is raised
        // without text or position.
        if (token.getType() == END_OF_TEXT)
        {
            throw new dbexcpException(dbexcpExpectedTerm);
        }
        // The message gets the token's text and its position in the statement.
        Object[] args = { token.getStringValue(), new Integer(token.getPosition()) };
        throw new dbexcpException(dbexcpUnexpectedTokenFound, args);
    }
}
