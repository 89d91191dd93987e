package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtString;
import com.taldevex.tcheck.tcheckChecker;

// Type checker of a subquery: its value has the type of the first expression of its select
// list (checked before it), and starts null.
public class expSubQueryTypeChecker implements tcheckChecker
{
    public void typeCheck(Object o) throws dbexcpException
    {
        expSubQuery subquery = (expSubQuery) o;
        expInterface first = subquery.getQueryTop().getExpressionAt(0);
        // When the first expression or its data is missing, the value falls back to a null
        // VARCHAR.
        dtInterface type = (first == null) ? null : first.getData();
        dtInterface result;
        if (type == null)
        {
            dtString text = new dtString();
            text.setNullBufferRange();
            text.setSQLType(12);
            result = text;
        }
        else
        {
            result = expAssignTypeChecker.nullOf(type);
            // The collator is carried over so the subquery value compares with the same collation
            // as its expression.
            result.setCollator(type.getCollator());
        }
        subquery.setData(result);
    }
}
