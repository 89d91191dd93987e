package com.taldevex.exp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.tcheck.tcheckContainerCollection;

import java.text.Collator;
import java.util.Locale;

/**
* Operator Expression Root Class.
* <p>
* An operator contains one or more operands.
* Some operators are polymorphic (i.e. Assign)
* Polymorphic abstract base classes in the inheritance hierarchy
* provide more descriminant behaviors to the generator.
*/
public abstract class expOperator
 extends expBase
  implements tcheckContainerCollection, expIOperator
{
	/**
	 * Next slot for addOperand; it only grows and is not bounds-checked against the array.
	 */
	private int nextOperandIndex;

	/**
	* Array to hold the operands of this expression.
	* Its size is given by getNumberOfOperands().
	*/
	private expInterface[] operands;

   public expOperator() {
        // A virtual call from the constructor: subclasses must answer getNumberOfOperands without
        // depending on their own field initialisers.
        int numberOfOps = getNumberOfOperands();
		operands = new expInterface[numberOfOps];
    }
	/**
	* Add an operand to this operator.
	* Assumes operands are added L->R (0->n).
	* @param operand
	*/
	public void addOperand(expInterface operand)
	{
		// Adding more operands than getNumberOfOperands gives ArrayIndexOutOfBoundsException.
		operands[nextOperandIndex++] = operand;
	}

	/**
	* Return number of operands.
	* Overridden in subclasses.
	* @return the number of operands
	*/
	public abstract int getNumberOfOperands();

	/**
	* Return an enumerator for all of the operand expressions.
	* Default implementation is provided here for all operators.
	* @return enumerator of all operand expressions.
	*/
	public collxnIEnumerator getOperandEnum()
	{
		return new expOperandEnum(operands);
	}

	/**
	* Evaluate operands and do the operation.
	*/
	public void evaluateExpression() throws dbexcpException
	{
		//Evaluate operands
		for (int i=0;i<operands.length;i++)
		{
			// All operands are evaluated left to right before the operator runs, so
			// evaluateOperator can read their data.
			operands[i].evaluate();
		}
		//Calculate intermediate result
		evaluateOperator();
	}

	/**
	* Evaluate the operation on the already evaluated operands.
	* @see expBase
	*/
	protected abstract void evaluateOperator()
		throws dbexcpException;

	/**
	* Extract the operand expression at a specified index.
 	*/
	public expInterface getOperand(int index)
	{
		return operands[index];
	}

	/**
	* Return enumeration for the type check.
	* i.e. gets the operand list for type checking.
	* Actually returns same result as getOperandEnum().
	*/
	public collxnIEnumerator getTypeCheckElements()
	{
		return getOperandEnum();
	}

    /**
     * Determine constantness of this expression by
     * enuming all operands. If any sub expression is
     * not a constant, then this expression is not a constant
     */
    public boolean isConstant() throws dbexcpException
    {
		collxnIEnumerator e = getOperandEnum();
		while (e.hasMoreElements())
		{
            expInterface element = (expInterface) e.nextElement();
			if (!element.isConstant())
            {
                return false;
            }
        }
        return true;

    }
    /**Replace the expression at the specified operand
	 */
	public void setOperand(int index, expInterface o)
    {
	    operands[index] = o;
    }

    /**
     * Replace the whole operand array
     */
	public void setOperandArray(expInterface[] operands)
    {
	    // The given array is stored as is, and nextOperandIndex is not reset.
	    this.operands = operands;
    }

	/**
	 * This section here should compare operator properties.
	 * Returns true, by default.
	 * Only certain subclasses of binary and unary operators
	 * need to override this method.
	 */

	public boolean compareOperatorProperties(expInterface other)
	{
		return true;
	}


	/**
	 * Given two expressions of an n-ary tree,
	 * determine if they are the same.
	 * Recursively scans down the expression tree.
	 * Outer level does class checking.
	 * Reference equality of the two expressions is checked first.
	 *
	 * @return true if e1 and e2 are equivalent, false otherwise
	 */
	public static final boolean
		compareExpressions(expInterface e1, expInterface e2)
		throws dbexcpException
	{
        if (e1 == e2)
		{
			return true;
        }

		Class firstClass = e1.getClass();
		Class secondClass = e2.getClass();
		//Check to see if they're the same operator

		if (firstClass != secondClass)
		    return false;


		// Any two null or default expressions count as equal once their classes match.
		if ((e1 instanceof expNull) || (e1 instanceof expDefault))
		{
			return true;
		}
		else if (e1 instanceof expMarker)
		{
			// Markers never match, even the same class, since their values are unknown until run
			// time.
			return false;
		}

		else if (e1 instanceof expColumn)
		{
			return ((expColumn)e1).equals( e2);
		}

		else if (e1 instanceof expLiteral)
		{
			//Compare the values of the literal
			dtInterface d1 = ((expBase)e1).getData();
			dtInterface d2 = ((expBase)e2).getData();
			// Literals of different base types are unequal before compareTo, which would otherwise
			// cast across types.
			if (d1.getBaseType() != d2.getBaseType())
			{
				return false;
			}
			return ((d1.compareTo(d2) == 0));
		}

		else if (e1 instanceof expRoutine)
		{
		    return expRoutine.compareRoutines((expRoutine)e1, (expRoutine)e2);
		}

		else if (e1 instanceof expCase)
		{
		    return expCase.compareCaseExpr((expCase)e1, (expCase)e2);
		}

		else if (e1 instanceof expSubQuery)
		{
			// Subqueries never count as equal unless they are the same object, caught above.
			return false;
		}

		else
		{
		    //Check the operator properties for equality
			int n1 = ((expOperator)e1).getNumberOfOperands();
			int n2 = ((expOperator)e2).getNumberOfOperands();
			if (n1 != n2)
			    return false;

			//if the operator has the same number of operands, but different
			//properties, return false.
			if(((expOperator)e1).compareOperatorProperties(((expOperator)e2)) == false)
			{
				return false;
			}

			//Now compare the operands of the operator
			for (int i = 0; i < n1; i++)
			{
				// The operands are compared in order, so a commutative reordering such as a+b
				// against b+a does not match.
				if ( ! compareExpressions(((expOperator)e1).getOperand(i),
									   ((expOperator)e2).getOperand(i)))
				{
					return false;
				}

			}

			return true;
		}
	}




	/**
	 * Expression trees are scanned for
	 * scalars and aggregates in this method.
	 * This method is recursively called for nested
	 * subqueries and nested aggregates.
	 *
     * <p>
	 * Whole expressions are first matched against the
	 * group by expressions.
	 */
	public static final void
		scanExprScalarsAndAggs(
		 expInterface exp,
		 collxnVector inScal,
		 collxnVector inAgg,
		 collxnVector correlatedRefs,
		 boolean insideaggp,
		 collxnVector groupBy,
		 collxnVector corrQueryRefs) throws dbexcpException {

		// set when the expression itself has been classified
		boolean handled = false;

		// scan and match whole expression against group by's
		if (
		   (  insideaggp == false) &&
		   (  null != checkIfGroupingExpr(exp, groupBy)  )
		   )
		{
			// A whole match with a GROUP BY expression is taken as one scalar and is not descended
			// into unless inside an aggregate.
			inScal.addElement(exp);
			handled = true;

		}
		// Not a top level expr in a group by clause
		else if (exp instanceof expColumn)
		{
			// must decide if it is a correlated Ref, or a Scalar

			if (!((expColumn)exp).getCorrelatedRefFlag()) {
				//Decide if it belongs in corr refs, or inScal
				if (insideaggp)
				{
				    // Columns inside an aggregate go to correlatedRefs, not inScal.
				    correlatedRefs.addElement(exp);
				}
				else
				{
					inScal.addElement(exp);
				}
			}

			handled = true;
		}
		else if (exp instanceof expAggFunction)
		{
			//Add it to the vector of aggregate functions
			if (inAgg != null) {
			     	inAgg.addElement(exp);
			}
			//It's insideaggp
			insideaggp = true;
			handled = true;
		}
		else if (exp instanceof expSubQuery)
		{
			//Grab the correlated refs off the qexpQueryTop if it is a
			//correlated subquery
			qexpQueryTop query = ((expSubQuery)exp).getQueryTop();
			if (query.getCorrSubqueryFlag())
		    {
				// Only correlated subqueries give references; the subquery is not descended into
				// either way.
				expSubQuery.scanSubqueryCorrRefs(query, inScal,groupBy,corrQueryRefs);
		    }
			handled = true;
		}

		//Descend if nothing above classified the expression,
		// or if inside an aggregate
		if (!handled || insideaggp) {

			//Keep scanning down the expression tree
			int nOperands = exp.getNumberOfOperands();
			for (int i = 0; i < nOperands; i++)
			{
				expInterface o = exp.getOperand(i);
				expOperator.scanExprScalarsAndAggs(
				 o,
				 inScal,
				 inAgg,
				 correlatedRefs,
				 insideaggp,
				 groupBy,
				 corrQueryRefs);
			}
		}
	}

	/**
	 * Scans the group by expressions and returns
	 * the first one equal to the probe expression
	 *
	 */
	 public static final expInterface checkIfGroupingExpr(
	 	expInterface 		probeExpr,
		collxnVector groupExprsList) throws dbexcpException
	{
		collxnIEnumerator e = groupExprsList.elements();
		while (e.hasMoreElements())
		{
			expInterface group_expr = (expInterface)e.nextElement();
			if (
				compareExpressions(probeExpr, group_expr)
			 )
			{
				// The first equal group expression wins, so a duplicate in the list is never
				// returned.
				return group_expr;
			}
		}
		return null;
	}

	/**
	* Choose a collator from the locale of the table of the
	* first column in the expression.
	*/

	public static Collator getTableCollator(expInterface exp)
			throws dbexcpException {

		expColumn col = getFirstExpColumn(exp);

		if (col != null) {
			Locale loc = col.getColumnRef()
			           .getTableRef().getTableDef().getLocale();
			// A table without a locale gives no collator, so callers must handle null.
			if (loc != null) {
				Collator col2 = Collator.getInstance(loc);
				return col2;
			} else
				return null;
		} else
			return null;
	}

	/**
	* Find and return the first expColumn object
	* in the deep expr of any operand
	* <p>
	*/
	public static expColumn getFirstExpColumn(expInterface op)
		throws dbexcpException
	{
		if (op instanceof expColumn) {
			return (expColumn) op;
		} else if (op instanceof expSubQuery) {
			expSubQuery sub = (expSubQuery) op;
			// A subquery is searched only in its first select expression.
			return getFirstExpColumn(sub.getQueryTop().getExpressionAt(0));
		}
		else {
			int nOperands = op.getNumberOfOperands();
			for (int i = 0; i < nOperands; i++) {
				expInterface o = op.getOperand(i);

				// Depth first, left to right: the first column of the leftmost operand wins.
				expColumn corrCol = getFirstExpColumn(o);
				if (corrCol != null) {
					return corrCol;
				}
			}
		}

		return null;
	}

	/**
	* Find and return the first expLiteral object
	* in the deep expr of any operand
	* <p>
	*/
	public static expLiteral getFirstExpLiteral(expInterface op)
		throws dbexcpException
	{
		if (op instanceof expLiteral) {
			return (expLiteral) op;
		} else if (op instanceof expSubQuery) {
			expSubQuery sub = (expSubQuery) op;
			return getFirstExpLiteral(sub.getQueryTop().getExpressionAt(0));
		}
		else {
			int nOperands = op.getNumberOfOperands();
			for (int i = 0; i < nOperands; i++) {
				expInterface o = op.getOperand(i);

				expLiteral corrLit = getFirstExpLiteral(o);
				if (corrLit != null) {
					return corrLit;
				}
			}
		}

		return null;
	}

	/**
	* Convert to a printable string of the operands.
	*/
	public String toString()
	{

		String v = "(";
		try {
		boolean frst = true;
		collxnIEnumerator e = getOperandEnum();
		while (e.hasMoreElements()) {
			expInterface p = (expInterface)e.nextElement();
			if (frst) {
				frst = false;
				v += p.toString();
			} else
				v += "," + p.toString();
		}
		} catch (dbexcpException e) {
		}
		v += ")";

		return v;
	}
}
