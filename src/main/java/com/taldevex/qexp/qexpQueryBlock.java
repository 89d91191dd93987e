package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandWhere;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defArea;
import com.taldevex.exp.expAggFunction;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expSubQuery;
import com.taldevex.optmzr.optmzrPlanExplain;
import com.taldevex.optmzr.optmzrScan;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refTable;
import com.taldevex.set.setExplainInterface;
import com.taldevex.set.setGroupBy;
import com.taldevex.set.setInterface;

// One SELECT block: select list with its texts and correlation names, tables, where clause
// and subqueries.
public class qexpQueryBlock implements qexpInterface, setInterface, setExplainInterface
{
    /**
     * Select list items, in order. getExpressionAt, the UNION code and the group set-up all
     * address them by index.
     */
    private collxnVector expressions = new collxnVector();
    private collxnVector expressionStrings = new collxnVector();
    private collxnVector correlationNames = new collxnVector();
    private collxnVector tables = new collxnVector();
    private collxnVector subQueries = new collxnVector();
    private commandWhere whereClause = new commandWhere();

    // Query top holding this block.
    private qexpQueryTop queryTop;

    // Definition area of the block: the tables named in its FROM clause.
    private defArea defArea;

    /**
     * Null for a block with no GROUP BY, until setUpAggregates finds an aggregate and makes a
     * GROUP BY with no grouping expression.
     */
    private qexpGroupBy groupBy;
    private collxnVector joinConditions = new collxnVector();
    private collxnVector orphanPreds = new collxnVector();

    // Open enumeration of the rows of the block, released with the block.
    private collxnIEnumerator openRows;

    // SELECT DISTINCT: equal rows are given once.
    private boolean distinct = false;

    // Set once the aggregates and the group columns of the block are set up.
    private boolean aggregatesSetUp = false;

    public qexpQueryBlock()
    {
    }

    public void addExpression(expInterface expression)
    {
        expressions.addElement(expression);
    }

    public void addExpression(expInterface expression, int index)
    {
        expressions.insertElementAt(expression, index);
    }

    public void removeExpressionAt(int index)
    {
        expressions.removeElementAt(index);
    }

    public expInterface getExpressionAt(int index)
    {
        return (expInterface) expressions.elementAt(index);
    }

    public collxnVector getExpressionVector()
    {
        return expressions;
    }

    public collxnIEnumerator expressions()
    {
        return expressions.elements();
    }

    public int getElementCount()
    {
        return expressions.size();
    }

    public void addExpressionString(String text, int index)
    {
        expressionStrings.insertElementAt(text, index);
    }

    public void removeExpressionString(int index)
    {
        expressionStrings.removeElementAt(index);
    }

    public collxnVector getExpressionStrings()
    {
        return expressionStrings;
    }

    // Adds the expressions of the block to type check: the select list, the search condition,
    // the join conditions, the grouping expressions and the HAVING condition.
    public void addTypeCheckElements(collxnVector elements)
    {
        elements.addElements(expressions);
        addConditionTypeCheckElements(elements);
    }

    // Adds the expressions of the block other than its select list to type check.
    public void addConditionTypeCheckElements(collxnVector elements)
    {
        if (whereClause != null)
        {
            elements.addElements(whereClause.getExpressionVector());
        }
        for (int i = 0; i < joinConditions.size(); i++)
        {
            elements.addElements(((qexpJoinCondition) joinConditions.elementAt(i)).getExpressionVector());
        }
        if (groupBy != null)
        {
            elements.addElements(groupBy);
            if (groupBy.getHavingClause() != null)
            {
                elements.addElements(groupBy.getHavingClause().getExpressionVector());
            }
        }
    }

    public void addCorrelationName(parseToken name, int index)
    {
        correlationNames.insertElementAt(name, index);
    }

    // Adds a table of the FROM clause; it is also a table of the block's def area.
    public void addTable(refTable table)
    {
        tables.addElement(table);
        // The def area gets each table only once, even when addTable sees it again. The tables
        // vector itself does not check for repeats.
        collxnVector areaTables = getDefArea().getTableRefVector();
        if (!areaTables.contains(table))
        {
            getDefArea().addTableReference(table);
        }
    }

    // Adds a table of the FROM clause in front of another one: the first table of a right join.
    public void addTable(refTable table, refTable before)
    {
        addTable(table);
        tables.removeElement(table);
        int i = 0;
        // before must already be among the block's tables, compared by identity. Otherwise the
        // search runs past the end and elementAt fails.
        while (tables.elementAt(i) != before)
        {
            i++;
        }
        tables.insertElementAt(table, i);
    }

    public boolean getDistinct()
    {
        return distinct;
    }

    public void setDistinct(boolean distinct)
    {
        this.distinct = distinct;
    }

    // The tables of the block; those of its def area when none was added to the block itself.
    public collxnIEnumerator tables()
    {
        return getTableVector().elements();
    }

    public collxnVector getTableVector()
    {
        // With no tables of its own, the block returns the def area's own vector, so adding to it
        // changes the def area.
        if (tables.size() == 0 && defArea != null)
        {
            return defArea.getTableRefVector();
        }
        return tables;
    }

    public void addSubQuery(qexpQueryTop subQuery)
    {
        subQueries.addElement(subQuery);
    }

    public collxnVector getSubQueryVector()
    {
        return subQueries;
    }

    public collxnIEnumerator getSubQueryElements()
    {
        return subQueries.elements();
    }

    public commandWhere getWhereClause()
    {
        return whereClause;
    }

    public void setWhereClause(commandWhere whereClause)
    {
        this.whereClause = whereClause;
    }

    public collxnIEnumerator getJoinConditionEnum()
    {
        return joinConditions.elements();
    }

    public void addJoinCondition(qexpJoinCondition joinCondition)
    {
        joinConditions.addElement(joinCondition);
    }

    // The GROUP BY of the block; null when it has none.
    public qexpGroupBy getGroupBy()
    {
        return groupBy;
    }

    public void setGroupBy(qexpGroupBy groupBy)
    {
        this.groupBy = groupBy;
    }

    // The query top holding this block; a block made on its own gets a query top of its own.
    public qexpQueryTop getQueryTop()
    {
        if (queryTop == null)
        {
            new qexpQueryTop().addQueryBlock(this);
        }
        return queryTop;
    }

    public void setQueryTop(qexpQueryTop queryTop)
    {
        this.queryTop = queryTop;
    }

    // The def area of the block, made on first use.
    public defArea getDefArea()
    {
        if (defArea == null)
        {
            defArea = new defArea();
        }
        return defArea;
    }

    public void setDefArea(defArea defArea)
    {
        this.defArea = defArea;
    }

    // Predicates of the block that refer to no table.
    public collxnVector getOrphanPreds()
    {
        return orphanPreds;
    }

    // Enumerates the rows of the block. Each step positions the tables of the block on the next
    // combination of rows that meets the search condition; the select list expressions are then
    // evaluated by the caller. The element returned is this block.
    public collxnIEnumerator rows() throws dbexcpException
    {
        // Starting the rows again releases the enumeration still open, so its table positions are
        // not left held.
        if (openRows != null)
        {
            openRows.releaseResources();
        }
        // This runs before the rows even when no type check ran, so a block with aggregates always
        // goes through its GROUP BY. Repeated calls do nothing.
        setUpAggregates();
        if (groupBy == null)
        {
            openRows = new qexpBlockRows(this);
        }
        else
        {
            // the groups of the rows of the block
            openRows = new setGroupBy(groupBy, new blockRowsSet()).rows();
        }
        return openRows;
    }

    // Writes the plan of the block into the plan tables: its scans and joins, then its groups.
    public void explain(optmzrPlanExplain px) throws dbexcpException
    {
        // The set-up matches rows(), so the plan shows the grouping a run would use.
        setUpAggregates();
        blockRowsSet blockRows = new blockRowsSet();
        setExplainInterface plan =
            (groupBy == null) ? blockRows : new setGroupBy(groupBy, blockRows);
        plan.explain(px);
    }

    // The rows of the tables of the block, as the optimizer plans them.
    private class blockRowsSet implements setInterface, setExplainInterface
    {
        public collxnIEnumerator rows() throws dbexcpException
        {
            // Each call makes a new enumeration, and setGroupBy reads the block's rows through it.
            return new qexpBlockRows(qexpQueryBlock.this);
        }

        public void explain(optmzrPlanExplain px) throws dbexcpException
        {
            optmzrScan.planBlock(qexpQueryBlock.this, px);
        }
    }

    // A block whose select list (or HAVING condition) holds aggregates gets the GROUP BY that
    // computes them: one with no grouping expression when the statement has no GROUP BY. The
    // columns of the select list and the HAVING condition outside the aggregates must then be
    // grouping columns (or columns of an outer query); their values come with each group.
    void setUpAggregates() throws dbexcpException
    {
        // This runs only once, because a second pass would hand the same aggregates to the GROUP
        // BY again.
        if (aggregatesSetUp)
        {
            return;
        }
        collxnVector exprs = new collxnVector();
        exprs.addElements(expressions);
        // Aggregates that appear only in HAVING count too. A HAVING condition exists only on a
        // GROUP BY object.
        if (groupBy != null && groupBy.getHavingClause() != null)
        {
            exprs.addElements(groupBy.getHavingClause().getExpressionVector());
        }
        collxnVector found = new collxnVector();
        for (int i = 0; i < exprs.size(); i++)
        {
            findAggregates((expInterface) exprs.elementAt(i), found);
        }
        // Aggregates without a GROUP BY make one group of all rows. For example, SELECT COUNT(*)
        // FROM t gives one row.
        if (found.size() > 0 && groupBy == null)
        {
            groupBy = new qexpGroupBy();
            groupBy.setQueryBlock(this);
        }
        for (int i = 0; i < found.size(); i++)
        {
            // groupBy is never null here when found holds aggregates, because the step above made
            // one.
            groupBy.addAggregate((expAggFunction) found.elementAt(i));
        }
        // With no GROUP BY and no aggregates, the columns are not checked at all.
        for (int i = 0; groupBy != null && i < exprs.size(); i++)
        {
            addGroupColumns((expInterface) exprs.elementAt(i));
        }
        aggregatesSetUp = true;
    }

    // Checks the columns of an expression outside its aggregates against the grouping
    // expressions, and keeps them to carry with the groups; so too the columns of this block
    // that its subqueries use.
    private void addGroupColumns(expInterface expression) throws dbexcpException
    {
        // Columns inside an aggregate need not be grouping columns. In SELECT a, SUM(b) ... GROUP
        // BY a, the column b is read only inside SUM.
        if (expression == null || expression instanceof expAggFunction)
        {
            return;
        }
        if (expression instanceof expSubQuery)
        {
            collxnVector refs = new collxnVector();
            // Only the columns of this block that the subquery refers to are checked. The rest of
            // the subquery is its own.
            expSubQuery.scanSubqueryCorrRefs(((expSubQuery) expression).getQueryTop(), refs, groupBy,
                getTableVector());
            for (int i = 0; i < refs.size(); i++)
            {
                addGroupColumn((expInterface) refs.elementAt(i));
            }
            return;
        }
        if (expression instanceof expColumn)
        {
            // A correlated column takes its value from an outer query and stays fixed while this
            // block's groups are formed.
            if (!((expColumn) expression).getCorrelatedRefFlag())
            {
                addGroupColumn(expression);
            }
            return;
        }
        int n = expression.getNumberOfOperands();
        for (int i = 0; i < n; i++)
        {
            addGroupColumns(expression.getOperand(i));
        }
    }

    private void addGroupColumn(expInterface column) throws dbexcpException
    {
        if (!groupBy.contains(column))
        {
            // For example, SELECT a, b FROM t GROUP BY a fails here on b.
            throw new dbexcpException(dbexcpConstants.dbexcpNotGroupColumn);
        }
        // each expression object takes its value from the groups (the sort keeps one of each)
        groupBy.addSelectHavingExpr(column);
    }

    // Collects the aggregates of an expression tree; those of subqueries belong to them.
    private static void findAggregates(expInterface expression, collxnVector found)
    {
        if (expression == null || expression instanceof expSubQuery)
        {
            return;
        }
        if (expression instanceof expAggFunction)
        {
            // An aggregate object reached twice is kept once, so it is computed once.
            if (!found.contains(expression))
            {
                found.addElement(expression);
            }
            return;
        }
        int n = expression.getNumberOfOperands();
        for (int i = 0; i < n; i++)
        {
            findAggregates(expression.getOperand(i), found);
        }
    }

    // Releases the open row enumeration and what the table accesses hold.
    public void releaseResources() throws dbexcpException
    {
        if (openRows != null)
        {
            collxnIEnumerator e = openRows;
            // The field is cleared before the release, so a release that throws is not repeated by
            // the next call.
            openRows = null;
            e.releaseResources();
        }
        // These may be the def area's tables when none was added to the block itself.
        collxnIEnumerator e = tables();
        while (e.hasMoreElements())
        {
            ((refTable) e.nextElement()).releaseResources();
        }
    }
}
