package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.tcheck.tcheckChecker;

// Type checker of a cast: its result is a value of the target type; a marker source takes the
// target type as its parameter type.
public class expCastTypeChecker implements tcheckChecker
{
    public void typeCheck(Object o) throws dbexcpException
    {
        expCast cast = (expCast) o;
        expInterface source = cast.getOperand(0);
        // A marker takes the full target (type, length and scale) as its parameter description
        // before the result is made.
        if (source instanceof expMarker)
        {
            ((expMarker) source).getApiParameterMetaData().setParameterTypeAndRelatedFields(
                cast.getTargetType(), cast.getTargetLength(), cast.getTargetScale());
        }
        // This does nothing when the cast already has a result.
        cast.initResultData();
    }
}
