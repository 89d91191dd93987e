package com.taldevex.exp;

import com.taldevex.bexp.bexpEquals;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandWhere;
import com.taldevex.compile.compileMain;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defIndex;
import com.taldevex.def.defTable;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtLob;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.qexpGroupBy;
import com.taldevex.qexp.qexpJoinCondition;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.ref.refColumn;
import com.taldevex.ref.refTable;
import com.taldevex.syscat.syscatIndexes;
import com.taldevex.syscat.syscatIxColList;
import com.taldevex.tcheck.tcheckChecker;
import com.taldevex.tcheck.tcheckContainerArray;

/**
 * class expSubQuery<br>
 *  expSubQuery class defines the structure of a subquery an all expressions 
 *  contained within a where or with having clause. For example, a subquery
 * can be embedded in a whereclause of a query block. This 
 *  subquery will consist of a qexpQueryTop element which will be a 
 * vector of QueryObject.
 */
public class expSubQuery extends expOperator implements tcheckContainerArray
{

    //parsed top-level 'query expression'
    private qexpQueryTop queryTop;
    /**
     * This is the left operand of the ANY/ALL comparison. replaceQueryTop places it in the new
     * where-clause predicate, so it must be set before modifyQTop runs.
     */
    private expInterface anyAllFirstExp;
    /**
     * When true, evaluateOperator never clears the evaluate flag, so the subquery runs again on
     * every evaluation even if it is uncorrelated.
     */
    private boolean evalAlways = false;

    //persistent output
    private collxnIEnumerator subquerySetEnum;

    // Cache expLiteral bufferRange in case this is an expLiteral
    // because it could be null due to pushColumnValue.
    private bufferRange literalRange = null;

    /**
     * Constructor keeps the query top and adds a literal operand
     * for the result.
     * @param Query Top
     */
    public expSubQuery(qexpQueryTop queryTop)
    {
        this.queryTop = queryTop;

        expInterface expr = queryTop.getExpressionAt(0);

        // Operand 0 starts as an empty expLiteral. replaceQueryTop swaps it for an expInsert, and
        // getNumberOfOperands reports only this operand.
        this.addOperand(new expLiteral());
    } //closes expSubquery.

    /**
     * The typechecker object will inspect the parsetree and verify that all
     * tokens and their types in the parse tree collaborate with its intended 
     * specification.
     * @return the typechecker object.
     */
    public tcheckChecker getTypeChecker()
    {
        return new expSubQueryTypeChecker();
    }

    /**
     * Sets whether the subquery is evaluated on every call.
     * @param Boolean flag
     */
    public void setEvalAlways(boolean flag)
    {
        evalAlways = flag;
    }

    /**
     * Sets the cached literal buffer range.
     * @param buffer range
     */
    public void setExpLiteral(bufferRange b)
    {
        this.literalRange = b;
    }

    /**
     * 
     * @param Expression operator object
     */
    public void setAnyAllFirstExp(expInterface exp)
    {
        this.anyAllFirstExp = exp;
    }

    /**
     * Replaces the query top with one selecting from a temp table.
     *
     * @exception dbexcpException a fatal exception
     */
    public void modifyQTop() throws dbexcpException
    {
        qexpQueryBlock qBlock = queryTop.getQueryBlockAt(0);
        refTable table = this.createTempTable();
        // After this call, the old query top feeds an insert into a one-column temp table, and
        // queryTop becomes a select over that table.
        replaceQueryTop(table);
    } //closes modifyQTop.

    public Object[] getTypeCheckArray()
    {
        return queryTop.getTypeCheckArray();
    } //closes getTypeCheckArray

    /**
     * @return Query top object
     */
    public qexpQueryTop getQueryTop()
    {
        return queryTop;
    } //closes getQueryTop.

    /**
     * This is fixed at 1, so operand walks such as scanExprCorrRefs visit only operand 0 and never
     * descend into the query top. Nested subqueries are reached through getQueryTop instead.
     */
    public int getNumberOfOperands()
    {
        //really need to defer until modifyQTop is called.
        return 1;
    } //closes getNumberOfOperands.

    public collxnIEnumerator getSubquerySetEnum()
    {
        // This holds the rows of the last evaluation. It is still open unless that result was
        // empty or single-row, in which case evaluateOperator released it.
        return subquerySetEnum;
    } //closes getSubquerySetEnum.

    /**
     * This overrides the base expOperator isConstant which will traverse all operands.
     * This is not the intended behavior for subqueries.
     *
     * @return boolean
     */
    public boolean isConstant()
    {
        // A correlated subquery depends on outer rows, so it is not constant. An uncorrelated one
        // counts as constant without its operands being inspected.
        if (queryTop.getCorrSubqueryFlag() == true)
        {
            return false;
        }
        else
        {
            return true;
        }
    } //closes isConstant


    /**
     * This static function scans through the supplied expression.  If an expression
     * is a table column or grouping expression , then add it to the list.
     * 
     * @param operand to scan
     * @param results vector
     * @param vector of grouping expressions
     * @param vector that contains the reftables used in the correlated query
     */
    public static final void scanExprCorrRefs(
        expInterface operand,
        collxnVector vector,
        collxnVector groupingExprs,
        collxnVector queryTables)
        throws dbexcpException
    {
        /* Only column vector/correlation variable will be added to the list
         * or grouping expression.  If the expression is not a grouping 
         * expression then scan the current table for column to be 
         * saved
         */
        if (expOperator.checkIfGroupingExpr(operand, groupingExprs) != null)
        {
            // Grouping expressions are matched first, so an expression in the grouping list is
            // collected whole, whatever tables its columns come from.
            vector.addElement(operand);
        }
        else if (operand instanceof expColumn)
        {
            expColumn expColumn = (expColumn) operand;

            //make sure column is in the table in our query.
            if (queryTables.contains(expColumn.getColumnRef().getTableRef())
                == true)
            {
                // Columns whose table is not in queryTables are skipped. Only references to the
                // listed tables are collected.
                vector.addElement(expColumn);
            }
        }
        else if (operand instanceof expSubQuery)
        {
            qexpQueryTop qexpQueryTop = ((expSubQuery) operand).getQueryTop();

            //scan each sub queryblocks in our subquery.

            if (qexpQueryTop.getCorrSubqueryFlag() == true)
            {
                // Only nested subqueries flagged as correlated are scanned. An uncorrelated one
                // contributes nothing beyond its own operands.
                scanSubqueryCorrRefs(
                    qexpQueryTop,
                    vector,
                    groupingExprs,
                    queryTables);
            }
        } //closes else.

        //Recursive call on child operand expressions.
        int nOperands = operand.getNumberOfOperands();

        // This loop runs after every branch above, so the operands of an expression already added
        // are scanned too and may be added as well.
        for (int dummy = 0; dummy < nOperands; dummy++)
        {
            scanExprCorrRefs(
                operand.getOperand(dummy),
                vector,
                groupingExprs,
                queryTables);
        } //closes for.
    } // End: scanExprCorrRefs

    /**
     * This method scans through the subquery and make sure that all the correlated 
     * references are collected and saved.
     * 
     * @param query tree
     * @param result vector
     * @param grouping expressions
     * @param tables
     */
    public static final void scanSubqueryCorrRefs(
        qexpQueryTop qexpQueryTop,
        collxnVector vector,
        collxnVector groupingExprs,
        collxnVector queryTables)
        throws dbexcpException
    {
        // For each query block, the scan covers the select list, the where clause, the join
        // conditions, then the group by and having clause.
        collxnIEnumerator queryBlockEnum = qexpQueryTop.getQueryBlockEnum();

        while (queryBlockEnum.hasMoreElements() == true)
        {
            qexpQueryBlock queryBlock =
                (qexpQueryBlock) queryBlockEnum.nextElement();

            collxnVector expV = queryBlock.getExpressionVector();
            scanCollxnVectorCorrRefs(expV, vector, groupingExprs, queryTables);

            //Scan query block's where clause for 
            //   correlated query references too!
            commandWhere queryBlockWhereClause =
                queryBlock.getWhereClause();
            expV = queryBlockWhereClause.getExpressionVector();
            scanCollxnVectorCorrRefs(expV, vector, groupingExprs, queryTables);

            //scan the join conditions...
            collxnIEnumerator joinConditionEnum = queryBlock.getJoinConditionEnum();
            while (joinConditionEnum.hasMoreElements())
            {
                expV =
                    ((qexpJoinCondition) joinConditionEnum.nextElement())
                        .getExpressionVector();
                scanCollxnVectorCorrRefs(
                    expV,
                    vector,
                    groupingExprs,
                    queryTables);
            }

            //scan the group by and having clause
            qexpGroupBy groupSpec = queryBlock.getGroupBy();
            if (groupSpec != null)
            {
                // The group-by object itself is scanned as the vector of grouping expressions.
                expV = queryBlock.getGroupBy();
                scanCollxnVectorCorrRefs(
                    expV,
                    vector,
                    groupingExprs,
                    queryTables);
                // The having clause is scanned only when the block has a group by.
                commandWhere commandWhere = groupSpec.getHavingClause();
                if (commandWhere != null)
                {
                    expV = commandWhere.getExpressionVector();
                    scanCollxnVectorCorrRefs(
                        expV,
                        vector,
                        groupingExprs,
                        queryTables);
                }
            }
        }
    }

    /**
     * The scanCollxnVectorCorrRefs method is a helper method for scanExprCorrRefs. 
     * It scans each expression of the vector and collects any correlated
     * column references.
     *
     * @exception dbexcpException a fatal exception
     */
    public static final void scanCollxnVectorCorrRefs(
        collxnVector vector,
        collxnVector results,
        collxnVector groupingExprs,
        collxnVector queryTables)
        throws dbexcpException
    {
        for (int index = 0; index < vector.size(); index++)
        {
            scanExprCorrRefs(
                (expInterface) vector.elementAt(index),
                results,
                groupingExprs,
                queryTables);
        }
    }

    /**
     * Alter the role of the root operator to be the insert operator that
     * acts on the temp table. Create a new qexpQueryTop for the statement
     * defined by the expSubQuery's child nodes.
     */
    private void replaceQueryTop(refTable table) throws dbexcpException
    {
        //replace subquery qTop with insert clause, original qTop becomes child
        this.setOperand(0, new expInsert(queryTop, table));

        //make new qTop that will define scalar subquery
        qexpQueryTop aQueryTop = new qexpQueryTop();
        // The replacement is a single-block query, SELECT C0 FROM temp WHERE C0 = anyAllFirstExp,
        // over the table made by createTempTable.
        qexpQueryBlock qBlock = new qexpQueryBlock();
        aQueryTop.addQueryBlock(qBlock);

        //make new column expression to use in scalar select.
        defColumn dCol = table.getTableDef().getColDefOf(0);
        expColumn firstCol = new expColumn(table.getColumnRef(dCol));
        qBlock.addExpression(firstCol);

        //a where clause with a predicate referencing both the column and the
        //   any/all first operand!  Create compare exp here,
        bexpEquals compareExp = new bexpEquals();
        // The same firstCol object serves as both the select item and the left side of the
        // predicate.
        compareExp.addOperand(firstCol);
        compareExp.addOperand(anyAllFirstExp);
        qBlock.addTable(table);

        //put predicate in where clause
        commandWhere commandWhere = new commandWhere();
        commandWhere.addBooleanExpression(compareExp);
        qBlock.setWhereClause(commandWhere);

        // The parent and flags are copied because isConstant and evaluateOperator read them from
        // queryTop. The new top must answer them as the old one did.
        aQueryTop.setParent(queryTop.getParent());
        aQueryTop.setSingleRowOutputFlag(queryTop.getSingleRowOutputFlag());
        aQueryTop.setExistsSubqueryFlag(queryTop.getExistsSubqueryFlag());
        aQueryTop.setCorrSubqueryFlag(queryTop.getCorrSubqueryFlag());
        aQueryTop.setSubqueryExp(queryTop.getSubqueryExp());

        // The new top is registered with the parent as another subquery. The old top stays
        // reachable through the expInsert in operand 0.
        queryTop.getParent().addSubQuery(aQueryTop);
        // From here on, every method of this object works on the new top.
        queryTop = aQueryTop;
    }

    /**
     * defineTemp table where temp tableDef is filled by referring to data ref of
     * expression 0 and refColumns are created from this tableDef. Column TblRefs
     * are added to the new TblRefs object.
     */
    private refTable createTempTable() throws dbexcpException
    {
        //there is a one-one mapping between column number
        //  and name in temp tables
        char columnNamePrefix = 'C';
        refTable temp =
            refTable.defineTempTable(1);

        defTable dTable = temp.getTableDef();
        
        //inspect expr 0 type
        expInterface expr = queryTop.getExpressionAt(0);

        // Expression 0 is type-checked first so that getData carries the SQL type, precision and
        // scale that are copied into column C0.
        compileMain dbCompile = new compileMain("");
        dbCompile.typeCheck(expr);
        dtInterface dataObject = expr.getData();

        //sync names of table, column and refColumnDef here
        defColumnName colName =
            new defColumnName(temp.getTableName(), columnNamePrefix + "0");
        //create nullable column
        defColumn dColumn =
            new defColumn(
                0,
                colName,
                0,
                dataObject.getSQLType(),
                dataObject.getPrecision(),
                dataObject.getScale(),
                true,
                null);

        // C0 is registered both as a column ref on the temp table and in its definition.
        // replaceQueryTop reads it back as column 0.
        refColumn refColumn = new refColumn(dColumn);
        refColumn.setTableRef(temp);
        temp.putColumnRef(dColumn, refColumn);
        dTable.addColumnDefinition(dColumn);

        // A LOB result gets no identity column and no primary key, so the temp table then holds C0
        // alone.
        if (!(dataObject instanceof dtLob))
        {
            // Add identity column as a primary key to
            // realize unique order.

            colName =
                new defColumnName(temp.getTableName(), columnNamePrefix + "1");
            // C1 is a non-null identity column. Together with C0 it forms the primary key, so rows
            // with equal C0 values still get distinct keys.
            dColumn =
                new defColumn(
                    1,
                    colName,
                    1,
                    4,
                    10,
                    0,
                    false,
                    new parseToken("IDENTITY"));
            refColumn = new refColumn(dColumn);
            refColumn.setTableRef(temp);
            temp.putColumnRef(dColumn, refColumn);
            dTable.addColumnDefinition(dColumn);

            //syscat info for primary key is a pointer to the index
            dTable.addTableOrgType((short) 2);

            // Now add the primary key index information.
            syscatIndexes sysIndex = new syscatIndexes();

            // put index name
            sysIndex.putIndexName(".T1_PRIMARYKEY");
            // default index size
            sysIndex.putIndexPageSize(0);
            sysIndex.putIndexOrgType(12);
            sysIndex.putIndexType(1);

            //add colums
            syscatIxColList colList = new syscatIxColList();

            //0 is column#
            colList.addIxCol((short) 0, (byte) 1, (short) 0);
            // The key order is C0 then C1.
            colList.addIxCol((short) 1, (byte) 1, (short) 1);

            //update syscatIndexes
            sysIndex.putColListBuf(colList.constructBuf());

            //Make defIndex from syscatIndex
            defIndex defIndex = new defIndex(sysIndex, dTable);
            //and update the defTable
            collxnVector v = new collxnVector();
            v.addElement(defIndex);
            // This replaces the table's index list with the single primary key index.
            dTable.setIndexDefVector(v);

        }

        return temp;
    } //closes createTempTable.

    /**
     * evaluate all expressions of the select list of the
     * query block (allows for no bufferRanges attached) of
     * expressions.
     * 
     */
    protected void evaluateOperator() throws dbexcpException
    {
        expInterface expression;

        //get only if you have too
        if (getEvaluate() == false)
        {
            // Once the flag has been cleared after an uncorrelated evaluation, later calls return
            // here and keep the earlier result.
            return;
        }

        // The query runs again here. Its enumerator is kept in subquerySetEnum for callers of
        // getSubquerySetEnum.
        subquerySetEnum = queryTop.rows();
        if (!subquerySetEnum.hasMoreElements())
        {
            //no resultrow (NULL SET)
            dtInterface sqlDataValue = getData();

            // On an empty result, the value is left with no buffer range. The enumerator is
            // released because no rows will be read from it.
            sqlDataValue.setBufferRange(null);

            //needed (rollback storage)
            subquerySetEnum.releaseResources();
        }
        else
        {

            // we must evaluate at least one row so we can look at the
            // value of expression 0

            subquerySetEnum.nextElement();

            // Only the first row has been fetched at this point. The remaining rows stay in
            // subquerySetEnum.
            expression = queryTop.getExpressionAt(0);
            expression.evaluate();

            // This operator's result becomes the very data object of expression 0. The identity
            // test means this happens only when that object changes.
            if (expression.getData() != getData())
            {
                setData(expression.getData());

                // First row is in play.  Cache for loops
                // on other rows (see below).

                if (expression instanceof expLiteral)
                {
                    // A copy of the literal's range is cached because pushColumnValue can leave it
                    // null. The check below restores it.
                    this.literalRange =
                        expression.getData().getBufferRange().makeCopy();
                }
                else
                {
                    this.literalRange = null;
                }

            }

            // Restore previous bufferRange if literal and bufferRange is null.

            if (expression.getData().getBufferRange() == null
                && this.literalRange != null)
            {
                expression.getData().setBufferRange(this.literalRange);
            }

            if (queryTop.getSingleRowOutputFlag() == true)
            {
                //get the output quickly and check that there is well defined
                //one row.

                bufferRange output =
                    expression.getData().getBufferRange().makeCopy();

                // The first row's value is copied before the enumerator is probed for a second
                // row. If there is a second row, a single-row subquery fails with error 25011.
                if (subquerySetEnum.hasMoreElements())
                {
                    //oops, more than 1 row.
                    throw new dbexcpException(25011);
                }
                // The copy is reattached so that expression 0 holds the first row's value.
                expression.getData().setBufferRange(output);
                // Single-row output releases the enumerator here. Otherwise it stays open for
                // getSubquerySetEnum.
                subquerySetEnum.releaseResources();
            }
        }

        // For a correlated subquery or with evalAlways set, the evaluate flag stays set, so the
        // next call runs the query again for new outer values.
        if (evalAlways || queryTop.getCorrSubqueryFlag() == true)
        {
            //prep for another evaluate on correlation
            //nothing here for now
        }
        else
        {
            // An uncorrelated result is computed once. The cleared flag makes later calls return
            // early.
            setEvaluate(false);
        }

    } //closes evaluateOperator

} //closes expSubquery.
