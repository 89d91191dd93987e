/*
 * Records an optimizer's chosen access plan as rows of PLAN_TABLE, and the query text in
 * PLAN_QUERIES. The constructor turns plan-only mode off, makes sure both tables exist in the
 * current schema with the expected columns, and picks the next free query number. Callers then
 * report each block with newBlock and the add...Entry methods. Each call appends a formatted
 * INSERT statement to planRows, while step, blockNumber and cumulativeCost carry the running
 * position and cost between calls. addOutermostScanEntry assigns cumulativeCost rather than adding
 * to it, so it must come before the join, sort, group-by and distinct entries that add to the
 * total. Nothing reaches the plan table until commit(), which runs the queued inserts, stores the
 * query text, commits and turns plan-only mode back on.
 */
package com.taldevex.optmzr;

import com.taldevex.api.apiBindParameterString;
import com.taldevex.api.apiConnection;
import com.taldevex.api.apiResultSet;
import com.taldevex.api.apiStatement;
import com.taldevex.bexp.bexpInterface;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.qexpGroupBy;
import com.taldevex.qexp.qexpOrderBy;
import com.taldevex.ref.refTable;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTables;

/**
 * Holds the explain state for one query: the pending plan-table inserts and the counters that
 * number and cost each row.
 */
public class optmzrPlanExplain
{

    /**
     * Names of the two explain tables. The constructor creates both in the current schema when
     * they are absent.
     */
    private static final String PLAN_TABLE_NAME = "PLAN_TABLE";
    private static final String PLAN_QUERIES_NAME = "PLAN_QUERIES";
    /**
     * Labels written into the OPERATION column, which is VARCHAR(32). A forced join order appends
     * "+" to the join labels, so the longest value, OUTER NESTED LOOP JOIN+, is 23 characters.
     */
    private static final String SCAN_OPERATION = "SCAN";
    private static final String NESTED_LOOP_JOIN_OPERATION = "NESTED LOOP JOIN";
    private static final String OUTER_NESTED_LOOP_JOIN_OPERATION = "OUTER NESTED LOOP JOIN";
    private static final String HASH_JOIN_OPERATION = "HASH JOIN";
    private static final String OUTER_HASH_JOIN_OPERATION = "OUTER HASH JOIN";
    private static final String SORT_OPERATION = "SORT";
    private static final String DISTINCT_OPERATION = "DISTINCT";
    private static final String GROUP_BY_OPERATION = "GROUP BY";
    /**
     * INSERT statements for PLAN_TABLE, queued in step order by insertPlanRow and executed only by
     * commit().
     */
    private collxnVector planRows = new collxnVector();
    /**
     * Identifies this query in both tables. The constructor sets it to one more than the highest
     * stored QUERY value.
     */
    private int queryNumber = 0;
    /**
     * Written into every plan row. It starts at 0, and each newBlock() call raises it by one.
     */
    private int blockNumber = 0;
    private String queryText;
    /**
     * Running cost total for the current block. addOutermostScanEntry sets it, the join and sort
     * entries add to it, and newBlock() clears it.
     */
    private double cumulativeCost = 0.0;
    /**
     * Number of the last row written in this block. Each insert pre-increments it, so rows are
     * numbered from 1 after newBlock().
     */
    private int step = 0;
    /**
     * When true, every scan row's TABLENAME gets a "+" suffix, in addition to tables that carry
     * their own forced sequence number.
     */
    private boolean joinSequenceForced = false;
    

    public double getCumulativeCost()
    {
        return cumulativeCost;
    }

    public void setCumulativeCost(double inDouble)
    {
        this.cumulativeCost = inDouble;
    }

    public int getStep()
    {
        return step;
    }

    public void setStep(int inInt)
    {
        this.step = inInt;
    }

    public boolean getJoinSequenceForced()
    {
        return joinSequenceForced;
    }

    public void setJoinSequenceForced(boolean inBool)
    {
        this.joinSequenceForced = inBool;
    }
        
    /**
     * Prepares the explain tables and the query number for inQueryText. The text itself is stored
     * only when commit() runs.
     */
    public optmzrPlanExplain( String inQueryText )
        throws dbexcpException
    {
        queryText = inQueryText;

        sessionManager.getSessionManager();
        session currentSession = sessionManager.getCurrentSession();

		apiConnection conn = new apiConnection( currentSession );
		// Auto-commit is off on this connection, so its statements stay in the current transaction
		// until an explicit COMMIT.
		conn.setAutoCommit( false );

		apiStatement statement = conn.createStatement();

		// Turn plan-only mode off while the plan tables are maintained;
        // commit() turns it back on.
        statement.compile("SET PLANONLY OFF");
        statement.execute();

        // Detect a schema change for the plan table.
        syscatTables planTableObj = syscatStatic.getTable(currentSession.getCurrentSchemaName(), "PLAN_TABLE");
        boolean needNewPlanTable = false;
        if (planTableObj != null)
        {
            // KEY_PREDICATES is the last of the twelve columns named by the INSERT that
            // insertPlanRow builds. A table lacking it, reported here as -1, cannot accept those
            // rows.
            int columnId = syscatStatic.getColumnId(planTableObj.getTableId(), "KEY_PREDICATES");
            
            // if we cannot find the new index key column, then we get rid of the old
            // plan table
            if (columnId == -1) 
            {
                needNewPlanTable = true;
                // PLAN_QUERIES is dropped as well, so the two tables are rebuilt as a pair.
                String[] dropStrings = new String[] {
                    "DROP TABLE " + PLAN_TABLE_NAME + " ",
                    "DROP TABLE " + PLAN_QUERIES_NAME + " "
                };
                executeStatements(dropStrings);
            }
        }
            
        // Reached on first use in a schema, or after the drop above.
        if (planTableObj == null || needNewPlanTable)
        {
            // The column widths set the truncation limits used elsewhere: EXPRESSIONS and
            // PLAN_QUERIES.VALUE are VARCHAR(900), and KEY_PREDICATES is VARCHAR(500). QUERY is
            // the primary key of PLAN_QUERIES, so each query number can be stored there only once.
            String[] initializeStrings = new String[] {
                "CREATE TABLE " + PLAN_TABLE_NAME + " (" +
                "QUERY           INT, " +
                "BLOCK           INT, " +
                "STEP            INT ," +
                "OPERATION       VARCHAR(32), " +
                "ACCESS_METHOD   VARCHAR(32), " +
                "TABLENAME       VARCHAR(128), " +
                "INDEXNAME       VARCHAR(128)," +
                "COST            DOUBLE," +
                "CUMULATIVE_COST DOUBLE," +
                "OUTPUTROWS      DOUBLE," +
                "EXPRESSIONS     VARCHAR(900)," +
                "KEY_PREDICATES  VARCHAR(500)) ",
                "CREATE TABLE " + PLAN_QUERIES_NAME + " (" +
                "QUERY       INT, " +
                "VALUE       VARCHAR(900), " +
                "PRIMARY KEY (QUERY)) "
            };
            executeStatements(initializeStrings);

            // Commit (drop and then recreate)
            statement.compile("COMMIT");
            statement.execute();
        }

        // Calculate the next available query number
        apiResultSet rs;
        statement.compile("SELECT MAX(QUERY) FROM " + PLAN_QUERIES_NAME);
		statement.execute();
        // fetchRelativeRow(1, 1) reads the single aggregate row. A null return leaves queryNumber
        // at 0.
        if ((rs = statement.fetchRelativeRow( 1, 1 )) != null)
        {
            collxnIEnumerator resultEnum = rs.getResultSetRowData();
            while (resultEnum.hasMoreElements())
            {
                // Example: a stored maximum of 7 is parsed into queryNumber and then incremented,
                // giving query number 8 for this plan.
                String maxQuery = resultEnum.nextElement().toString();
                if (maxQuery != null)
                {
                    Integer maxQueryInt = new Integer(maxQuery);
                    queryNumber = maxQueryInt.intValue();
                }
                
                queryNumber++;
            }
        }

        statement.close();
    }

    /**
     * Appends the query-text insert, a COMMIT and SET PLANONLY ON after the queued plan rows, then
     * runs the whole list in order.
     */
    public void commit()
        throws dbexcpException
    {
        // Three extra slots are reserved, where n is the number of queued plan rows: the
        // PLAN_QUERIES insert at index n, COMMIT at n+1 and SET PLANONLY ON at n+2. With 4 rows
        // the arrays hold 7 entries, and the insert sits at index 4.
        int numStatements = planRows.size() + 3;
        boolean[] statArray = new boolean[numStatements];
        String[] stringArray = new String[numStatements];
        String[] paramArray = new String[numStatements];

        // Add the queries sql statements to one large string array
        for (int i = 0; i < planRows.size(); i++)
        {
            stringArray[i] = (String)planRows.elementAt(i);
        }

        // populate with insert query plan
        String queryStmt = "INSERT INTO " + PLAN_QUERIES_NAME + " (QUERY, VALUE) VALUES (" +
            queryNumber + ", ? )";
        stringArray[planRows.size()] = queryStmt;
        statArray[planRows.size()] = true;
        String trimQuery = queryText;
        // Trimmed to fit the VARCHAR(900) VALUE column; a 1,200-character query keeps its first
        // 900 characters.
        if (queryText.length() > 900)
            trimQuery = queryText.substring(0, 900);
        paramArray[planRows.size()] = trimQuery;
        
        // Issue the commit statement
        stringArray[planRows.size() + 1] = "COMMIT";
        // Re-enables the plan-only mode that the constructor switched off. It runs after the
        // COMMIT, so the plan data is committed first.
        stringArray[planRows.size() + 2] = "SET PLANONLY ON";
            
        // Execute the whole string array on one connection, with one commit at the end
        executeStatements(stringArray, statArray, paramArray);
    }

    /**
     * Starts a new query block. Later rows carry the next block number, restart step numbering at
     * 1 and begin a fresh running cost.
     */
    public void newBlock()
    {
        blockNumber++;
        cumulativeCost = 0.0;
        step = 0;
    }

    /**
     * Writes the SCAN row that opens a block's plan. Its expressions are the lowest scan's
     * restriction and interval predicates, followed by the query block's orphan predicates after
     * ", ".
     */
    public void addOutermostScanEntry( optmzrScanWildCard inScanWildCard )
        throws dbexcpException
    {
        optmzrScan lowestScan = inScanWildCard.getLowestScan();
        String operation = SCAN_OPERATION;
        String expressions = getScanPredsAsString(lowestScan);
        collxnVector orphanPredicates = inScanWildCard.getQueryBlock().getOrphanPreds();
        if (orphanPredicates != null && orphanPredicates.size() > 0)
        {
            String orphans = getPredsAsString(orphanPredicates);
            if (expressions != null)
                expressions = expressions + ", " + orphans;
            else
                expressions = orphans;
        }
        
        // Assigns rather than adds, because this row starts the block's running total. Its COST
        // and CUMULATIVE_COST are therefore equal, for example both 10 for a scan costing 10.
        cumulativeCost = lowestScan.cost();
        addScanOrJoinEntry(operation, expressions, lowestScan, lowestScan.cost(), cumulativeCost, inScanWildCard.outputRows());
    }

    /**
     * Writes one row for joining the right scan's table into the plan. The row names the join kind
     * and the predicates it applies, and adds the join's share to the running cost.
     */
    public void addJoinEntry( optmzrJoin inJoin )
        throws dbexcpException
    {
        optmzrScan rightScan = inJoin.getRightScan();
        refTable resultTable = rightScan.getTable().getTable();
        boolean isNestedLoop = true;
        collxnVector hashCols = null;
        // Any join other than optmzrJoinHash is reported as a nested-loop join, with no hash
        // predicates.
        if ( inJoin instanceof optmzrJoinHash )
        {
            isNestedLoop = false;
            hashCols = ((optmzrJoinHash)inJoin).getHashPredicates();
        }
        // The join is labelled outer when the right scan's table is null-instantiated.
        boolean isOuterJoin = resultTable.isNullInstantiatedTable();
        
        String operation;
        if ( isNestedLoop )
        {
            if (isOuterJoin)
                operation = OUTER_NESTED_LOOP_JOIN_OPERATION;
            else
                operation = NESTED_LOOP_JOIN_OPERATION;
        }
        else
        {
            if (isOuterJoin)
                operation = OUTER_HASH_JOIN_OPERATION;
            else
                operation = HASH_JOIN_OPERATION;
        }

        // When inJoin.isForcedJoinOrder() holds, "+" is appended to the operation. This follows the
        // same "+" marking used for the table and access method columns.
        if (inJoin.isForcedJoinOrder())
            operation = operation + "+";
        
        // Iterate over the right table's restriction predicates and append
        // to the expression
        String expressions = getScanPredsAsString(rightScan);

        // Append any hash join predicates to the list
        if ((hashCols != null) && (hashCols.size() != 0))
        {
            // Hash predicates follow the right scan's own predicates, for example "A>1, HASH JOIN
            // PREDICATES: A=B".
            String hashCondition = getHJPredsAsString( hashCols );
            if (expressions != null)
                expressions = expressions + ", " + hashCondition;
            else
                expressions = hashCondition;
        }
        
        // Iterate over join expressions and append
        collxnVector vector = inJoin.getJoinPredicates();

        
        // We need to prune the join predicates if this is a NLJ.
        // This is because the predicate is already in the join restriction.
        // For a hash join we need all predicates.
        if (isNestedLoop)
        {
            collxnIEnumerator enumerator = inJoin.getJoinPredicates().elements();
            // A fresh vector is built, so the join's own predicate list is left unchanged by the
            // pruning.
            vector = new collxnVector(10);
            while (enumerator.hasMoreElements())
            {
                optmzrExpression tempExpression = (optmzrExpression) enumerator.nextElement();
                if (!rightScan.isApplied(tempExpression))
                    vector.addElement(tempExpression);
            }
        }
        
        String predicates = getPredsAsString(vector);
        // The JOIN PREDICATES label is added only when at least one predicate remains, because
        // getPredsAsString returns null for an empty vector.
        if (expressions != null && predicates != null)
            expressions = expressions + ", JOIN PREDICATES: " + predicates;
        else if (predicates != null)
            expressions = "JOIN PREDICATES: " + predicates;

        // check if pull up predicates
        optmzrExpression theExpression = null;
        // Pull-up predicates are optional; a null vector leaves the expressions as they are.
        if (inJoin.getPullupPredicates() != null)
        {
            String joinPullupPredicates = getPredsAsString(inJoin.getPullupPredicates());
            if (expressions != null && joinPullupPredicates != null)
                expressions = expressions + ", POST JOIN PREDICATES: " + joinPullupPredicates;
            else if (joinPullupPredicates != null)
                expressions = "POST JOIN PREDICATES: " + joinPullupPredicates;
        }

        // A nested-loop join is costed with rightScan.nestedLoopCost() and a hash join with
        // rightScan.cost(). The row cost is the join cost plus that scan cost. For example, with a
        // running total of 10, joinCost()=2 and a scan cost of 3, the row shows cost 5 and
        // cumulative cost 15.
        double scanCost = 0.0;
        if (isNestedLoop)
            scanCost = rightScan.nestedLoopCost();
        else
            scanCost = rightScan.cost();

        cumulativeCost = cumulativeCost + inJoin.joinCost() + scanCost;
        addScanOrJoinEntry(operation, expressions, rightScan, inJoin.joinCost() + scanCost, cumulativeCost, inJoin.outputRows());
    }

    /**
     * Chooses the ACCESS_METHOD label from the scan's concrete class and queues one plan row,
     * consuming the next step number. TABLENAME holds the table's correlation name.
     */
    public void addScanOrJoinEntry( String operation, String expressions, optmzrScan scan, double cost, double cumCst, double inOutputRows )
        throws dbexcpException
    {
        optmzrTable optTable = scan.getTable();
        refTable refTab = optTable.getTable();
        boolean isCorrelated = optTable.isCorrelated();
        String accessTable = refTab.getCorName().getStringValue();
        // A "+" marks a forced join sequence, either for the whole plan through joinSequenceForced
        // or for this table alone.
        if (joinSequenceForced || refTab.getForcedJoinSequenceNum() != 0)
            accessTable = accessTable + "+";

        if ( scan instanceof optmzrScanFullTable )
        {
            String accessMethod = "TABLE SCAN";
            // A "+" on the access method marks a correlated table. The same rule holds in each
            // scan branch below.
            if (isCorrelated)
                accessMethod = accessMethod + "+";
            String indexName = null;
            insertPlanRow(++step,
                          operation,
                          accessMethod,
                          accessTable,
                          indexName,
                          new Double(cost),
                          new Double(cumCst),
                          new Double(inOutputRows),
                          expressions,
                          null);
        }

        else if ( scan instanceof optmzrScanIndex)
        {
            String accessMethod = null;
            if (((optmzrScanIndex)scan).isIndexOnly())
                accessMethod = "INDEXONLY SCAN";
            else
                accessMethod = "INDEX SCAN";
            if (isCorrelated)
                accessMethod = accessMethod + "+";
            // Only index scans fill KEY_PREDICATES and INDEXNAME; the other branches pass null,
            // which is stored as NULL.
            String indexKeysString = getKeyPredsAsString((optmzrScanIndex)scan);
            String indexName = ((optmzrScanIndex)scan).getIndex().getCatalogDef().getIndexName();
            insertPlanRow(++step,
                          operation,
                          accessMethod,
                          accessTable,
                          indexName,
                          new Double(cost),
                          new Double(cumCst),
                          new Double(inOutputRows),
                          expressions,
                          indexKeysString);
        }

        else if ( scan instanceof optmzrScanDirect)
        {
            String accessMethod = "DIRECT SCAN";
            if (isCorrelated)
                accessMethod = accessMethod + "+";
            String indexName = null;
            insertPlanRow(++step,
                          operation,
                          accessMethod,
                          accessTable,
                          indexName,
                          new Double(cost),
                          new Double(cumCst),
                          new Double(inOutputRows),
                          expressions,
                          null);
        }
        else
        {
            // An unrecognised scan class still takes a step number, but only OPERATION and
            // ACCESS_METHOD are filled. Costs, names and predicates are stored as NULL.
            insertPlanRow(++step, operation, "UNKNOWN",
                          null, null, null,
                          null, null, null, null);
        }
    }

    /**
     * Writes the GROUP BY row, preceded by a SORT row when grouping needs a sort. Example: with a
     * running cost of 15 and a sort cost of 4, the SORT row shows 4 and 19, and the GROUP BY row
     * shows 0 and 19.
     */
    public void addGBEntry( qexpGroupBy inGroup )
        throws dbexcpException
    {
        String expressions = null;
        collxnVector vector = inGroup.getGroupingExprs();
        // Grouping expressions are listed as "(a,b)". With none, the row shows "(*)" and no SORT
        // row is written, since the sort check sits inside this branch.
        if ((vector != null) && (vector.size() > 0))
        {
            String groupBy = "(";
            boolean first = true;
            collxnIEnumerator enumerator = vector.elements();
            while (enumerator.hasMoreElements())
            {
                if (first)
                {
                    groupBy = groupBy + enumerator.nextElement().toString();
                    first = false;
                }
                else
                {
                    groupBy = groupBy + "," + enumerator.nextElement().toString();
                }
            }
            groupBy = groupBy + ")";
            expressions = groupBy;

            // Adjust current cost if a sort was performed due to group by
            if (!inGroup.sortNotNeeded())
            {
                cumulativeCost += inGroup.getGBSortCost();
                // The SORT row reports the group's input row count, while the GROUP BY row below
                // reports its output rows.
                insertPlanRow(++step,
                              SORT_OPERATION,
                              null,
                              null,
                              null,
                              new Double(inGroup.getGBSortCost()),
                              new Double(cumulativeCost),
                              new Double(inGroup.getNumInputRows()),
                              expressions,
                              null);
            }
        }
        else
            expressions = "(*)";

        // The group by step itself is recorded with zero cost
        double cost = 0.0;
        cumulativeCost += cost;
        insertPlanRow(++step,
                      GROUP_BY_OPERATION,
                      null,
                      null,
                      null,
                      new Double(cost),
                      new Double(cumulativeCost),
                      new Double(inGroup.getNumOutputRows()),
                      expressions,
                      null);
    }

    /**
     * Writes a SORT row when ordering needs a sort and, for a DISTINCT, a zero-cost DISTINCT row
     * after it. Both rows show the same expression list.
     */
    public void addOBEntry( qexpOrderBy inOB )
        throws dbexcpException
    {
        String expressions = null;
        collxnVector vector = inOB.materializeSortVector();
        int numOfVectorElements = vector.size();
        // Without DISTINCT, only the first getOrderByExprs().size() entries of the sort vector are
        // listed; with DISTINCT, every entry is. For example, 2 ORDER BY expressions over a
        // 3-entry sort vector list 2 when not distinct. The sort vector must hold at least that
        // many entries, since elementAt is read for each index.
        if (!inOB.getDistinct())
            numOfVectorElements = inOB.getOrderByExprs().size();
        // An empty list yields "()".
        String orderByExprs = "(";
        boolean first = true;
        for (int i = 0; i < numOfVectorElements; i++)
        {
            if (first)
            {
                orderByExprs = orderByExprs + vector.elementAt(i).toString();
                first = false;
            }
            else
            {
                orderByExprs = orderByExprs + "," + vector.elementAt(i).toString();
            }
        }

        orderByExprs = orderByExprs + ")";
        expressions = orderByExprs;
        
        // Adjust current cost if a sort was performed due to order by
        if (!inOB.sortNotNeeded())
        {
            cumulativeCost += inOB.getOBSortCost();
            insertPlanRow(++step,
                          SORT_OPERATION,
                          null,
                          null,
                          null,
                          new Double(inOB.getOBSortCost()),
                          new Double(cumulativeCost),
                          new Double(inOB.getNumInputRows()),
                          expressions,
                          null);
        }

        // Without DISTINCT the entry ends at the SORT row, or writes no row at all when no sort is
        // needed.
        if (! inOB.getDistinct())
            return;
        
        // The distinct step itself is recorded with zero cost
        double cost = 0.0;
        cumulativeCost += cost;
        insertPlanRow(++step,
                      DISTINCT_OPERATION,
                      null,
                      null,
                      null,
                      new Double(cost),
                      new Double(cumulativeCost),
                      new Double(inOB.getNumOutputRows()),
                      expressions,
                      null);
    }

    /**
     * Joins the base expressions of the given optimizer expressions with "," and no space, for
     * example "A=1,B>2". It returns null, not an empty string, for an empty vector, and callers
     * test for that null to decide whether to add a label. inPreds must not be null.
     */
    public String getPredsAsString( collxnVector inPreds )
        throws dbexcpException
    {
        String predicates = null;
        bexpInterface base = null;
        optmzrExpression theExpression = null;
        boolean first = true;
        collxnIEnumerator enumerator = inPreds.elements();
        while (enumerator.hasMoreElements())
        {
            theExpression = (optmzrExpression) enumerator.nextElement();
            base = theExpression.getBaseExpression();
            if (first)
            {
                predicates = base.toString();
                first = false;
            }
            else
            {
                predicates = predicates + "," + base.toString();
            }
        }

        return predicates;
    }

    /**
     * Builds the KEY_PREDICATES text for an index scan, for example "BEGIN KEY PREDICATES: K>=1,
     * END KEY PREDICATES: K<=9".
     */
    public String getKeyPredsAsString( optmzrScanIndex optScanIndex )
        throws dbexcpException
    {
        String predicates = null;
        bexpInterface base = null;
        optmzrExpression theExpression = null;
        boolean first = true;
        // Begin-key predicates come from getBeginPredicates() and end-key predicates from
        // getEndPredicates(). Each group gets its label only on its first element. The method
        // returns null when both groups are empty.
        collxnIEnumerator enumerator = optScanIndex.getBeginPredicates().elements();
        while (enumerator.hasMoreElements())
        {
            theExpression = (optmzrExpression) enumerator.nextElement();
            base = theExpression.getBaseExpression();
            if (first)
            {
                predicates = "BEGIN KEY PREDICATES: " + base.toString();
                first = false;
            }
            else
            {
                predicates = predicates + "," + base.toString();
            }
        }

        collxnVector vector = optScanIndex.getEndPredicates();
        // first is reset so the END label is written before the first end-key predicate, with ", "
        // separating it from any begin-key text.
        first = true;
        enumerator = vector.elements();
        while (enumerator.hasMoreElements())
        {
            theExpression = (optmzrExpression) enumerator.nextElement();
            base = theExpression.getBaseExpression();
            if (first)
            {
                if (predicates != null)
                {
                    predicates = predicates + ", END KEY PREDICATES: " + base.toString();
                }
                else
                {
                    predicates = "END KEY PREDICATES: " + base.toString();
                }
                first = false;
            }
            else
            {
                predicates = predicates + "," + base.toString();
            }
        }

        // Cut to 500 characters to fit the VARCHAR(500) KEY_PREDICATES column.
        if (predicates != null && predicates.length() > 500)
        {
            predicates = predicates.substring(0, 500);
        }

        return predicates;
    }

    /**
     * Formats hash join predicates the same way as getPredsAsString, but prefixes the first one
     * with "HASH JOIN PREDICATES: ". It returns null for an empty vector.
     */
    public String getHJPredsAsString( collxnVector inPreds )
        throws dbexcpException
    {
        String predicates = null;
        bexpInterface base = null;
        optmzrExpression theExpression = null;
        boolean first = true;
        collxnIEnumerator enumerator = inPreds.elements();
        while (enumerator.hasMoreElements())
        {
            theExpression = (optmzrExpression) enumerator.nextElement();
            base = theExpression.getBaseExpression();
            if (first)
            {
                predicates = "HASH JOIN PREDICATES: " + base.toString();
                first = false;
            }
            else
            {
                predicates = predicates + "," + base.toString();
            }
        }
        
        return predicates;
    }

    /**
     * Renders one PLAN_TABLE row as a literal INSERT statement and queues it; nothing is executed
     * until commit(). Each value fragment carries its own trailing separator, so an absent value
     * becomes "NULL, ", and the last column closes the VALUES list.
     */
    private void insertPlanRow( int inStep,
                                String inOperation,
                                String inAccessMethod,
                                String inTableName,
                                String inIndexName,
                                Double inCost,
                                Double inCumCost,
                                Double inOutputRows,
                                String inExpressions,
                                String inKeys )
        throws dbexcpException
    {
        // Process NULLS
        String formattedOperation = "'" + quoteLiteral(inOperation) + "',";
        String formattedAccessMethod = "NULL, ";
        if (inAccessMethod != null)
            formattedAccessMethod = "'" + quoteLiteral(inAccessMethod) + "',";
        String formattedTableName = "NULL, ";
        if (inTableName != null)
            formattedTableName = "'" + quoteLiteral(inTableName) + "',";
        String formattedIndexName = "NULL, ";
        if (inIndexName != null)
            formattedIndexName = "'" + quoteLiteral(inIndexName) + "',";
        String formattedCost = "NULL, ";
        // Numbers are concatenated in Java's double form, so a cost of 15 is written as 15.0.
        if (inCost != null)
            formattedCost = inCost.doubleValue() + ",";
        String formattedCumCost = "NULL, ";
        if (inCumCost != null)
            formattedCumCost = inCumCost.doubleValue() + ",";
        String formattedOutputRows = "NULL, ";
        if (inOutputRows != null)
            formattedOutputRows = inOutputRows.doubleValue() + ",";
        String formattedExpressions = "NULL, ";
        // Truncation happens before quoting, so doubled quotes do not count toward the 900
        // characters. They collapse back to single quotes when the literal is parsed, which keeps
        // the stored value within VARCHAR(900).
        if (inExpressions != null && inExpressions.length() > 900)
            inExpressions = inExpressions.substring(0, 900);
        if (inExpressions != null)
            formattedExpressions = " '" + quoteLiteral(inExpressions) + "',";
        String formattedKeys = "NULL) ";
        if (inKeys != null)
            formattedKeys = " '" + quoteLiteral(inKeys) + "')";
            
        String planTableStatement = "INSERT INTO " + PLAN_TABLE_NAME + " (" +
            "QUERY, " +
            "BLOCK, " +
            "STEP, " +
            "OPERATION, " +
            "ACCESS_METHOD, " +
            "TABLENAME, " +
            "INDEXNAME, " +
            "COST, " +
            "CUMULATIVE_COST, " +
            "OUTPUTROWS, " +
            "EXPRESSIONS, " +
            "KEY_PREDICATES) VALUES (" +
            
            queryNumber + ", " +
            blockNumber + ", " +
            inStep + ", " +
            formattedOperation +
            formattedAccessMethod +
            formattedTableName +
            formattedIndexName +
            formattedCost +
            formattedCumCost +
            formattedOutputRows +
            formattedExpressions +
            formattedKeys;
        
        // queryNumber and blockNumber are read from the instance at this moment, so every row
        // queued within one block shares them.
        planRows.addElement(planTableStatement);
    }

    // Doubles embedded quotes so the value stays one SQL string literal
    private static String quoteLiteral( String inValue )
    {
        if (inValue == null)
            return null;
        // For example, a'b becomes a''b.
        return inValue.replace("'", "''");
    }

    private String getScanPredsAsString( optmzrScan inScan )
        throws dbexcpException
    {
        // The result is restriction predicates (getRestrictions()) followed by interval predicates
        // (getIntervals()). It is null only when both lists are empty.
        String rightScanRestrictionPredicates =
            getPredsAsString(inScan.getRestrictions());
        String rightScanPredicateIntervals =
            getPredsAsString(inScan.getIntervals());

        // Append the predicates to the list
        if (rightScanRestrictionPredicates != null && rightScanPredicateIntervals != null)
        {
            // The two lists are joined with "," and no space, matching the separator used inside
            // each list.
            rightScanRestrictionPredicates = rightScanRestrictionPredicates + "," + rightScanPredicateIntervals;
        }
        else if (rightScanPredicateIntervals != null)
        {
            rightScanRestrictionPredicates = rightScanPredicateIntervals;
        }

        return rightScanRestrictionPredicates;
    }

    /**
     * Runs each string in order through one statement on a new connection for the current session.
     * When stmtTypes is null, every string is compiled and run as plain SQL.
     */
    private static void executeStatements( String [] strings, boolean[] stmtTypes, String[] stmtValues )
        throws dbexcpException
    {
        // Use a connection on the current session.
		sessionManager.getSessionManager();
		apiConnection conn = new apiConnection(
            sessionManager.getCurrentSession() );

		// Run the statements within the current transaction.
		conn.setAutoCommit( false );

		apiStatement statement = conn.createStatement();
        
        // Execute each statement; flagged ones are prepared with their string value bound
        for ( int i = 0; i < strings.length; i++ )
        {
            // A flagged entry is prepared, and its value is bound as parameter 0. The statement
            // variable then holds that prepared statement, so later unflagged entries are compiled
            // on it.
            if ( stmtTypes != null && stmtTypes[i] )
            {
                String value = stmtValues[i];
                statement = conn.prepareStatement( strings[i] );
                statement.bind(new apiBindParameterString(0, 12, value));
            }
            else
                statement.compile( strings[i] );
            statement.execute();
        }
		
        // Close the statement handle
		statement.close();
    }

    /**
     * Runs plain statements only, with no bound values.
     */
    private static void executeStatements(String[] inStatements)
        throws dbexcpException
    {
        executeStatements(inStatements, null, null);
    }
}
