package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtConstants;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Operator used to cast a character or numeric value to one numeric type (SMALLINT 5, INTEGER 4,
 * BIGINT 9, NUMERIC 2, DECIMAL 3, FLOAT 6, REAL 7, DOUBLE 8). Text must be a number (78003
 * otherwise). Integer targets drop the fraction; NUMERIC and DECIMAL drop digits beyond the
 * scale and must fit the precision; REAL values are rounded to float. A value out of the
 * target's range raises 25203.
 */
public class castToNumber extends castBase
{
    private int resultDataType;

    public castToNumber(int resultDataType)
    {
        this.resultDataType = resultDataType;
    }

    public int getResultDataType()
    {
        return resultDataType;
    }

    public void evaluateOperator() throws dbexcpException
    {
        dtInterface source = getSourceData();
        int type = resultDataType;
        int precision = getResultLength();
        // Only NUMERIC and DECIMAL carry a scale, and a negative result scale counts as 0.
        int scale = (type == 2 || type == 3) ? Math.max(0, getResultScale()) : 0;
        // When no length is given, the type's default applies. For NUMERIC and DECIMAL that
        // default is 0, meaning no digit limit.
        if (precision <= 0)
        {
            precision = defaultPrecision(type);
        }

        dtNumber result = new dtNumber();
        if (isSourceNull())
        {
            result.setNull(true);
        }
        else
        {
            BigDecimal value;
            if (source instanceof dtNumber)
            {
                value = ((dtNumber) source).bigDecimalValue();
            }
            else if (source.getBaseType() == dtConstants.DT_BASE_BOOLEAN)
            {
                // A boolean casts to 1 or 0.
                value = ((dtBoolean) source).getBooleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
            }
            else
            {
                // Any other source is parsed from its text form.
                value = dtNumber.parse(source.toString());
            }
            result.setValue(convert(value, type, precision, scale));
        }
        result.setSQLType(type);
        // FLOAT, REAL and DOUBLE are marked approximate; every other type is exact.
        result.setExact(!(type == 6 || type == 7 || type == 8));
        result.setPrecision(precision);
        result.setScale(scale);
        result.setDeclaredScale(scale);
        setData(result);
    }

    // The value as the given numeric type holds it.
    static BigDecimal convert(BigDecimal value, int type, int precision, int scale)
        throws dbexcpException
    {
        switch (type)
        {
            case 5:
            case 4:
            case 9:
            {
                // The fraction is cut toward zero before the range check, so 2.7 becomes 2 and
                // -2.7 becomes -2.
                BigDecimal whole = value.setScale(0, RoundingMode.DOWN);
                if (!dtNumber.fitsType(whole, type, precision, 0))
                {
                    throw new dbexcpException(25203, value.toString());
                }
                return whole;
            }
            case 7:
            {
                // floatValue gives infinity beyond the float range, and that is the only overflow
                // raised here. Values too small for a float become 0 instead.
                float f = value.floatValue();
                if (Float.isInfinite(f))
                {
                    throw new dbexcpException(25203, value.toString());
                }
                // The value is built from the float's shortest decimal text. This way 0.1f yields
                // 0.1 and not its binary expansion 0.100000001490116...
                return new BigDecimal(Float.toString(f));
            }
            case 6:
            case 8:
            {
                // This is the same as REAL, but at double precision.
                double d = value.doubleValue();
                if (Double.isInfinite(d))
                {
                    throw new dbexcpException(25203, value.toString());
                }
                return new BigDecimal(Double.toString(d));
            }
            default:
            {
                // without a precision (a NUMERIC or DECIMAL of no given length) all digits stay
                BigDecimal cut = value;
                // Digits past the scale are cut, not rounded: 1.239 at scale 2 becomes 1.23.
                if (precision > 0 && cut.scale() > scale)
                {
                    cut = cut.setScale(scale, RoundingMode.DOWN);
                }
                if (!dtNumber.fitsType(cut, type, precision, scale))
                {
                    throw new dbexcpException(25203, value.toString());
                }
                return cut;
            }
        }
    }

    // Precision of a numeric type given without a length; 0 (no limit) for NUMERIC and DECIMAL.
    static int defaultPrecision(int type)
    {
        switch (type)
        {
            case 5:
                return 5;
            case 4:
                return 10;
            case 9:
                return 19;
            case 7:
                return 7;
            case 6:
            case 8:
                return 15;
            default:
                return 0;
        }
    }
}
