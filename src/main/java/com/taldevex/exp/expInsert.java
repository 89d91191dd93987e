package com.taldevex.exp;

import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.ref.refTable;

// Inserts the rows of a query into a table (used to materialise a subquery in a temp table).
public class expInsert extends expBase
{
    private qexpQueryTop queryTop;
    private refTable table;

    /**
     * Only keeps the query and the target table; neither is checked for null.
     */
    public expInsert(qexpQueryTop queryTop, refTable table)
    {
        this.queryTop = queryTop;
        this.table = table;
    }
}
