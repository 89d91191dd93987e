package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.tcheck.tcheckChecker;

// Type checker of the built-in SQL functions: the result is a null value of the result type the
// function table gives (the first operand's type for the functions registered with type 120),
// with the precision and scale taken as the table says.
public class expSQLFunctionTypeChecker implements tcheckChecker
{
    public void typeCheck(Object o) throws dbexcpException
    {
        expSQLFunction function = (expSQLFunction) o;
        // Operands are gathered up to getNumberOfOperands, so a function that answers 0 passes an
        // empty list.
        collxnVector operands = new collxnVector();
        int n = function.getNumberOfOperands();
        for (int i = 0; i < n; i++)
        {
            operands.addElement(function.getOperand(i));
        }
        function.setData(function.generateResultData(operands));
        // The type is set after generateResultData and the value is forced null, so the checker
        // yields only a typed placeholder, never a computed value.
        function.getData().setSQLType(function.getResultDataType());
        function.getData().setNull(true);
    }
}
