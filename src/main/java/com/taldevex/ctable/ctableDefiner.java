package com.taldevex.ctable;

import java.math.BigDecimal;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;
import com.taldevex.def.defColumn;
import com.taldevex.def.defConstraint;
import com.taldevex.def.defPrimaryKeyConstraint;
import com.taldevex.def.defTable;
import com.taldevex.exp.expColumn;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseToken;

// Semantic checks of CREATE TABLE.
//
// The tables the statement refers to (those of its foreign keys) are defined as usual by the
// base definer. The columns named in check conditions belong to the new table, which is not in
// the catalog yet, so they are checked against its column definitions instead. ALTER TABLE
// (atableDefiner) replaces both column steps with its own.
public class ctableDefiner extends defBase
{
    // Checks the columns of the new table: each name used once, at most one identity column.
    protected void defineAllColumns(compileContext context) throws dbexcpException
    {
        // Checking names first means the later steps can look columns up by name.
        defTable table = ((ctableCommand) context.getCommand()).getNewTable();
        checkColumnNames(table);
        checkIdentityDuplicate(context, table.getColDef());
    }

    // Checks the default values and the constraints of the new table. The columns of check
    // conditions must be columns of the new table.
    protected void defineColumns(compileContext context) throws dbexcpException
    {
        defTable table = ((ctableCommand) context.getCommand()).getNewTable();
        checkDefaultValues(table);
        checkPrimaryKeys(table);
        // Each column named in a check condition must exist in the new table; otherwise error
        // 15004.
        collxnIEnumerator columns = context.getDefArea().getColExpVector().elements();
        while (columns.hasMoreElements())
        {
            expColumn column = (expColumn) columns.nextElement();
            parseToken name = column.getColumnName();
            if (table.getColDefOf(name.getStringValue()) == null)
            {
                error(15004, name);
            }
        }
    }

    // A column name may be used once in the table.
    private void checkColumnNames(defTable table) throws dbexcpException
    {
        collxnVector columns = table.getColumnDefVector();
        for (int i = 0; i < columns.size(); i++)
        {
            String name = ((defColumn) columns.elementAt(i)).getColumnName().getColumnName().getStringValue();
            // Each name is compared with the names before it, so the error reports the second use.
            // The comparison is exact, including case.
            for (int j = 0; j < i; j++)
            {
                String other = ((defColumn) columns.elementAt(j)).getColumnName().getColumnName().getStringValue();
                if (name.equals(other))
                {
                    Object[] args = { table.getTableName().getSchemaName().getStringValue(),
                                      table.getTableName().getTableName().getStringValue(), name };
                    throw new dbexcpException(15019, args);
                }
            }
        }
    }

    // A table has at most one primary key.
    private void checkPrimaryKeys(defTable table) throws dbexcpException
    {
        int count = 0;
        collxnIEnumerator constraints = table.getConstraintsDef();
        while (constraints.hasMoreElements())
        {
            if ((defConstraint) constraints.nextElement() instanceof defPrimaryKeyConstraint)
            {
                count++;
            }
        }
        // A table may have one primary key or none.
        if (count > 1)
        {
            throw new dbexcpException(15015);
        }
    }

    // Checks the default values of the columns of the table against their types: a numeric
    // column takes a number, a character column a string no longer than the column, a date or
    // time column a string or the matching current value, a boolean column a truth value
    // string. NULL fits every column.
    protected void checkDefaultValues(defTable table) throws dbexcpException
    {
        collxnIEnumerator columns = table.getColDef();
        while (columns.hasMoreElements())
        {
            defColumn column = (defColumn) columns.nextElement();
            parseToken value = column.getColumnDefault();
            // No default, an explicit NULL, or an identity column is not checked.
            if (value == null || value.getType() == parseConstants.KW_NULL || column.isIdentity())
            {
                continue;
            }
            if (!isValidDefault(column, value))
            {
                throw new dbexcpException(10012, value.getStringValue());
            }
        }
    }

    private boolean isValidDefault(defColumn column, parseToken value)
    {
        int type = value.getType();
        String text = value.getStringValue();
        switch (column.getColumnType())
        {
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
            // a numeric literal, or a signed one (kept as its text)
            if (type != parseConstants.LIT_EXACT_NUMERIC && type != parseConstants.LIT_APPROXIMATE_NUMERIC
                && type != 0)
            {
                return false;
            }
            try
            {
                // a sign may be written apart from its number
                String number = text.replaceAll("\\s", "");
                new BigDecimal(number.startsWith("+") ? number.substring(1) : number);
                return true;
            }
            catch (NumberFormatException e)
            {
                return false;
            }
        case 1:
        case 12:
            if (type == parseConstants.LIT_CHARACTER_STRING)
            {
                // The literal's character count must not exceed the column length; an equal length
                // passes.
                return text.length() <= column.getColumnLength();
            }
            return type == parseConstants.KW_CURRENT_USER || type == parseConstants.KW_CURRENT_PATH
                || type == parseConstants.KW_CURRENT_DATABASE || type == parseConstants.KW_CURRENT_SCHEMA
                || type == parseConstants.KW_CURRENT_SESSION;
        case 91:
            return type == parseConstants.LIT_CHARACTER_STRING || type == parseConstants.KW_CURRENT_DATE;
        case 92:
            return type == parseConstants.LIT_CHARACTER_STRING || type == parseConstants.KW_CURRENT_TIME;
        case 93:
            return type == parseConstants.LIT_CHARACTER_STRING || type == parseConstants.KW_CURRENT_TIMESTAMP
                || type == parseConstants.KW_CURRENT_DATE || type == parseConstants.KW_CURRENT_TIME;
        case 16:
            // TRUE, FALSE and UNKNOWN are matched ignoring case.
            return type == parseConstants.LIT_CHARACTER_STRING
                && (text.equalsIgnoreCase("TRUE") || text.equalsIgnoreCase("FALSE")
                    || text.equalsIgnoreCase("UNKNOWN"));
        default:
            // A default of any other column type is accepted without a check.
            return true;
        }
    }

    // Checks that at most one of the given columns is an identity column.
    protected void checkIdentityDuplicate(compileContext context, collxnIEnumerator columns)
        throws dbexcpException
    {
        int count = 0;
        // This uses up the enumeration, so the caller must pass a fresh one.
        while (columns.hasMoreElements())
        {
            if (((defColumn) columns.nextElement()).isIdentity())
            {
                count++;
            }
        }
        if (count > 1)
        {
            throw new dbexcpException(10052);
        }
    }
}
