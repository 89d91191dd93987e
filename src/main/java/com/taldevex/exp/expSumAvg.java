package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtConstants;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;

import java.math.BigDecimal;
import java.math.RoundingMode;

// Common part of SUM and AVG over numbers: the result has the argument's type (an integer
// AVG drops the fraction, a DECIMAL AVG keeps the argument's scale); NULL for a group without
// values; a sum out of the type's range raises 25203.
public abstract class expSumAvg extends expAggFunction
{
    /**
     * Exact running total for non-approximate arguments; null until the first reset.
     */
    private BigDecimal sum;
    /**
     * Running total used in place of sum when the argument type is approximate.
     */
    private double approximateSum;
    /**
     * Values accumulated; zero means the group had none, and the result stays NULL.
     */
    private long count;

    protected void resetValue()
    {
        sum = BigDecimal.ZERO;
        approximateSum = 0;
        count = 0;
    }

    protected void accumulateValue(dtInterface value) throws dbexcpException
    {
        if (value.getBaseType() != dtConstants.DT_BASE_NUMERIC)
        {
            throw new dbexcpException(78002);
        }
        // Accumulating before any resetValue call starts from a zero total rather than failing on
        // a null sum.
        if (sum == null)
        {
            resetValue();
        }
        BigDecimal number = ((dtNumber) value).bigDecimalValue();
        if (isApproximate())
        {
            approximateSum += number.doubleValue();
        }
        else
        {
            sum = sum.add(number);
        }
        count++;
    }

    public dtInterface generateResult() throws dbexcpException
    {
        dtInterface type = getOperand(0).getData();
        dtNumber result = expBinaryOperator.newResult(type);
        // With no values, the new result is returned unset, which is the NULL of the class rule.
        if (count == 0)
        {
            return result;
        }
        if (isApproximate())
        {
            // The approximate path has no range check and no scale handling.
            result.setValue(isAverage() ? approximateSum / count : approximateSum);
            return result;
        }
        BigDecimal value = sum;
        if (isAverage())
        {
            // Example: DECIMAL scale 2, sum 10.00 over 3 rows gives 3.33, and an integer sum of 10
            // gives 3. DOWN truncates toward zero, so -10 gives -3.
            int scale = expArithmeticTypeChecker.isInteger(type.getSQLType())
                ? 0 : Math.max(0, Math.max(type.getScale(), sum.scale()));
            value = sum.divide(BigDecimal.valueOf(count), scale, RoundingMode.DOWN);
        }
        // A SUM can leave the argument type's range even when every value fit.
        if (!dtNumber.fitsType(value, type.getSQLType(), 0, 0))
        {
            throw new dbexcpException(25203, value.toPlainString());
        }
        result.setValue(value);
        return result;
    }

    private boolean isApproximate()
    {
        return expArithmeticTypeChecker.isApproximate(getOperand(0).getData());
    }

    // True for AVG, false for SUM.
    protected abstract boolean isAverage();
}
