package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtConstants;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;
import com.taldevex.tcheck.tcheckChecker;

// Type checker of the arithmetic operators (+, -, *, / and unary minus).
//
// Operands must be numbers: a marker takes the type of the other operand (78001 when there is
// none), character text is cast to DOUBLE, NULL takes the other operand's type, any other type
// raises 78002. The result type:
//   an approximate operand (FLOAT, REAL, DOUBLE)  DOUBLE
//   integer operands only                         BIGINT if one is BIGINT, else INTEGER
//   otherwise                                     DECIMAL, with scale max(s1, s2) for + and -,
//                                                 s1 + s2 for *, max(s1, s2, 6) for /
// Division of integers drops the fraction; DECIMAL division cuts the quotient at the result
// scale.
public class expArithmeticTypeChecker implements tcheckChecker
{
    static final int OP_ADD = 1;
    static final int OP_SUBTRACT = 2;
    static final int OP_MULTIPLY = 3;
    static final int OP_DIVIDE = 4;
    static final int OP_NEGATE = 5;

    // Fewest fraction digits of a DECIMAL quotient.
    static final int MIN_DIVIDE_SCALE = 6;

    public void typeCheck(Object o) throws dbexcpException
    {
        expOperator op = (expOperator) o;
        int n = op.getNumberOfOperands();
        for (int i = 0; i < n; i++)
        {
            expInterface operand = op.getOperand(i);
            dtInterface data = operand.getData();
            if (operand instanceof expMarker)
            {
                // A marker needs exactly one non-marker partner of numeric type. Unary minus on a
                // marker, two markers, or a partner of unknown or non-numeric type all raise
                // 78001.
                dtInterface other = (n == 2) ? op.getOperand(1 - i).getData() : null;
                if (n != 2 || op.getOperand(1 - i) instanceof expMarker || other == null
                    || other.getBaseType() != dtConstants.DT_BASE_NUMERIC)
                {
                    throw new dbexcpException(78001);
                }
                // The marker takes the partner's SQL type, precision and scale.
                op.setOperand(i, expCast.makeSystemCast(operand, other.getSQLType(),
                    other.getPrecision(), other.getScale()));
            }
            else if (operand instanceof expNull || data == null)
            {
                // takes the other operand's type
            }
            else if (data.getBaseType() == dtConstants.DT_BASE_STRING)
            {
                // Text becomes DOUBLE with 15 digits, so '2' + 1 yields a DOUBLE.
                op.setOperand(i, expCast.makeSystemCast(operand, 8, 15, 0));
            }
            else if (data.getBaseType() != dtConstants.DT_BASE_NUMERIC)
            {
                throw new dbexcpException(78002);
            }
        }
        // The result type is worked out from the operands as they stand after the casts above.
        op.setData(resultType(operatorCode(op), op.getOperand(0).getData(),
            (n == 2) ? op.getOperand(1).getData() : null));
    }

    static int operatorCode(expOperator op)
    {
        if (op instanceof expAdd)
        {
            return OP_ADD;
        }
        if (op instanceof expSubtract)
        {
            return OP_SUBTRACT;
        }
        if (op instanceof expMultiply)
        {
            return OP_MULTIPLY;
        }
        if (op instanceof expDivide)
        {
            return OP_DIVIDE;
        }
        // Any operator not listed above counts as unary minus.
        return OP_NEGATE;
    }

    // A null number of the result type of the operation on values of the given types (b is
    // null for unary minus).
    static dtNumber resultType(int op, dtInterface a, dtInterface b) throws dbexcpException
    {
        // A non-numeric operand (NULL, untyped) takes the other operand's type. When neither is
        // numeric, a ends up null.
        if (!isNumber(a))
        {
            a = isNumber(b) ? b : null;
        }
        if (op != OP_NEGATE && !isNumber(b))
        {
            b = a;
        }
        dtNumber result = new dtNumber();
        result.setNull(true);
        if (a == null)
        {
            // no operand has a numeric type: any number
            setType(result, 3, 0, 0);
            return result;
        }
        if (op == OP_NEGATE)
        {
            setType(result, a.getSQLType(), a.getPrecision(), a.getScale());
            // Negation keeps the operand's type, and its exactness follows the operand's.
            result.setExact(!isApproximate(a));
            return result;
        }
        if (isApproximate(a) || isApproximate(b))
        {
            setType(result, 8, 15, 0);
            result.setExact(false);
            return result;
        }
        int ta = a.getSQLType();
        int tb = b.getSQLType();
        if (isInteger(ta) && isInteger(tb))
        {
            // No widening happens here: INTEGER * INTEGER stays INTEGER, and a product that does
            // not fit fails at evaluation.
            if (ta == 9 || tb == 9)
            {
                setType(result, 9, 19, 0);
            }
            else
            {
                setType(result, 4, 10, 0);
            }
            return result;
        }
        // Integer types count as scale 0, and a negative scale counts as 0.
        int s1 = isInteger(ta) ? 0 : Math.max(0, a.getScale());
        int s2 = isInteger(tb) ? 0 : Math.max(0, b.getScale());
        int p1 = precisionOf(a, s1);
        int p2 = precisionOf(b, s2);
        int s;
        int p;
        // Worked example for DECIMAL(5,2) op DECIMAL(7,3): + gives p 8, s 3; * gives p 12, s 5; /
        // gives p 12, s 6, since (5-2)+3+6 = 12.
        switch (op)
        {
            case OP_MULTIPLY:
                s = s1 + s2;
                p = p1 + p2;
                break;
            case OP_DIVIDE:
                s = Math.max(MIN_DIVIDE_SCALE, Math.max(s1, s2));
                p = (p1 - s1) + s2 + s;
                break;
            default:
                s = Math.max(s1, s2);
                // The extra digit holds the carry: 999.99 + 0.01 = 1000.00 needs one more integer
                // digit.
                p = Math.max(p1 - s1, p2 - s2) + s + 1;
                break;
        }
        // Capping the precision while keeping the scale costs integer digits first; the scale is
        // cut only when it exceeds the cap.
        if (p > dtConstants.MAX_PRECISION)
        {
            p = dtConstants.MAX_PRECISION;
        }
        if (s > p)
        {
            s = p;
        }
        setType(result, 3, p, s);
        return result;
    }

    static boolean isNumber(dtInterface data)
    {
        return data != null && data.getBaseType() == dtConstants.DT_BASE_NUMERIC;
    }

    static boolean isInteger(int sqlType)
    {
        return sqlType == 4 || sqlType == 5 || sqlType == 9;
    }

    static boolean isApproximate(dtInterface data)
    {
        int type = data.getSQLType();
        if (type == 6 || type == 7 || type == 8)
        {
            return true;
        }
        // A dtNumber flagged approximate counts as approximate whatever its SQL type.
        return (data instanceof dtNumber) && ((dtNumber) data).isApproximate();
    }

    // Digits of a value type; an unknown precision counts as the most there can be.
    private static int precisionOf(dtInterface data, int scale)
    {
        // Integer types count a fixed number of digits, whatever precision the value holds.
        switch (data.getSQLType())
        {
            case 5:
                return 5;
            case 4:
                return 10;
            case 9:
                return 19;
            default:
                break;
        }
        int p = data.getPrecision();
        // A precision below the scale is raised to it: precision 2 with scale 4 counts as 4
        // digits.
        return (p <= 0) ? dtConstants.MAX_PRECISION : Math.max(p, scale);
    }

    private static void setType(dtNumber result, int sqlType, int precision, int scale)
    {
        result.setSQLType(sqlType);
        result.setExact(!(sqlType == 6 || sqlType == 7 || sqlType == 8));
        result.setPrecision(precision);
        result.setScale(scale);
        // The declared scale always equals the worked-out scale.
        result.setDeclaredScale(scale);
    }
}
