package com.taldevex.exp;

import com.taldevex.cast.castBase;
import com.taldevex.cast.castMarkerToAny;
import com.taldevex.cast.castOperatorType;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtConstants;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;
import com.taldevex.tcheck.tcheckChecker;

// CAST of operand 0 (the source) to a target type, length and scale.
// A plain expCast (CAST in the statement, or one put in by a type checker) finds the cast
// operator for the source's SQL type and the target type in castOperatorType when it is
// evaluated, and takes that operator's result. The cast operators themselves (castBase
// subclasses) override evaluateOperator.
public class expCast extends expOperator
{
    /**
     * Length and scale stay 0 unless they are set.
     */
    private int targetType;
    private int targetLength;
    private int targetScale;

    // Set for a cast put in by a type checker rather than written in the statement.
    private boolean addedByTypeChecker = false;

    // Cast operator used for the last evaluation, and the source type it was made for.
    private castBase castOperator;
    /**
     * The cast operator is reused across evaluations while the source's SQL type stays the same as
     * this value.
     */
    private int castSourceType;

    public int getNumberOfOperands()
    {
        return 1;
    }

    public void setSourceTarget(expInterface source, int targetType)
    {
        setOperand(0, source);
        this.targetType = targetType;
    }

    public int getTargetType()
    {
        return targetType;
    }

    public int getTargetLength()
    {
        return targetLength;
    }

    public void setTargetLength(int targetLength)
    {
        this.targetLength = targetLength;
    }

    public int getTargetScale()
    {
        return targetScale;
    }

    public void setTargetScale(int targetScale)
    {
        this.targetScale = targetScale;
    }

    public boolean getAddedByTypeChecker()
    {
        return addedByTypeChecker;
    }

    public void setAddedByTypeChecker(boolean flag)
    {
        addedByTypeChecker = flag;
    }

    public tcheckChecker getTypeChecker()
    {
        return new expCastTypeChecker();
    }

    // Gives the cast a null result of its target type, unless it has a result already.
    public void initResultData() throws dbexcpException
    {
        // A second call, as the type checker makes after makeSystemCast, keeps the value that is
        // already there.
        if (getData() != null)
        {
            return;
        }
        dtInterface result = dtBase.generateDataForSQLDataType(targetType);
        // A target type with no data class of its own gets a text value, which still carries the
        // target SQL type.
        if (result == null)
        {
            result = new dtString();
        }
        result.setSQLType(targetType);
        result.setDataFitInPage(true);
        result.setPrecision(targetLength);
        result.setScale(targetScale);
        result.setDeclaredScale(targetScale);
        result.setNull(true);
        setData(result);
    }

    // The target as a data type definition.
    public defDataType getTargetDataType()
    {
        defDataType type = new defDataType();
        type.setType(targetType);
        type.setLength(targetLength);
        type.setScale(targetScale);
        return type;
    }

    // Runs the cast operator for the source type on the evaluated source.
    protected void evaluateOperator() throws dbexcpException
    {
        expInterface source = getOperand(0);
        int sourceType = sqlTypeOf(source.getData());
        // The operator is looked up only on the first evaluation, or when the source's SQL type
        // differs from the last one.
        if (castOperator == null || castSourceType != sourceType)
        {
            castOperator = castOperatorType.getCastOperator(sourceType, targetType);
            castOperator.setResultDataType(getTargetDataType());
            castOperator.setSourceTarget(source, targetType);
            castOperator.setTargetLength(targetLength);
            castOperator.setTargetScale(targetScale);
            castSourceType = sourceType;
        }
        // Set on every evaluation, for a reused operator too: the operator is handed this cast's
        // current result before it runs, and its result is taken back afterwards.
        castOperator.setSourceExpression(source);
        castOperator.setData(getData());
        castOperator.evaluateOperator();
        setData(castOperator.getData());
    }

    // SQL type of a value; a value without one is taken by its kind (a number as DECIMAL, or
    // DOUBLE when inexact, text as VARCHAR, and so on).
    private static int sqlTypeOf(dtInterface value)
    {
        // An SQL type of 0 means the value has none, so its base type decides.
        int type = value.getSQLType();
        if (type != 0)
        {
            return type;
        }
        switch (value.getBaseType())
        {
            case dtConstants.DT_BASE_NUMERIC:
                // Only a dtNumber can count as approximate; every other numeric value takes the
                // exact type.
                return (value instanceof dtNumber && ((dtNumber) value).isApproximate()) ? 8 : 3;
            case dtConstants.DT_BASE_BOOLEAN:
                return 16;
            case dtConstants.DT_BASE_DATETIME:
                return 93;
            case dtConstants.DT_BASE_BINARY:
                return 121;
            case dtConstants.DT_BASE_LOB:
                return 30;
            // Any base type not listed here, text included, falls back to the text type.
            default:
                return 12;
        }
    }

    // Makes the cast a type checker puts over an expression to give it the target type: a
    // system castMarkerToAny over a marker (whose parameter description then takes the type),
    // a plain cast flagged as added by the type checker over anything else. The cast has its
    // result type set.
    public static expCast makeSystemCast(expInterface source, int targetType, int length,
                                         int scale)
        throws dbexcpException
    {
        expCast cast;
        if (source instanceof expMarker)
        {
            // For a marker the returned node is the cast operator itself, not a plain expCast.
            castBase markerCast = castOperatorType.getCastOperator(120, targetType);
            // Only a castMarkerToAny carries the added-by-system flag.
            if (markerCast instanceof castMarkerToAny)
            {
                ((castMarkerToAny) markerCast).setAddedBySystem(true);
            }
            defDataType type = new defDataType();
            type.setType(targetType);
            type.setLength(length);
            type.setScale(scale);
            // The marker's parameter description gets the same type, length and scale as the
            // cast's result.
            markerCast.setResultDataType(type);
            ((expMarker) source).getApiParameterMetaData()
                .setParameterTypeAndRelatedFields(targetType, length, scale);
            cast = markerCast;
        }
        else
        {
            cast = new expCast();
        }
        // Both kinds are set up the same way, so the returned cast is always flagged as added by
        // the type checker and holds a null of the target type.
        cast.setSourceTarget(source, targetType);
        cast.setTargetLength(length);
        cast.setTargetScale(scale);
        cast.setAddedByTypeChecker(true);
        cast.initResultData();
        return cast;
    }

    public String toString()
    {
        // The operand list printed by the superclass follows the word CAST.
        return "CAST" + super.toString();
    }
}
