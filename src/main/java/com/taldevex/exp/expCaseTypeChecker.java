package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.tcheck.tcheckChecker;

// Type checker of CASE: the value has the type of the first result that is not NULL; a marker
// is cast to it, a NULL result becomes a null of that type. A result of another kind (text
// among numbers, ...) is an error, and so is a CASE whose results are all NULL.
public class expCaseTypeChecker implements tcheckChecker
{
    public void typeCheck(Object o) throws dbexcpException
    {
        expCase caseExp = (expCase) o;
        int n = caseExp.getResultCount();
        dtInterface type = null;
        // The first result that is neither NULL nor a marker fixes the type; later results do not
        // change it.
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
            // Reached only when every result is NULL or a marker; the error is raised only when
            // none is a marker, and also when there are no results at all.
            boolean allNull = true;
            for (int i = 0; i < n; i++)
            {
                allNull = allNull && caseExp.getPotentialResult(i) instanceof expNull;
            }
            if (allNull)
            {
                throw new dbexcpException(dbexcpConstants.dbexcpCaseAllResultsNull);
            }
            // every result is NULL or a marker: the results keep their own types
            caseExp.setData(caseExp.getPotentialResult(0).getData());
            return;
        }
        // Results that have no data yet are not compared by base type.
        for (int i = 0; i < n; i++)
        {
            expInterface result = caseExp.getPotentialResult(i);
            if (result instanceof expNull)
            {
                // A NULL result becomes a null of the chosen type, so every branch yields that
                // type.
                caseExp.setPotentialResult(i, new expNull(expAssignTypeChecker.nullOf(type)));
            }
            else if (result.getData() != null && !(result instanceof expMarker)
                && result.getData().getBaseType() != type.getBaseType())
            {
                throw new dbexcpException(dbexcpConstants.dbexcpIncompatibleTypesInCase);
            }
            else if (result instanceof expMarker && type.getSQLType() != 0)
            {
                // A marker is wrapped in a cast only when the chosen type has an SQL type; when it
                // is 0, the marker is left as it is.
                caseExp.setPotentialResult(i, expCast.makeSystemCast(result, type.getSQLType(),
                    type.getPrecision(), type.getScale()));
            }
        }
        // Until it is evaluated, the CASE holds a null of the chosen type.
        caseExp.setData(expAssignTypeChecker.nullOf(type));
    }
}
