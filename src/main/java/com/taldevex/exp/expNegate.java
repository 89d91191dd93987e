package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;
import com.taldevex.tcheck.tcheckChecker;

import java.math.BigDecimal;

// Unary minus of one operand; the result has the operand's type.
public class expNegate extends expOperator
{
    public expNegate(expInterface operand)
    {
        addOperand(operand);
    }

    public int getNumberOfOperands()
    {
        return 1;
    }

    protected void evaluateOperator() throws dbexcpException
    {
        dtInterface a = getOperand(0).getData();
        // Numeric data set by type checking gives the result type; otherwise the type is derived
        // here from the operand.
        dtInterface type = getData();
        if (!(type instanceof dtNumber))
        {
            type = expArithmeticTypeChecker.resultType(expArithmeticTypeChecker.OP_NEGATE, a, null);
        }
        dtNumber result = expBinaryOperator.newResult(type);
        // A NULL operand leaves the result a null of that type.
        if (a != null && !a.isNull())
        {
            BigDecimal r = expBinaryOperator.numberOf(a).negate();
            // Negating can leave the type's range, so the value is checked and 25203 is raised
            // with it.
            if (!dtNumber.fitsType(r, result.getSQLType(), 0, 0))
            {
                throw new dbexcpException(25203, r.toPlainString());
            }
            result.setValue(r);
        }
        setData(result);
    }

    public tcheckChecker getTypeChecker()
    {
        return new expArithmeticTypeChecker();
    }

    public String toString()
    {
        return "-" + super.toString();
    }
}
