package com.taldevex.ctable;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.def.defConstraint;
import com.taldevex.def.defTable;
import com.taldevex.def.defTableName;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseToken;

// Parser of CREATE TABLE; CREATE TABLE is consumed when it starts.
//
// CREATE TABLE [schema .] name ( element [, element] ... ), where an element is a column
// definition with its column constraints, or a table constraint. Columns are numbered from 1
// in the order written; a column constraint takes the number of its column. A table
// constraint is numbered 0 and its system name then gets the numbers of its key columns in
// place of the 0, as ALTER TABLE ADD does; a table check constraint gets 0_1, 0_2 and so on.
public class ctableParser extends parseDDL
{
    // Number of system named table constraints without key columns so far (table checks).
    private int unkeyedConstraints = 0;

    // set for CREATE GLOBAL TEMPORARY TABLE
    private boolean temporary;

    public ctableParser()
    {
    }

    public ctableParser(boolean temporary)
    {
        this.temporary = temporary;
    }

    public void parseCommand() throws dbexcpException
    {
        ctableCommand command = new ctableCommand();
        defTable table = parseNewTable(command);

        parseMandatoryTerm(parseConstants.OP_LEFT_PAREN);
        // Column numbers start at 1, because 0 marks a table constraint in its system name.
        int position = 1;
        while (true)
        {
            if (isConstraint())
            {
                // A table constraint is parsed with number 0, so its system name carries the _0_
                // that nameTableConstraint replaces.
                defConstraint constraint = parseConstraintDefinition(table, 0);
                // Only columns written before this constraint are defined yet, so only their
                // numbers can go into the name.
                nameTableConstraint(table, constraint);
                table.addConstraintDefinition(constraint);
            }
            else
            {
                defColumn column = parseColumnDefinition(position);
                table.addColumnDefinition(column);
                // The column is added before its constraints, and position is only advanced after
                // them, so every column constraint carries this column's own number.
                parseColumnConstraints(table, column, position);
                position++;
            }
            if (!parseOptionalTerm(parseConstants.OP_COMMA))
            {
                break;
            }
        }
        parseMandatoryTerm(parseConstants.OP_RIGHT_PAREN);
        // a base table with its rows in row pages, as its catalog row will say
        table.addTableType((short) 1);
        table.addTableOrgType((short) 1);
        // ON COMMIT follows the closing parenthesis and is read only for a temporary table;
        // otherwise it is left unparsed.
        if (temporary)
        {
            table.setTemporary(parseCommitBehavior());
        }
    }

    // [ON COMMIT {DELETE | PRESERVE} ROWS] of a temporary table: 1 DELETE (the default),
    // 2 PRESERVE.
    private short parseCommitBehavior() throws dbexcpException
    {
        short behavior = 1;
        if (parseOptionalTerm(parseConstants.KW_ON))
        {
            parseMandatoryTerm(parseConstants.KW_COMMIT);
            if (!parseOptionalTerm(parseConstants.KW_DELETE))
            {
                // PRESERVE is read as an identifier, not a keyword, and compared exactly with the
                // text parseIdentifier gives.
                if (!"PRESERVE".equals(parseIdentifier().getStringValue()))
                {
                    errorUnexpected("DELETE or PRESERVE");
                }
                behavior = 2;
            }
            parseMandatoryTerm(parseConstants.KW_ROWS);
        }
        return behavior;
    }

    // Registers the command and gives it its new table, named as the statement names it.
    protected defTable parseNewTable(ctableCommand command) throws dbexcpException
    {
        setCommand(command);
        defTable table = new defTable();
        defTableName tableName = new defTableName();
        parseDDLSchemaObjectName(tableName);
        // The correlation name is the table name itself.
        tableName.setCorName(tableName.getTableName());
        table.addTableName(tableName);
        command.setNewTable(table);
        return table;
    }

    // The constraints after a column definition; an explicit NULL and a DEFAULT given after
    // them are taken as well.
    private void parseColumnConstraints(defTable table, defColumn column, int position)
        throws dbexcpException
    {
        while (true)
        {
            // An explicit NULL is consumed and sets nothing. NULL, constraints and DEFAULT may
            // come in any order and may repeat.
            if (parseOptionalTerm(parseConstants.KW_NULL))
            {
                continue;
            }
            if (isConstraint())
            {
                table.addConstraintDefinition(parseConstraintDefinition(table, position));
                continue;
            }
            if (parseOptionalTerm(parseConstants.KW_DEFAULT))
            {
                column.addColumnDefaultValue(parseDefaultValues(column.getColumnType()));
                continue;
            }
            break;
        }
    }

    // A system named table constraint gets the numbers of its key columns in its name in place
    // of the 0: T_0_SYSTEMNAMEDCONSTRAINT__UNIQUE on columns 2 and 5 becomes
    // T_2_5_SYSTEMNAMEDCONSTRAINT__UNIQUE.
    private void nameTableConstraint(defTable table, defConstraint constraint)
        throws dbexcpException
    {
        String suffix = null;
        collxnIEnumerator names = constraint.getConstraintColumnNames();
        while (names.hasMoreElements())
        {
            defColumn column = table.getColDefOf((String) names.nextElement());
            // Numbering stops at the first key column not yet defined, keeping the numbers found
            // so far.
            if (column == null)
            {
                break;
            }
            String number = Integer.toString(column.getColumnPosition());
            suffix = (suffix == null) ? number : suffix + "_" + number;
        }
        parseToken name = constraint.getConstraintName();
        // A constraint without a name, or with a name the user gave, keeps it. Such constraints
        // take no number from unkeyedConstraints.
        if (name == null || name.getStringValue() == null)
        {
            return;
        }
        if (suffix == null)
        {
            // A table check constraint names no columns: its number among them keeps the
            // names apart, T_0_1_SYSTEMNAMEDCONSTRAINT__ then T_0_2_...
            suffix = "0_" + (++unkeyedConstraints);
        }
        String text = name.getStringValue();
        // Only the first _0_SYSTEMNAMEDCONSTRAINT_ is replaced. A name without it stays as it is.
        int at = text.indexOf("_0_SYSTEMNAMEDCONSTRAINT_");
        if (at != -1)
        {
            // The +3 skips "_0_". For T_0_SYSTEMNAMEDCONSTRAINT__UNIQUE with suffix 2_5: at is 1,
            // giving "T" + "_2_5_" + "SYSTEMNAMEDCONSTRAINT__UNIQUE".
            name.setStringValue(text.substring(0, at) + "_" + suffix + "_" + text.substring(at + 3));
        }
    }

    // Tells whether a constraint definition follows.
    protected boolean isConstraint() throws dbexcpException
    {
        // The token is only peeked, so the caller still parses it. NOT and REFERENCES also start
        // column constraints (NOT NULL, an inline foreign key).
        switch (parsePeekToken().getType())
        {
        case parseConstants.KW_CONSTRAINT:
        case parseConstants.KW_NOT:
        case parseConstants.KW_UNIQUE:
        case parseConstants.KW_PRIMARY:
        case parseConstants.KW_FOREIGN:
        case parseConstants.KW_REFERENCES:
        case parseConstants.KW_CHECK:
            return true;
        default:
            return false;
        }
    }
}
