/*
 * Base for built-in SQL functions: a subclass supplies its function id and generateResult, and
 * evaluation copies that result's buffer, precision and scale into this expression's data.
 * Argument count, result type and precision/scale rules come from the function table entry for the
 * id. Result type 120 makes the type, precision and scale follow the first operand. For text
 * result types 1, 12 and 40, all operands that carry a collator must share an equal one.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtInterface;
import com.taldevex.tcheck.tcheckChecker;

import java.text.Collator;

public abstract class expSQLFunction extends expSQLFunctionOperator implements expISQLFunction
{
    public tcheckChecker getTypeChecker() { return new expSQLFunctionTypeChecker(); }

    public int getNumberOfOperands() { return expParser.getSQLFunctionTable().lookup(getFunctionID()).getNumberArguments(); }

//*****OPERATOR METHODS********
    protected void evaluateOperator() throws dbexcpException
    {
        // Only buffer, precision and scale are copied, so the expression keeps its own data object
        // across evaluations.
        dtInterface resultData = generateResult();
        getData().setBufferRange(resultData.getBufferRange());
        getData().setPrecision(resultData.getPrecision());
        getData().setScale(resultData.getScale());
    }

    protected dtInterface generateResultData(collxnVector operands) 
        throws dbexcpException
    {
        Collator collator = null;
        int resultType = getResultDataType();
        dtInterface result = dtBase.generateDataForSQLDataType(resultType);
        switch (resultType)         {
            case 1  : 
            case 12  :
            case 40   :
                // Traverse the operands, make sure all have the same collator
                for (int i = 0; i < operands.size(); i++) {
                    expInterface expOp = (expInterface) operands.elementAt(i);
                    dtInterface opData = expOp.getData();
                    if (opData != null) {
                        Collator opCollator = opData.getCollator();
                        if (opCollator != null) {
                            if (collator != null) {
                                if (!collator.equals(opCollator)) {
                                    throw new dbexcpException(
                                        78005,
                                        new Object[] {this.toString(), expOp.toString()}
                                    );
                                }
                            }
                            collator = opCollator;
                        }
                    }
                }
                if (collator != null) result.setCollator(collator);
                break;

            default:
                break;
        }
        setPrecisionAndScale(operands, result);
        return result;
    }

    public void setPrecisionAndScale(collxnVector operands, dtInterface result)
    {
        expTableFunction f = expParser.getSQLFunctionTable().lookup(getFunctionID());
        if (f.getSQLResultType() == 120) {
            result.setPrecision(getOperand(0).getData().getPrecision());
            result.setScale(getOperand(0).getData().getScale());
            return;
        }
        // An index of zero or less is a constant equal to its absolute value, e.g. -10 gives
        // precision 10. A positive index k takes the value from operand k-1, or 0 when that
        // operand has no data.
        int precisionIndex = f.m_PrecisionIndex;
        int scaleIndex = f.m_ScaleIndex;
        if (precisionIndex <= 0) {
            result.setPrecision(Math.abs(precisionIndex));
        } else {
            expInterface operand = (expInterface) operands.elementAt(precisionIndex - 1);
            result.setPrecision(operand.getData() == null ?
                                0 :
                                operand.getData().getPrecision());
        }
        if (scaleIndex <= 0) {
            result.setScale(Math.abs(scaleIndex));
        } else {
            expInterface operand = (expInterface) operands.elementAt(scaleIndex - 1);
            result.setScale(operand.getData() == null ?
                            0 :
                            operand.getData().getScale());
        }
    }

    protected int getResultDataType()
    {
        int resultType = expParser.getSQLFunctionTable().lookup(getFunctionID()).getSQLResultType();
        // Type 120 defers to the first operand's SQL type, so operand 0 must already have data
        // when this is called.
        return resultType == 120
            ? getOperand(0).getData().getSQLType()
            : resultType;
    }

    public abstract dtInterface generateResult() throws dbexcpException;

    public abstract int getFunctionID();

    /**
     * The function id prefixes the parent's text, e.g. id 7 gives "FUNCTION_7" followed by the
     * operator's own string.
     */
    public String toString() { return "FUNCTION_" + getFunctionID() + super.toString(); }

}
