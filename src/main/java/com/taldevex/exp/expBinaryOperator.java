package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;

import java.math.BigDecimal;
import java.math.RoundingMode;

// Operator with exactly two operands.
public abstract class expBinaryOperator extends expOperator
{
    public int getNumberOfOperands()
    {
        return 2;
    }

    // Computes the arithmetic operation (an expArithmeticTypeChecker code) on the evaluated
    // operands into a new number of the result type; NULL when an operand is NULL.
    protected void evaluateArithmetic(int op) throws dbexcpException
    {
        dtInterface a = getOperand(0).getData();
        dtInterface b = getOperand(1).getData();
        dtInterface type = getData();
        // Without a number type from type checking, the result type is worked out from the operand
        // values now.
        if (!(type instanceof dtNumber))
        {
            type = expArithmeticTypeChecker.resultType(op, a, b);
        }
        dtNumber result = newResult(type);
        // A NULL operand gives a NULL of the result type, and a zero divisor is not checked in
        // that case.
        if (a == null || b == null || a.isNull() || b.isNull())
        {
            result.setNull(true);
        }
        else if (result.isApproximate())
        {
            // Double arithmetic: only a zero divisor raises 25211; no range check is made on the
            // result.
            double x = numberOf(a).doubleValue();
            double y = numberOf(b).doubleValue();
            double r;
            switch (op)
            {
                case expArithmeticTypeChecker.OP_ADD:
                    r = x + y;
                    break;
                case expArithmeticTypeChecker.OP_SUBTRACT:
                    r = x - y;
                    break;
                case expArithmeticTypeChecker.OP_MULTIPLY:
                    r = x * y;
                    break;
                default:
                    if (y == 0)
                    {
                        throw new dbexcpException(25211);
                    }
                    r = x / y;
                    break;
            }
            result.setValue(r);
        }
        else
        {
            BigDecimal x = numberOf(a);
            BigDecimal y = numberOf(b);
            BigDecimal r;
            switch (op)
            {
                case expArithmeticTypeChecker.OP_ADD:
                    r = x.add(y);
                    break;
                case expArithmeticTypeChecker.OP_SUBTRACT:
                    r = x.subtract(y);
                    break;
                case expArithmeticTypeChecker.OP_MULTIPLY:
                    r = x.multiply(y);
                    break;
                default:
                    if (y.signum() == 0)
                    {
                        throw new dbexcpException(25211);
                    }
                    // Division cuts toward zero (DOWN). Integer 7 / 2 gives 3 and -7 / 2 gives -3;
                    // DECIMAL 1 / 3 at scale 6 gives 0.333333.
                    int scale = expArithmeticTypeChecker.isInteger(result.getSQLType())
                        ? 0 : Math.max(0, result.getScale());
                    r = x.divide(y, scale, RoundingMode.DOWN);
                    break;
            }
            if (expArithmeticTypeChecker.isInteger(result.getSQLType()) && r.scale() > 0)
            {
                // an operand that was no integer (a marker's value taken as it is)
                r = r.setScale(0, RoundingMode.DOWN);
            }
            // A value that does not fit the result SQL type raises 25203 with its plain digits.
            if (!dtNumber.fitsType(r, result.getSQLType(), 0, 0))
            {
                throw new dbexcpException(25203, r.toPlainString());
            }
            result.setValue(r);
        }
        setData(result);
    }

    // A new null number of the given result type.
    static dtNumber newResult(dtInterface type) throws dbexcpException
    {
        dtNumber result = new dtNumber();
        result.setSQLType(type.getSQLType());
        // With SQL type 0, exactness comes from isApproximate on the type object; otherwise it
        // comes from the SQL type.
        result.setExact(type.getSQLType() == 0
            ? !expArithmeticTypeChecker.isApproximate(type)
            : !(type.getSQLType() == 6 || type.getSQLType() == 7 || type.getSQLType() == 8));
        result.setPrecision(type.getPrecision());
        result.setScale(type.getScale());
        result.setDeclaredScale(type.getDeclaredScale());
        result.setNull(true);
        return result;
    }

    // The number held by an operand value; text is read as a number (78003 when it is none).
    static BigDecimal numberOf(dtInterface data) throws dbexcpException
    {
        if (data instanceof dtNumber)
        {
            return ((dtNumber) data).bigDecimalValue();
        }
        return dtNumber.parse(data.toString());
    }
}
