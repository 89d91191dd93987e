package com.taldevex.dt;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Numeric data type (exact and approximate numbers).
 * <p>
 * Every numeric type (SMALLINT 5, INTEGER 4, BIGINT 9, NUMERIC 2, DECIMAL 3, FLOAT 6, REAL 7,
 * DOUBLE 8) keeps its value in one self-describing byte form, so the bytes of any two numbers
 * compare under unsigned byte order (bufferRange.compareTo, shorter first) as the numbers do:
 * <pre>
 *   zero      0x80
 *   positive  0xC0, exponent, mantissa bytes
 *   negative  0x40, complemented exponent, complemented mantissa bytes, 0xFF
 * </pre>
 * The value is 0.m1m2..mk (base 100) times 100^exponent, with m1 not zero and no trailing zero
 * digit pair. The exponent is two bytes big-endian, biased by 0x8000 (complemented, 0xFFFF
 * minus the biased value, for negatives). A positive mantissa byte is the digit pair plus 1
 * (1..100); a negative one is 100 minus the pair (1..100), and the 0xFF end byte makes a shorter
 * negative mantissa (smaller magnitude) sort after a longer one with the same start. Equal numbers
 * have equal bytes, whatever their type or scale; the scale of a value is kept apart (getScale)
 * and used only for display. Approximate values are stored as the shortest decimal text of the
 * double.
 */
public class dtNumber extends dtBase
{
    /**
     * These class bytes put every negative below zero and zero below every positive, so the first
     * byte settles any sign difference.
     */
    private static final int CLASS_NEGATIVE = 0x40;
    private static final int CLASS_ZERO = 0x80;
    private static final int CLASS_POSITIVE = 0xC0;
    private static final int NEGATIVE_END = 0xFF;
    private static final int EXPONENT_BIAS = 0x8000;

    private static final BigDecimal MIN_SMALLINT = BigDecimal.valueOf(MIN_DT_SMALLINT);
    private static final BigDecimal MAX_SMALLINT = BigDecimal.valueOf(MAX_DT_SMALLINT);
    private static final BigDecimal MIN_INT = BigDecimal.valueOf(MIN_DT_INT);
    private static final BigDecimal MAX_INT = BigDecimal.valueOf(MAX_DT_INT);
    private static final BigDecimal MIN_BIGINT = BigDecimal.valueOf(MIN_DT_BIGINT);
    private static final BigDecimal MAX_BIGINT = BigDecimal.valueOf(MAX_DT_BIGINT);

    public dtNumber()
    {
    }

    // Parses the number text (digits with an optional sign, point and exponent; blanks around
    // it are ignored). A null text gives a null value. Text with an exponent is approximate.
    public dtNumber(String value) throws dbexcpException
    {
        // A null text marks SQL NULL and leaves type, scale and precision unset.
        if (value == null)
        {
            setNull(true);
            return;
        }
        String text = value.trim();
        BigDecimal number = parse(text);
        // Only an exponent makes the text approximate: 1.5 is DECIMAL, 1.5e0 is DOUBLE.
        boolean approximate = (text.indexOf('e') >= 0 || text.indexOf('E') >= 0);
        setExact(!approximate);
        if (approximate)
        {
            setSQLType(8);
        }
        else if (text.indexOf('.') >= 0)
        {
            // Any point gives DECIMAL, even 5.0, which would fit INTEGER.
            setSQLType(3);
        }
        else if (number.compareTo(MIN_INT) >= 0 && number.compareTo(MAX_INT) <= 0)
        {
            setSQLType(4);
        }
        else if (number.compareTo(MIN_BIGINT) >= 0 && number.compareTo(MAX_BIGINT) <= 0)
        {
            setSQLType(9);
        }
        else
        {
            // An integer beyond the BIGINT range falls back to DECIMAL.
            setSQLType(3);
        }
        if (approximate)
        {
            // An approximate value too large for a double becomes infinite and is refused with
            // 25203.
            setValue(number.doubleValue());
        }
        else
        {
            setValue(number);
        }
        // Approximate values keep scale 0. "1.50" gives scale 2 and precision 3, and "0.05" gives
        // 2 and 3.
        int scale = approximate ? 0 : Math.max(0, number.scale());
        setScale(scale);
        setDeclaredScale(scale);
        setPrecision(digitCount(number, scale));
    }

    public dtNumber(int value) throws dbexcpException
    {
        setExact(true);
        setSQLType(4);
        setPrecision(10);
        setValue(BigDecimal.valueOf(value));
    }

    public dtNumber(long value) throws dbexcpException
    {
        setExact(true);
        setSQLType(9);
        setPrecision(19);
        setValue(BigDecimal.valueOf(value));
    }

    public dtNumber(double value) throws dbexcpException
    {
        setExact(false);
        setSQLType(8);
        setPrecision(15);
        setValue(value);
    }

    public dtNumber(BigDecimal value) throws dbexcpException
    {
        setExact(true);
        setSQLType(3);
        // The scale of 1.50 stays 2 for display, though the stored bytes drop the zero. A negative
        // scale counts as 0, so 1E+3 gets scale 0 and precision 4.
        int scale = Math.max(0, value.scale());
        setScale(scale);
        setDeclaredScale(scale);
        setPrecision(digitCount(value, scale));
        setValue(value);
    }

    public int getBaseType()
    {
        return DT_BASE_NUMERIC;
    }

    // Characters needed to show any value of the type: sign, digits and point.
    public int getDisplaySize()
    {
        // SMALLINT needs a sign plus 5 digits; INTEGER (11) and BIGINT (20) follow the same rule.
        switch (getSQLType())
        {
            case 5:
                return 6;
            case 4:
                return 11;
            case 9:
                return 20;
            case 7:
                return 13;
            case 6:
            case 8:
                return 22;
            default:
                break;
        }
        int precision = getPrecision();
        if (precision <= 0)
        {
            return DT_NUMBER_DEFAULT_SIZE;
        }
        // Sign and digits, plus a point when there is a scale: DECIMAL(5,2) gives 7, as in
        // -123.45.
        return precision + (getScale() > 0 ? 2 : 1);
    }

    /////////////////////////////// value access ///////////////////////////////

    // True for FLOAT, REAL and DOUBLE, and for an untyped value marked inexact.
    public boolean isApproximate()
    {
        int type = getSQLType();
        // Type 0 is untyped, so the exact flag decides.
        return type == 6 || type == 7 || type == 8 || (type == 0 && !isExact());
    }

    // The value as a BigDecimal (with no trailing zeros), or null for SQL NULL.
    public BigDecimal bigDecimalValue() throws dbexcpException
    {
        if (isNull())
        {
            return null;
        }
        return decode(getBufferRange());
    }

    public double doubleValue() throws dbexcpException
    {
        return checkedValue().doubleValue();
    }

    public int intValue() throws dbexcpException
    {
        // The range check comes first because BigDecimal.intValue wraps silently. Any fraction is
        // dropped, so 12.9 gives 12.
        BigDecimal value = checkedValue();
        checkRange(value, MIN_INT, MAX_INT);
        return value.intValue();
    }

    public long longValue() throws dbexcpException
    {
        BigDecimal value = checkedValue();
        checkRange(value, MIN_BIGINT, MAX_BIGINT);
        return value.longValue();
    }

    public short shortValue() throws dbexcpException
    {
        BigDecimal value = checkedValue();
        checkRange(value, MIN_SMALLINT, MAX_SMALLINT);
        return value.shortValue();
    }

    // Stores the value in a new buffer, clearing null.
    public void setValue(BigDecimal value) throws dbexcpException
    {
        setBufferRange(new bufferRange(encode(value)));
    }

    // Stores an approximate value through its shortest decimal text.
    public void setValue(double value) throws dbexcpException
    {
        // NaN and infinity have no stored form.
        if (Double.isNaN(value) || Double.isInfinite(value))
        {
            throw new dbexcpException(25203, Double.toString(value));
        }
        // Double.toString gives the shortest text that reads back as the same double, so 0.1 is
        // stored as 0.1, not as its binary expansion.
        setValue(new BigDecimal(Double.toString(value)));
    }

    // Java object of the value: Short, Integer, Long, BigDecimal, Float or Double by SQL type.
    public Object getValue() throws dbexcpException
    {
        if (isNull())
        {
            return null;
        }
        BigDecimal value = decode(getBufferRange());
        switch (getSQLType())
        {
            case 5:
                return new Short(value.shortValue());
            case 4:
                return new Integer(value.intValue());
            case 9:
                return new Long(value.longValue());
            case 7:
                return new Float(value.floatValue());
            case 6:
            case 8:
                return new Double(value.doubleValue());
            default:
                break;
        }
        if (isApproximate())
        {
            return new Double(value.doubleValue());
        }
        // Exact values come back padded to the scale, because the stored bytes keep no trailing
        // zeros.
        return withScale(value);
    }

    /////////////////////////////// assignment checks ///////////////////////////////

    // Returns the value text cut to the given precision (significant digits), or null when no
    // cut is needed.
    public String truncateExcessPrecision(int precision) throws dbexcpException
    {
        if (isNull() || precision <= 0)
        {
            return null;
        }
        BigDecimal value = decode(getBufferRange());
        if (value.signum() == 0 || value.precision() <= precision)
        {
            return null;
        }
        // Digits are cut toward zero and trailing zeros dropped. 123.456 cut to 4 digits gives
        // 123.4, and 123456 cut to 2 gives the text 1.2E+5.
        BigDecimal cut = value.round(new java.math.MathContext(precision,
            java.math.RoundingMode.DOWN)).stripTrailingZeros();
        return cut.toString();
    }

    // Gives a copy of the value for an exact target of the given type: digits beyond the scale
    // are cut off, and the value must fit the type (SMALLINT, INTEGER, BIGINT) or the precision
    // (NUMERIC, DECIMAL), else 25203 unless errors are deferred.
    public dtNumber truncateExcessScaleAndEnforcePrecision(int sqlType, int precision, int scale,
                                                           boolean deferErrors)
        throws dbexcpException
    {
        // The result carries the target type, precision and scale even when it is NULL.
        dtNumber result = new dtNumber();
        result.setSQLType(sqlType);
        result.setExact(true);
        result.setPrecision(precision);
        result.setScale(scale);
        result.setDeclaredScale(scale);
        if (isNull())
        {
            result.setNull(true);
            return result;
        }
        BigDecimal value = decode(getBufferRange());
        // Integer types keep no fraction digits; other types keep the declared scale.
        int keep = (sqlType == 5 || sqlType == 4 || sqlType == 9) ? 0 : Math.max(0, scale);
        if (value.scale() > keep)
        {
            // Cutting goes toward zero: 12.79 into INTEGER gives 12, and -12.79 gives -12.
            value = value.setScale(keep, java.math.RoundingMode.DOWN);
        }
        // With errors deferred, the value is stored even when it does not fit. The error text
        // shows the value before the cut.
        if (!deferErrors && !fitsType(value, sqlType, precision, scale))
        {
            throw new dbexcpException(25203, toString());
        }
        result.setValue(value);
        return result;
    }

    // True when the value fits an exact type of the given precision and scale.
    public static boolean fitsType(BigDecimal value, int sqlType, int precision, int scale)
    {
        switch (sqlType)
        {
            case 5:
                return value.compareTo(MIN_SMALLINT) >= 0 && value.compareTo(MAX_SMALLINT) <= 0;
            case 4:
                return value.compareTo(MIN_INT) >= 0 && value.compareTo(MAX_INT) <= 0;
            case 9:
                return value.compareTo(MIN_BIGINT) >= 0 && value.compareTo(MAX_BIGINT) <= 0;
            case 7:
                // REAL checks only the magnitude. No type checks its fraction digits here.
                return value.abs().compareTo(new BigDecimal(MAX_DT_REAL)) <= 0;
            default:
                break;
        }
        // A precision of 0 or less sets no bound.
        if (precision <= 0)
        {
            return true;
        }
        // digits before the point may not exceed precision - scale
        BigDecimal whole = value.abs().setScale(0, java.math.RoundingMode.DOWN);
        // A value below 1 has no whole digits. DECIMAL(5,2) takes up to 999.99, while 1000 fails.
        int wholeDigits = (whole.signum() == 0) ? 0 : whole.precision();
        return wholeDigits <= precision - Math.max(0, scale);
    }

    /////////////////////////////// text ///////////////////////////////

    // Exact values show the declared scale (1.5 with scale 2 shows 1.50); approximate values
    // show as a Java double does.
    public String toString()
    {
        if (isNull())
        {
            return null;
        }
        try
        {
            BigDecimal value = decode(getBufferRange());
            if (isApproximate())
            {
                return Double.toString(value.doubleValue());
            }
            return withScale(value).toPlainString();
        }
        catch (dbexcpException e)
        {
            // A value that cannot be decoded shows as null instead of throwing.
            return null;
        }
    }

    // Most bytes the stored form of a value of the type takes: class byte, two exponent bytes,
    // one byte per digit pair (one more pair when the point splits a pair), and the end byte of
    // a negative value. The precision is in decimal digits; 0 means the most a number can have.
    public static int getStorageLength(int sqlType, int precision)
    {
        int digits;
        switch (sqlType)
        {
            case 5:
                digits = 5;
                break;
            case 4:
                digits = 10;
                break;
            case 9:
                digits = 19;
                break;
            case 6:
            case 7:
            case 8:
                digits = 17;
                break;
            default:
                // Precision 0 counts as MAX_PRECISION digits.
                digits = (precision > 0) ? precision : MAX_PRECISION;
                break;
        }
        // Precision 5 gives 4 + 3 = 7 bytes, since 1.2345 needs the pairs 01 23 45.
        return 4 + (digits + 2) / 2;
    }

    /////////////////////////////// helpers ///////////////////////////////

    // Parses number text; 78003 when it is no number.
    public static BigDecimal parse(String text) throws dbexcpException
    {
        String t = text.trim();
        // A leading + is removed before parsing. Empty or other text raises 78003 with the text as
        // given.
        if (t.length() > 0 && t.charAt(0) == '+')
        {
            t = t.substring(1);
        }
        try
        {
            return new BigDecimal(t);
        }
        catch (NumberFormatException e)
        {
            throw new dbexcpException(78003, text);
        }
    }

    // The value padded with zeros to the scale of this number.
    private BigDecimal withScale(BigDecimal value)
    {
        int scale = Math.max(0, getScale());
        // The value is padded to the scale, so 1.5 with scale 2 gives 1.50. A longer fraction is
        // kept as it is.
        if (value.scale() < scale)
        {
            return value.setScale(scale);
        }
        // A negative scale, as in 1E+3 after stripped zeros, is set to 0 so plain text reads 1000.
        if (value.scale() < 0)
        {
            return value.setScale(0);
        }
        return value;
    }

    /**
     * This backs the primitive getters; SQL NULL raises 25202, since no primitive can hold it.
     */
    private BigDecimal checkedValue() throws dbexcpException
    {
        if (isNull())
        {
            throw new dbexcpException(25202);
        }
        return decode(getBufferRange());
    }

    private static void checkRange(BigDecimal value, BigDecimal min, BigDecimal max)
        throws dbexcpException
    {
        if (value.compareTo(min) < 0 || value.compareTo(max) > 0)
        {
            throw new dbexcpException(25203, value.toPlainString());
        }
    }

    // Digits needed to hold the value with the given scale.
    private static int digitCount(BigDecimal value, int scale)
    {
        BigDecimal whole = value.abs().setScale(0, java.math.RoundingMode.DOWN);
        // The whole part counts at least one digit, so 0.05 with scale 2 needs 3.
        int wholeDigits = (whole.signum() == 0) ? 1 : whole.precision();
        return wholeDigits + scale;
    }

    // The stored bytes of a value.
    public static byte[] encode(BigDecimal value) throws dbexcpException
    {
        // Example: 123.45 is stored as C0 80 02 02 18 2E, and -123.45 as 40 7F FD 63 4D 37 FF.
        int sign = value.signum();
        if (sign == 0)
        {
            return new byte[] {(byte) CLASS_ZERO};
        }
        BigDecimal norm = value.abs().stripTrailingZeros();
        String digits = norm.unscaledValue().toString();
        // value = 0.digits * 10^e10
        long e10 = (long) digits.length() - norm.scale();
        // An odd power of ten becomes even through a leading 0, so the digits split into base-100
        // pairs. The & 1 test also holds for a negative e10.
        if ((e10 & 1) != 0)
        {
            digits = "0" + digits;
            e10++;
        }
        // A trailing 0 completes the last pair. That pair is never 00, since trailing zeros were
        // stripped.
        if ((digits.length() & 1) != 0)
        {
            digits = digits + "0";
        }
        long exponent = e10 / 2;
        // The biased exponent must fit two bytes, so only exponents -32768..32767 are stored. Any
        // other exponent raises 25203.
        if (exponent < -EXPONENT_BIAS || exponent >= EXPONENT_BIAS)
        {
            throw new dbexcpException(25203, value.toString());
        }
        int pairs = digits.length() / 2;
        int biased = (int) exponent + EXPONENT_BIAS;
        byte[] result = new byte[3 + pairs + (sign < 0 ? 1 : 0)];
        if (sign > 0)
        {
            result[0] = (byte) CLASS_POSITIVE;
        }
        else
        {
            result[0] = (byte) CLASS_NEGATIVE;
            // Complementing the exponent makes a larger magnitude sort lower among negatives.
            biased = 0xFFFF - biased;
        }
        result[1] = (byte) (biased >> 8);
        result[2] = (byte) biased;
        for (int i = 0; i < pairs; i++)
        {
            int pair = (digits.charAt(2 * i) - '0') * 10 + (digits.charAt(2 * i + 1) - '0');
            // Mantissa bytes of either sign fall in 1..100, so none can equal the 0xFF end byte.
            result[3 + i] = (byte) (sign > 0 ? pair + 1 : 100 - pair);
        }
        if (sign < 0)
        {
            result[result.length - 1] = (byte) NEGATIVE_END;
        }
        return result;
    }

    // The value held in stored bytes.
    public static BigDecimal decode(bufferRange range) throws dbexcpException
    {
        int length = range.getLength();
        // Zero takes one byte, so an empty range holds no number.
        if (length < 1)
        {
            throw new dbexcpException(25033, "empty number");
        }
        int kind = range.getByte(0) & 0xFF;
        if (kind == CLASS_ZERO)
        {
            return BigDecimal.ZERO;
        }
        // A nonzero number needs a class byte, two exponent bytes and at least one digit pair.
        if ((kind != CLASS_POSITIVE && kind != CLASS_NEGATIVE) || length < 4)
        {
            throw new dbexcpException(25033, "bad number format");
        }
        boolean negative = (kind == CLASS_NEGATIVE);
        int biased = ((range.getByte(1) & 0xFF) << 8) | (range.getByte(2) & 0xFF);
        if (negative)
        {
            biased = 0xFFFF - biased;
        }
        int exponent = biased - EXPONENT_BIAS;
        StringBuffer digits = new StringBuffer(2 * length);
        int pairs = 0;
        for (int i = 3; i < length; i++)
        {
            int b = range.getByte(i) & 0xFF;
            // A negative mantissa ends at 0xFF, and any bytes after it are not read.
            if (negative && b == NEGATIVE_END)
            {
                break;
            }
            // A byte outside 1..100 cannot come from encode, so it is rejected.
            int pair = negative ? 100 - b : b - 1;
            if (pair < 0 || pair > 99)
            {
                throw new dbexcpException(25033, "bad number format");
            }
            digits.append((char) ('0' + pair / 10)).append((char) ('0' + pair % 10));
            pairs++;
        }
        // From C0 80 02 02 18 2E: pairs 01 23 45 and exponent 2 give 012345 with scale 6 - 4 = 2,
        // which is 123.45. Trailing zeros are stripped, so any display scale is lost here.
        BigInteger unscaled = new BigInteger(digits.toString());
        if (negative)
        {
            unscaled = unscaled.negate();
        }
        // 0.p1..pk * 100^e = p1..pk * 10^(2e - 2k)
        return new BigDecimal(unscaled, 2 * pairs - 2 * exponent).stripTrailingZeros();
    }
}
