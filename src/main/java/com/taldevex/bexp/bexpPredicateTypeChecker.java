package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtConstants;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expCast;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expMarker;
import com.taldevex.exp.expNull;
import com.taldevex.tcheck.tcheckChecker;

// Type checker of the predicates: every predicate yields a BOOLEAN.
//
// A comparison (=, <>, <, <=, >, >=) needs operands that compare as stored bytes: numbers of
// any numeric type compare as they are; a marker takes the other operand's type (78001 when
// both are markers); character text compared with a number is cast to DECIMAL (DOUBLE when the
// number is approximate), with a date, time or timestamp to that type, with a boolean to
// BOOLEAN; a date compared with a timestamp is cast to TIMESTAMP. NULL compares with anything.
// Other mixes raise 78002. The operands of AND, OR and NOT must be booleans; a marker there is
// cast to BOOLEAN. LIKE takes character data (10015 for other data); a marker there is cast
// to VARCHAR.
public class bexpPredicateTypeChecker implements tcheckChecker, BexpOperatorCodes
{
    public void typeCheck(Object o) throws dbexcpException
    {
        bexpPredicate predicate = (bexpPredicate) o;
        dtInterface result = predicate.getData();
        // A result holder that is not a boolean or has no buffer bytes is replaced, as
        // bexpTruth.resultOf does at evaluation.
        if (!(result instanceof dtBoolean) || result.getBufferRange() == null
            || result.getBufferRange().getLength() < 1)
        {
            predicate.setData(bexpTruth.newResult());
        }

        switch (predicate.getRelationalOperator())
        {
            case BEXP_EQUALS:
            case BEXP_NOT_EQUALS:
            case BEXP_LESS_THAN:
            case BEXP_LESS_THAN_OR_EQUALS:
            case BEXP_GREATER_THAN:
            case BEXP_GREATER_THAN_OR_EQUALS:
                checkComparison(predicate);
                break;
            case BEXP_AND:
            case BEXP_OR:
            case BEXP_NOT:
                checkBooleanOperands(predicate);
                break;
            case BEXP_LIKE:
            case BEXP_NOT_LIKE:
                checkTextOperands(predicate);
                break;
            // IS NULL, IS NOT NULL and any other operator get no operand type check.
            default:
                break;
        }
    }

    private void checkComparison(bexpPredicate predicate) throws dbexcpException
    {
        expInterface left = predicate.getOperand(0);
        expInterface right = predicate.getOperand(1);
        if (left instanceof expMarker && right instanceof expMarker)
        {
            throw new dbexcpException(78001);
        }
        // A single marker takes the other operand's exact type, precision and scale, and nothing
        // more is checked.
        if (left instanceof expMarker)
        {
            predicate.setOperand(0, castTo(left, right.getData()));
            return;
        }
        if (right instanceof expMarker)
        {
            predicate.setOperand(1, castTo(right, left.getData()));
            return;
        }

        dtInterface l = left.getData();
        dtInterface r = right.getData();
        // A NULL or untyped operand is left as it is and compares with anything.
        if (l == null || r == null || left instanceof expNull || right instanceof expNull)
        {
            return;
        }
        int lb = l.getBaseType();
        int rb = r.getBaseType();
        // The same base type compares directly, whatever the precision or scale; only datetimes of
        // different SQL types need more.
        if (lb == rb)
        {
            if (lb == dtConstants.DT_BASE_DATETIME && l.getSQLType() != r.getSQLType())
            {
                // Only the pair 91 and 93 is reconciled, always by casting the 91 side to 93 with
                // precision 13, whichever side that is; any other datetime pair raises 78002.
                if (l.getSQLType() == 91 && r.getSQLType() == 93)
                {
                    predicate.setOperand(0, expCast.makeSystemCast(left, 93, 13, 0));
                }
                else if (l.getSQLType() == 93 && r.getSQLType() == 91)
                {
                    predicate.setOperand(1, expCast.makeSystemCast(right, 93, 13, 0));
                }
                else
                {
                    throw new dbexcpException(78002);
                }
            }
            return;
        }
        // The text side is always the one cast; two text operands share a base type and never
        // reach this line.
        if (lb == dtConstants.DT_BASE_STRING && isCastableFromText(rb))
        {
            predicate.setOperand(0, castTo(left, r));
        }
        else if (rb == dtConstants.DT_BASE_STRING && isCastableFromText(lb))
        {
            predicate.setOperand(1, castTo(right, l));
        }
        else
        {
            throw new dbexcpException(78002);
        }
    }

    private void checkBooleanOperands(bexpPredicate predicate) throws dbexcpException
    {
        int n = predicate.getNumberOfOperands();
        for (int i = 0; i < n; i++)
        {
            expInterface operand = predicate.getOperand(i);
            if (operand instanceof expMarker)
            {
                // Same SQL type 16 and precision 1 as a predicate's result holder.
                predicate.setOperand(i, expCast.makeSystemCast(operand, 16, 1, 0));
                continue;
            }
            dtInterface data = operand.getData();
            // A NULL literal or an untyped operand passes; any other non-boolean, such as a
            // number, raises 78002.
            if (data != null && !(operand instanceof expNull)
                && data.getBaseType() != dtConstants.DT_BASE_BOOLEAN)
            {
                throw new dbexcpException(78002);
            }
        }
    }

    // LIKE works on text: a marker operand is cast to VARCHAR; any other operand that is not
    // character data raises 10015.
    private void checkTextOperands(bexpPredicate predicate) throws dbexcpException
    {
        int n = predicate.getNumberOfOperands();
        for (int i = 0; i < n; i++)
        {
            expInterface operand = predicate.getOperand(i);
            dtInterface data = operand.getData();
            if (operand instanceof expMarker)
            {
                predicate.setOperand(i, expCast.makeSystemCast(operand, 12, 0, 0));
            }
            else if (!(operand instanceof expNull) && data != null
                && data.getBaseType() != dtConstants.DT_BASE_STRING
                && data.getBaseType() != dtConstants.DT_BASE_LOB)
            {
                throw new dbexcpException(dbexcpConstants.dbexcpLikeOnlyForCharacters);
            }
        }
    }

    private static boolean isCastableFromText(int baseType)
    {
        return baseType == dtConstants.DT_BASE_NUMERIC
            || baseType == dtConstants.DT_BASE_DATETIME
            || baseType == dtConstants.DT_BASE_BOOLEAN;
    }

    // A system cast of the operand to the type of the other operand's value. Text meets a
    // number as an exact DECIMAL of any length (DOUBLE for an approximate number), so no digit
    // is lost.
    private static expInterface castTo(expInterface operand, dtInterface other)
        throws dbexcpException
    {
        // A marker facing an operand of unknown type has nothing to take a type from: 78001, as
        // for two markers.
        if (other == null)
        {
            throw new dbexcpException(78001);
        }
        int type = other.getSQLType();
        int length = other.getPrecision();
        int scale = other.getScale();
        // A marker keeps the other operand's exact type; only text is widened.
        if (other.getBaseType() == dtConstants.DT_BASE_NUMERIC && !(operand instanceof expMarker))
        {
            // Example: text against type 7 is cast to type 8 with precision 15; against any other
            // numeric type it is cast to type 3 with precision 0 and scale 0.
            if (type == 6 || type == 7 || type == 8)
            {
                type = 8;
                length = 15;
            }
            else
            {
                type = 3;
                length = 0;
            }
            scale = 0;
        }
        // Text meeting a datetime or boolean takes that operand's type, precision and scale
        // unchanged.
        return expCast.makeSystemCast(operand, type, length, scale);
    }
}
