/*
 * Holds a CHECK constraint's source text and its search condition as a vector of conjuncts, with
 * nested ANDs flattened.
 */
package com.taldevex.def;

import com.taldevex.bexp.bexpAnd;
import com.taldevex.bexp.bexpInterface;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

public class defCheckConstraint extends defConstraint {

	private collxnVector searchCondition = new collxnVector();
	private String checkText = new String();
 
    /**
     * 5 marks CHECK, which keeps it outside the types 1–3 that isIndexConstraint accepts.
     */
    public final int getConstraintType()  {
	return 5;
    }

	public String getCheckText() {
		return checkText;
	}

    public collxnVector getSearchCondition() {
    	return searchCondition;
    }


    public void setBooleanExpression(bexpInterface bexp) throws dbexcpException {

    	searchCondition.addElement(bexp);

		boolean moreSteps;

		// Each AND found is replaced by its two operands at the end, and the scan restarts because
		// the vector changed. For example, a AND (b AND c) becomes [a, b AND c] and then [a, b,
		// c].
		do {
			moreSteps = false;
			collxnIEnumerator coll = searchCondition.elements();
			while (coll.hasMoreElements()) {
				Object obj = coll.nextElement();

				// reduce AND-clauses
				if (obj instanceof bexpAnd) {
					searchCondition.addElement(((bexpAnd) obj).getOperand(0));
					searchCondition.addElement(((bexpAnd) obj).getOperand(1));
					searchCondition.removeElement(obj);
					moreSteps = true;
					break;
				}

			}
		} while (moreSteps);
    }

    public void setSearchConditionText(String checkText) {
    	this.checkText = checkText;
    }
}
