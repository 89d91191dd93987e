package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtConstants;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtString;
import com.taldevex.parse.parseToken;
import com.taldevex.tcheck.tcheckChecker;

// Type checker of the assignment of a source value to a column (INSERT values, UPDATE SET).
//
// The source must give a value expAssign can store in the destination column:
//   DEFAULT     becomes the column's default (a literal cast to the column type, or NULL); for
//               an identity column it stays, holding a null of the column type, and the
//               assignment defers its errors, so the null reaches the insert, which generates
//               the value
//   NULL        becomes a null of the column type
//   a marker    gets a system cast (castMarkerToAny) to the column type
//   any value of another kind than the column (character text for a number, a number for
//   character text, text for a date, a date for a timestamp, ...) gets a cast to the column
//   type flagged as added by the type checker; numbers into numbers and text into text stay,
//   expAssign cuts and pads them.
public class expAssignTypeChecker implements tcheckChecker
{
    public void typeCheck(Object o) throws dbexcpException
    {
        expAssign assign = (expAssign) o;
        expInterface source = assign.getSourceOperand();
        expInterface target = assign.getTargetOperand();
        dtInterface targetData = target.getData();
        // A target without data raises 25033 before any source is looked at.
        if (targetData == null)
        {
            throw new dbexcpException(25033, "assignment to an unresolved column");
        }
        int type = targetData.getSQLType();
        int length = targetData.getPrecision();
        int scale = targetData.getScale();

        // DEFAULT is replaced first, so a default of NULL then passes the NULL step below like an
        // explicit NULL.
        if (source instanceof expDefault)
        {
            source = defaultValue((expDefault) source, target, targetData);
            assign.setSourceOperand(source);
            if (source instanceof expDefault)
            {
                // identity column: its null passes the NOT NULL check here and the insert puts
                // the generated value in its place
                assign.setDeferErrors(true);
                return;
            }
        }

        if (source instanceof expNull)
        {
            // The null carries the column's SQL type, precision and scale.
            assign.setSourceOperand(new expNull(nullOf(targetData)));
            return;
        }

        if (source instanceof expMarker)
        {
            // Markers are always cast, even when the column type would match.
            assign.setSourceOperand(expCast.makeSystemCast(source, type, length, scale));
            return;
        }

        dtInterface sourceData = source.getData();
        if (sourceData == null)
        {
            // A source without a data type raises 25205.
            throw new dbexcpException(25205);
        }
        if (needsCast(sourceData, targetData))
        {
            assign.setSourceOperand(expCast.makeSystemCast(source, type, length, scale));
        }
    }

    // True when the source value is of another kind than the target column.
    static boolean needsCast(dtInterface source, dtInterface target)
    {
        int sb = source.getBaseType();
        int tb = target.getBaseType();
        // Different base types always need a cast.
        if (sb != tb)
        {
            return true;
        }
        // For datetime and LOB, the SQL type must match as well, so a date into a timestamp is
        // cast. Numbers and text are not cast between their own SQL types.
        if (tb == dtConstants.DT_BASE_DATETIME || tb == dtConstants.DT_BASE_LOB)
        {
            return source.getSQLType() != target.getSQLType();
        }
        return false;
    }

    // The default value of the destination column as a source expression: a null of the
    // column type for no default or DEFAULT NULL, the DEFAULT kept for an identity column, else
    // the default literal cast to the column type.
    private expInterface defaultValue(expDefault source, expInterface target,
                                      dtInterface targetData)
        throws dbexcpException
    {
        defColumn column = null;
        // Only a column reference supplies a column definition; any other target counts as having
        // no default.
        if (target instanceof expColumn && ((expColumn) target).getColumnRef() != null)
        {
            column = ((expColumn) target).getColumnRef().getRefDefColumn();
        }
        if (column != null && column.isIdentity())
        {
            source.setData(nullOf(targetData));
            return source;
        }
        parseToken token = (column == null) ? null : column.getColumnDefault();
        // A default token of type 127, or one with neither data nor text, counts as no default.
        if (token == null || token.getType() == 127
            || (token.getData() == null && token.getStringValue() == null))
        {
            return new expNull(nullOf(targetData));
        }
        dtInterface value = token.getData();
        if (value == null)
        {
            // Text defaults become an untyped-text literal, with their quotes removed.
            dtString text = new dtString(unquote(token.getStringValue()));
            text.setSQLType(12);
            value = text;
        }
        expInterface literal = new expLiteral(value);
        if (needsCast(value, targetData))
        {
            literal = expCast.makeSystemCast(literal, targetData.getSQLType(),
                targetData.getPrecision(), targetData.getScale());
        }
        return literal;
    }

    // Text of a default kept with its quotes ('it''s') loses them.
    private static String unquote(String text)
    {
        // Examples: 'it''s' gives it's, '' gives an empty string, and text not wrapped in quotes
        // (such as 'x) is returned unchanged.
        if (text.length() >= 2 && text.charAt(0) == '\'' && text.charAt(text.length() - 1) == '\'')
        {
            StringBuffer result = new StringBuffer();
            for (int i = 1; i < text.length() - 1; i++)
            {
                char c = text.charAt(i);
                result.append(c);
                // A doubled quote gives one quote; a lone inner quote is kept as it is.
                if (c == '\'' && i + 1 < text.length() - 1 && text.charAt(i + 1) == '\'')
                {
                    i++;
                }
            }
            return result.toString();
        }
        return text;
    }

    // A null value of the target's type.
    static dtInterface nullOf(dtInterface target) throws dbexcpException
    {
        // When the SQL type has no data object, a dtString holds the null, still typed as the
        // target.
        dtInterface result = dtBase.generateDataForSQLDataType(target.getSQLType());
        if (result == null)
        {
            result = new dtString();
        }
        result.setSQLType(target.getSQLType());
        result.setPrecision(target.getPrecision());
        result.setScale(target.getScale());
        result.setDeclaredScale(target.getDeclaredScale());
        result.setDataFitInPage(true);
        result.setNull(true);
        return result;
    }
}
