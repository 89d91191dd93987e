package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.tcheck.tcheckChecker;

// Type checker of CASE: the value has the type of the first result that is not NULL; a result
// of another kind (and a marker) is cast to it, a NULL result becomes a null of that type.
public class expCaseTypeChecker implements tcheckChecker
{
    public void typeCheck(Object o) throws dbexcpException
    {
        expCase caseExp = (expCase) o;
        int n = caseExp.getResultCount();
        dtInterface type = null;
        for (int i = 0; i < n && type == null; i++)
        {
            expInterface result = caseExp.getPotentialResult(i);
            if (!(result instanceof expNull) && !(result instanceof expMarker))
            {
                type = result.getData();
            }
        }
        if (type == null)
        {
            // every result is NULL or a marker: the results keep their own types
            caseExp.setData(caseExp.getPotentialResult(0).getData());
            return;
        }
        for (int i = 0; i < n; i++)
        {
            expInterface result = caseExp.getPotentialResult(i);
            if (result instanceof expNull)
            {
                caseExp.setPotentialResult(i, new expNull(expAssignTypeChecker.nullOf(type)));
            }
            else if (result instanceof expMarker
                || (result.getData() != null
                    && result.getData().getBaseType() != type.getBaseType()))
            {
                caseExp.setPotentialResult(i, expCast.makeSystemCast(result, type.getSQLType(),
                    type.getPrecision(), type.getScale()));
            }
        }
        caseExp.setData(expAssignTypeChecker.nullOf(type));
    }
}
