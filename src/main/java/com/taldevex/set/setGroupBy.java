package com.taldevex.set;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expInterface;
import com.taldevex.optmzr.optmzrPlanExplain;
import com.taldevex.qexp.qexpGroupBy;
import com.taldevex.sort.sortISpecification;
import com.taldevex.sort.sortQuickExternal;

/**
 * An implementation of GROUP BY for SELECT. When a sort is needed, the
 * input rows are sorted on the grouping expressions eagerly when rows()
 * is called, and the grouping enumeration reads from the sorter.
 */
public class setGroupBy implements setInterface, setExplainInterface  { 

    private setInterface input = null;
    private qexpGroupBy groupBy = null;
    
    public setGroupBy(qexpGroupBy groupBy_, setInterface input_)
    {
        groupBy = groupBy_;
        input = input_;
    }

    public collxnIEnumerator rows() throws dbexcpException {
        // No sort is built when there are no grouping expressions, when the list is empty, or when
        // the plan says the input is already in order. The enumeration then reads the input
        // directly.
        collxnVector groupingExprs = groupBy.getGroupingExprs();
        if (groupingExprs == null)
            return new setGroupByEnum(groupBy, input);
        int groupingExprCount = groupingExprs.size();
        if (groupingExprCount == 0)
            return new setGroupByEnum(groupBy, input);
        if (groupBy.sortNotNeeded())
            return new setGroupByEnum(groupBy, input);
        //
        // Create the Btree key using copies of the values from the current row in
        // an input vector.
        collxnVector v = groupBy.getSortInputVector();
        int sortInputCount = v.size();
        int nsk = groupBy.getNumSortKeyExprs(); 
        collxnVector sortDirection = groupBy.getSortDirection();
        int dsize = 0;
        if (sortDirection != null)
            dsize = sortDirection.size();

        // All input rows are read and turned into keys when rows() is called, before any group is
        // returned.
        sortISpecification sis = sortQuickExternal.setupExprListSorter(v, 
                groupBy.getSortRowMemEstimate(), groupBy.getNumInputRows());
        collxnIEnumerator enumeration = input.rows();
        try {
            while (enumeration.hasMoreElements()) {
                enumeration.nextElement(); // get the current row.
                btreeKey bk = new btreeKey(nsk); // get next key.
                for (int i=0; i < sortInputCount; i++) {
                    expInterface exp = (expInterface)v.elementAt(i);
                    exp.evaluate(); // evaluate the expression to get the data.
                    boolean nullness = false;
                    dtInterface dt = exp.getData(); // get the data for the expression.
                    bufferRange br = dt.getBufferRange();
                    if (br == null)
                        br = bufferRange.getNullBufferRange();
                    else if (br.isNull())
                        nullness = true;
                    if (dt.isCharacter()) {
                        br.setCharBufFlag(true);
                        br.setCollator(dt.getCollator());
                    }
                    // Direction 0 means descending. Expressions past the end of the direction list
                    // sort ascending.
                    if ((i < dsize) && (((Integer)sortDirection.elementAt(i)).intValue() == 0)) {
                        if (br.getCollator() == null) {
                            // With no collator, the bytes are copied inverted. A collated value is
                            // copied and flagged as complemented instead.
                            br = br.makeCopyAndCompliment(0);
                        } else {
                            br = br.makeCopy();
                            br.setComplimented(true);
                        }
                    }
                    else if (br.isPagePointer() || nullness) {
                        // A page-pointer range is deep-copied so the key keeps its value after the
                        // input moves on; null ranges are copied too.
                        br = br.makeCopy(); // need a deep copy.
                    }
                    bk.addBufferElement(br);
                } // for i
                sis.sortAddKey(bk);
            }
        } finally {
            // Input resources are released even when evaluation or sorting throws.
            enumeration.releaseResources();
        }
        sis.sortGo();
        //
        // loop over any expressions materialized in the input vector and set their evaluate flag to false
        enumeration = v.elements();
        while (enumeration.hasMoreElements()) {
            expInterface exp = (expInterface)enumeration.nextElement();
            // Once all keys are built, evaluation is switched off for these expressions; the
            // enumeration then reads from the sorter.
            exp.setEvaluate(false);
        }
        // loop over the select and having expressions and set their evaluate flag to false
        enumeration = groupBy.getSelectHavingExprs().elements();
        while (enumeration.hasMoreElements()) {
            expInterface exp = (expInterface)enumeration.nextElement();
            exp.setEvaluate(false);
        }
        return new setGroupByEnum(groupBy, sis);
    }


    // Explain method	
    public void explain(optmzrPlanExplain px) throws dbexcpException { 
        ((setExplainInterface)input).explain(px);
        // The input must implement setExplainInterface, or the cast above throws.
        px.addGBEntry(this.groupBy);
    }
}
