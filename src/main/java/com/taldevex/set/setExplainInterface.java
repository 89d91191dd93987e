package com.taldevex.set;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.optmzr.optmzrPlanExplain;

// A plan step that can describe itself in the plan table.
public interface setExplainInterface
{
    /**
     * Describes this step in the plan table held by px.
     */
    void explain(optmzrPlanExplain px) throws dbexcpException;
}
