package com.taldevex.exp;

import com.taldevex.def.defColumnName;

// The select list item '*' or 'table.*', expanded into columns when the query is defined.
public class expPseudoColumn extends expColumn
{
    /**
     * The name is passed to expColumn unchanged.
     */
    public expPseudoColumn(defColumnName columnName)
    {
        super(columnName);
    }
}
