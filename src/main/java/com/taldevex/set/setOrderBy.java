package com.taldevex.set;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expInterface;
import com.taldevex.optmzr.optmzrPlanExplain;
import com.taldevex.qexp.qexpOrderBy;
import com.taldevex.sort.sortISpecification;
import com.taldevex.sort.sortQuickExternal;

/**
 * Builds an external sort. Enumeration of this object will produce rows in sorted order, with any
 * data columns beyond the sort keys carried along with each key.
 **/

public class setOrderBy implements setInterface, setExplainInterface { 

    private setInterface input = null;
    private qexpOrderBy orderBy = null;
    private collxnVector extraColumns = null;
    
    public setOrderBy(qexpOrderBy orderBy_, setInterface input_)
    { 
        orderBy = orderBy_;
        input = input_;
    }

    public collxnIEnumerator rows() throws dbexcpException { 
      
        if (orderBy.sortNotNeeded())
            return new setOrderByEnum(orderBy, input);
        
        collxnVector v = orderBy.getSortDirection();
        collxnVector sortLocators = orderBy.getSortLocators();
        int locatorCount = sortLocators.size();
        int nsk = orderBy.getNumSortKeyExprs();
        // Locators beyond the sort keys are carried as data columns, not compared. With 5 locators
        // and 3 sort keys, each row carries 2 extra columns.
        if (locatorCount > nsk)
            extraColumns = new collxnVector(locatorCount-nsk);
       
        sortISpecification sis = sortQuickExternal.setupExprListSorter(orderBy.materializeSortVector(), 
                orderBy.getSortRowMemEstimate(), orderBy.getNumInputRows());
        //
        // these arrays save the largest precision and scale seen for each sort expression
        int[] localPrec = new int[locatorCount];
        // Both arrays start at 0, so a value of 0 or less never replaces the saved one.
        int[] localScale = new int[locatorCount];

        //
        // Create the Btree key using copies of the values from the current row in
        // an input vector.
        collxnIEnumerator enumeration = input.rows();
		try { // try/finally resource release ensures resources get released on any exceptions
            
            while (enumeration.hasMoreElements()) {
                enumeration.nextElement();
                // get the current row.
                btreeKey bk = new btreeKey(nsk); // get next key.
                // The same vector is reused for every row and emptied first.
                if (extraColumns != null)
                    extraColumns.setSize(0);
                //
                // walk the sort directions alongside the sort locators.
                collxnIEnumerator ss = v.elements();
                collxnIEnumerator os = sortLocators.elements();
                int i = 0;
                while (os.hasMoreElements()) {
                    Object locator = os.nextElement();
                    expInterface exp = orderBy.getSortExpression(locator);                    
                    exp.evaluate(); // evaluate the expression to get the data. 
                    boolean nullness = false;
    
                    dtInterface dt = exp.getData(); // get the data for the expression.
                    bufferRange br = dt.getBufferRange(); // get the buffer range.
                    if (br == null)
                        br = bufferRange.getNullBufferRange();
                    else if (br.isNull())
                        nullness = true;
                    if (dt.isCharacter()) {
                    br.setCharBufFlag(true);
                    br.setCollator(dt.getCollator());
                    }
                    // Because of the short-circuit, the direction enumeration moves on only while
                    // i is within the direction list. Extra columns can also be complemented when
                    // a direction is given for them.
                    if (((v.size() > i) && ((Integer)ss.nextElement()).intValue() == 0)) {
                        if (br.getCollator() == null) {
                            br = br.makeCopyAndCompliment(0);
                        } else {
                            br = br.makeCopy();
                            br.setComplimented(true);
                        }
                    }
                    else if (i < nsk) {
                        if (br.isPagePointer() || nullness) {
                            br = br.makeCopy(); // need a deep copy.
                        }
                    }
                    if (i < nsk)
                        bk.addBufferElement(br);
                    else
                        extraColumns.addElement(br);
                    //
                    // keep the greater of the saved and the current precision and scale
                    if (exp.getData().getPrecision() > localPrec[i])
                        localPrec[i] = exp.getData().getPrecision();
                    if (exp.getData().getScale() > localScale[i])
                        localScale[i] = exp.getData().getScale();
                    i++;
                } // while i
                if (extraColumns != null)
                    bk.putDataColumns(extraColumns);
                sis.sortAddKey(bk); // add the btree key to the sorter.
            }
        } finally {
            enumeration.releaseResources();
        }
        // Sorting starts only after every input row has been added.
        sis.sortGo(); // sort the data.
        //
        // now construct the enumeration which will be used to retrieve the data
        // loop over the sort expressions and reset their evaluate flag to false
        enumeration = sortLocators.elements();
        int i = 0;
        while (enumeration.hasMoreElements()) {
            Object locator = enumeration.nextElement();
            expInterface exp = orderBy.getSortExpression(locator);                    
            //
            // set these elements back
            exp.getData().setPrecision(localPrec[i]);
            exp.getData().setScale(localScale[i]);
            exp.setEvaluate(false);
            i++;
        }
        return new setOrderByEnum(orderBy, sis);
    }
    
    public void explain(optmzrPlanExplain px) throws dbexcpException { 
        ((setExplainInterface)input).explain(px);
        // The input must implement setExplainInterface, or the cast above throws.
        px.addOBEntry(this.orderBy);
    }
}
