package com.taldevex.exp;

import com.taldevex.api.apiParameterMetaData;

// Parameter marker ('?').
public class expMarker extends expBase
{
    public apiParameterMetaData getApiParameterMetaData()
    {
        throw new UnsupportedOperationException("gap");
    }
}
