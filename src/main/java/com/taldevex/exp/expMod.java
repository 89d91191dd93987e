package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;

import java.math.BigDecimal;
import java.math.RoundingMode;

// MOD function: the remainder of the first integer divided by the second, with the sign of the first; NULL when either is NULL, 25211 for a zero divisor.
public class expMod extends expSQLFunction
{
    public dtInterface generateResult() throws dbexcpException
    {
        dtInterface dividend = getOperand(0).getData();
        dtInterface divisor = getOperand(1).getData();
        if (isNullValue(dividend) || isNullValue(divisor))
        {
            return nullNumber();
        }
        if (!(dividend instanceof dtNumber) || !(divisor instanceof dtNumber))
        {
            throw new dbexcpException(78006);
        }
        // Both operands are truncated toward zero first: MOD(7.9, 2.5) is MOD(7, 2), which is 1.
        BigDecimal d = ((dtNumber) divisor).bigDecimalValue().setScale(0, RoundingMode.DOWN);
        // Tested after truncation, so a divisor of 0.5 also gives 25211.
        if (d.signum() == 0)
        {
            throw new dbexcpException(25211);
        }
        BigDecimal n = ((dtNumber) dividend).bigDecimalValue().setScale(0, RoundingMode.DOWN);
        // remainder keeps the dividend's sign: MOD(-7, 2) is -1.
        return new dtNumber(n.remainder(d));
    }

    public int getFunctionID()
    {
        return 120;
    }
}
