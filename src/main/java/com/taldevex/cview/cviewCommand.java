package com.taldevex.cview;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileMain;
import com.taldevex.ctable.ctableCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defTable;
import com.taldevex.def.defView;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expBase;
import com.taldevex.exp.expColumn;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.qexpInterface;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.ref.refColumn;
import com.taldevex.ref.refTable;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTablePrivileges;
import com.taldevex.syscat.syscatViewTables;
import com.taldevex.syscat.syscatViews;

/**
 * Defines the Create View command.
 * <p>Implements the abstract execute() method from the commandInterface
 * interface.
 * The Create View command is a DDL command. This class extends
 * <code>ctableCommand</code> to use the pattern of prepare and execute
 * inherent in Create Table.
 * </p>
 */

public class cviewCommand
    extends ctableCommand
{
    /* Holds the new view definition. */
    private defView newView;
    /* Holds the list of column names of the view to be created.
       If this is null (i.e. No View column list was specified,
       then these names get specified by the column names in the
       query ProjectList
     */
    private collxnVector viewColumnList = null;

    /* Holds the expressions that define this view in a qexpQueryTop
       block.
     */
    private qexpQueryTop viewQueryTop = null;

    /**
     * Holds a vector of referenced tables.
     */
    private collxnVector referencedTables = new collxnVector();

    /**
     * Flag to indicate that this view is created with grant option.
     */
    private boolean hasSelectGrantOption = false;


    /**
     * Creates a new instance of cviewCommand, which extends ctableCommand.
     */
    public cviewCommand()
    {
    }

    /**
     * Performs the execution of the Create View command.
     * The following outlines what the execution does:
     * <p>
     * <OL>
     * <LI>Add the table and column entries of the defined table to the system catalog</p>
     * <LI>Determine if this view is updateable</p>
     * <LI>Insert the select privilege of the view owner</p>
     * <LI>Insert the view into the views system catalog table</p>
     * <LI>Insert the referenced table columns into the view tables system catalog table</p>
     * </OL>
     * </p>
     * </p>
     * @exception dbexcpException
     */
    public void execute()
        throws dbexcpException
    {
        //
        // Execute the base class abstract command
        //
        executeDDL();

        getSessionManager().getCurrentSession();
        try
        {
            // Grab the tableEntries from the defined table
            // and put the entries into the systems tables to reflect creation
            addTblColumnsEntries(prepareTableEntry());

            // Compute if this view is updateable or not
            determineIfUpdateable();

            // Add a new table privilege entry for this newly created table
            // with select privilege for its owner
            //
            insertTablePrivileges("S",
                                  hasSelectGrantOption);

            //
            // Now update the syscat views table
            //
            insertView();

            //
            // Now update the syscat viewTables 
            //
            collectTables(viewQueryTop);
            // collectTables must run first; insertViewTables writes only what it gathered into
            // referencedTables.
            insertViewTables();
        }
        finally
        {
            // The alter flag is set even when one of the catalog inserts throws.
            getCurrentTransaction().setAlterFlag(true);
        }
    }

    /**
     * Returns a constant, which defines the interface for the
     * cviewCommand type.
     * @return constant identifier is returned
     */
    public int getCommandId()
    {
        return 34;
    }


    /**
     * Sets if this view is to be created with select grant option.
     */
    public void setHasSelectGrantOption(boolean hasSelectPrivilege)
    {
        hasSelectGrantOption = hasSelectPrivilege;
    }


    /**
     * Sets the view column list.
     * @param columnList List of user specified view column names.
     */
    public void setViewColumnList(collxnVector columnList)
    {
        // Set the list of column names
        viewColumnList = columnList;
    }

    /**
     * Sets the viewQueryTop. This contains the expressions used to
     * define this view.
     * @param queryBlock Query expressions for this view.
     */
    public void setViewQueryTop(qexpQueryTop queryBlock)
    {
        viewQueryTop = queryBlock;
    }

    /**
     * Returns the view expressions used to define this view.
     * The view expression top block defines viewing this view.
     * @return The top query block defining the View (qexpQueryTop).
     */
    public qexpQueryTop getViewQueryTop()
    {
        return viewQueryTop;
    }


    /**
     * Returns the view definition. This is used to get the
     * new view as a defView form.
     * @return Instance of the view in defView.
     */
    public defView getNewView()
    {
        return newView;
    }


    /**
     * Set the new view. This is to be inserted into the system
     * catalog.
     * @param view Instance of the defTable view.
     */
    public void setNewView(defView view)
    {
        newView = view;
    }

    /**
     * Performs type-specific preparation of the CREATE VIEW command.
     * These were already parsed from the SQL parser and have
     * data elments which hold the SQL defined data types.
     * interpret the column names from the view expression (qexpQueryTop).
     * This method loops through the expressions as defined by the tree
     * in the viewQueryTop structure and determines the column names
     * that will be used to build this View.
     * @param tbl defTable of the to-be-created table for the View.
     * @exception dbexcpException
     * @see cviewCommand#execute
     */
    public void prepareColumnList(defTable tbl)
        throws dbexcpException
    {
        //
        // The compiler object is needed to compute types of expressions
        // such as functions and complex expressions.
        //
        compileMain compiler = new compileMain("");

        // Grab the top query block expressions
        collxnVector vExpList =
            viewQueryTop.getQueryBlockAt(0).getExpressionVector();

        // First grab the number of projected columns
        int projectListColumnCount;
        // Column names and types come only from the first query block.
        projectListColumnCount = vExpList.size();

        // Vector to maintain set of names to error if duplicates are found
        collxnVector nameVector = new collxnVector(projectListColumnCount);

        // Access the new table, described already in the parse phase, if
        // no table is given.
        if (tbl == null) tbl = getNewTable();

        //
        // Walk the names and the expression lists to figure out the column
        // names and their types
        //
        defColumnName colName;

        // Do a rename list check to ensure the list is the same size as
        // the column list.
        if ((viewColumnList != null) &&
            (viewColumnList.size() != projectListColumnCount))
        {
            // A rename list must have exactly one name per projected expression. For example, 3
            // names for 4 expressions are rejected.
            throw new dbexcpException(15065);
        }

        // Loop over all the columns and add a column entry for each.
        for (int i=0; i<projectListColumnCount; i++)
        {
            // Get the column name
            String columnName =null;
            expBase thisExp;
            thisExp = (expBase)vExpList.elementAt(i);

            // Check if this column was given on a rename list.
            if (viewColumnList != null)
            {
                expColumn columnExp;
                columnExp =
                  (expColumn)viewColumnList.elementAt(i);

                // A rename list takes precedence over correlation names and bare column names. Its
                // entries are read as expColumn.
                columnName = columnExp.getColumnName().getStringValue();
            }
            else
            {
                // Get the correlation name of the expression
                columnName = thisExp.getCorrelationName();

                // Check if expression has a correlation name
                // or if its a bare column name
                if (columnName == null)
                {
                    // Try to get the actual column name
                    if (thisExp instanceof expColumn)
                    {
                        // This was given as a column name
                        expColumn columnExp;
                        columnExp = (expColumn)thisExp;
                        columnName =
                            columnExp.getColumnName().getStringValue();
                    }
                    else
                    {
                        // Cannot create View with a blank column
                        // name.
                        Object[] tokenInfo = new Object[] 
                        { 
                            "null"
                        };

                        // An expression with no correlation name that is not a bare column has no
                        // usable name, so it is rejected with "null" as the token.
                        throw new dbexcpException(15064,
                                                  tokenInfo);
                    }
                }
            }

            // Does the column name exist from the rename list? Error if
            // the name space has a duplicate.
            for (int nameCounter = 0;
                     nameCounter < nameVector.size();
                     nameCounter++)
            {
                // Do a case sensitive equality
                if (columnName.equals(nameVector.elementAt(nameCounter)))
                {
                    Object[] tokenInfo = new Object[] 
                    { 
                        columnName 
                    };

                    // Duplicate names use the same error code as a missing name. Since the check
                    // is case-sensitive, "A" and "a" are both accepted.
                    throw new dbexcpException(15064,
                                              tokenInfo);
                }
            }

            // Add the column name space to our view namespace
            nameVector.addElement(columnName);

            parseToken colToken = new parseToken(columnName);
            colName = new defColumnName();
            colName.addColumnName(colToken);

            // Make sure the expression is type checked
            compiler.typeCheck(thisExp);

            // The data type is read only after typeCheck, because the type of functions and
            // complex expressions is not known before it.
            dtInterface dtData = thisExp.getData();

            // Column i of the view takes its index from its place in the project list, so columns
            // number 0, 1, 2 in order.
            defColumn newCol = 
                new defColumn(i,
                              colName,
                              i,
                              dtData.getSQLType(),
                              dtData.getPrecision(),
                              dtData.getScale(),
                              true,
                              null);

            tbl.addColumnDefinition(newCol);
        }
    }

    /**
     * Determines if this view is updateable. Does nothing here.
     */
    public void determineIfUpdateable()
    {
        // No -op
    }

    /**
     * Insert the creation privilege of the view owner.
     */
    private void insertTablePrivileges(String privilegeType, boolean grantable)
        throws dbexcpException
    {
        defTable tblDef = getNewTable();

        int schemaId = tblDef.getSchemaId();
        int tableId = tblDef.getTableId();

        // Get the owner from the schema 
        int owner = syscatStatic.getSchema(schemaId).getOwnerId();

        syscatTablePrivileges tblPrivDef = new syscatTablePrivileges();
        tblPrivDef.putGrantorId(2);
        tblPrivDef.putGranteeId(owner);
        tblPrivDef.putPrivilegeType(privilegeType);
        tblPrivDef.putSchemaId(tblDef.getSchemaId());
        tblPrivDef.putTableId(tblDef.getTableId());
        // The grant option is stored as a byte, 1 when granted and 0 otherwise.
        tblPrivDef.putIsGrantable(grantable ? (byte) 1 : (byte) 0);
        tblPrivDef.insertRow();
    }


    /**
     * Insert view information into the system catalog table.
     */
    private void insertView()
        throws dbexcpException
    {
        defTable tbl = getNewTable();

        syscatViews viewDef = new syscatViews();
        viewDef.putSchemaId(tbl.getSchemaId());
        viewDef.putViewName(tbl.getTableName().getTableName().getStringValue());
        viewDef.putViewId(tbl.getTableId());
        viewDef.putViewDefinition(newView.getViewText());
        viewDef.putIsUpdateable(newView.getIsUpdateable() ? (byte) 1 : (byte) 0);
        viewDef.putCheckOption(newView.getCheckOption());

        viewDef.insertRow();
    }


    /**
     * This will stick all the query tables referenced into a vector.
     */
    private void collectTables(qexpInterface qexp)
        throws dbexcpException
    {
        // Handle the two cases here; i.e. either the qexp is
        // representing a single block or we are at the top level and
        // have several blocks.
        if (qexp instanceof qexpQueryBlock)
        {
            // Just have the top block
            qexpQueryBlock queryBlock = (qexpQueryBlock)qexp;

            // Anything that is not a single block is treated as a qexpQueryTop, and each of its
            // blocks is walked.
            collectBlockTables(queryBlock);
        }
        else
        {
            // Get the enum of query blocks
            collxnIEnumerator blockEnum =
                ((qexpQueryTop)qexp).getQueryBlockEnum();

            while(blockEnum.hasMoreElements())
            {
                qexpQueryBlock queryBlock =
                    (qexpQueryBlock)blockEnum.nextElement();

                collectBlockTables(queryBlock);
            }
        }
    }

    /**
     * This will stick all the query tables referenced into a vector for
     * a specific query block.  This is only used to get table references
     * for a view.
     */
    private void collectBlockTables(qexpQueryBlock queryBlock)
        throws dbexcpException
    {
        // Get the table list and stick it into the vector.
        collxnIEnumerator tables = queryBlock.tables();

        int numberOfTables = 0;
        while(tables.hasMoreElements())
        {

            // Get the table and check its references
            refTable thisTable = (refTable)tables.nextElement();

            // Check whether this table was already collected
            boolean found = false;
            collxnIEnumerator refTables = referencedTables.elements();
            while((refTables.hasMoreElements() == true) && (found == false))
            {
                // Matching is by object identity, so two separate refTable objects for the same
                // table, as in a self-join, are both kept.
                if (refTables.nextElement() == thisTable)
                {
                    found = true;
                }
            }

            if (found == false)
            {
                referencedTables.addElement(thisTable);
            }
        }


        // Now need to check for any subqueries in the expression list
        collxnIEnumerator subqueries = queryBlock.getSubQueryElements();
        while (subqueries.hasMoreElements())
        {
            qexpInterface currentSubQuery =
                (qexpInterface)subqueries.nextElement();
            // Subqueries are walked recursively, so tables from nested subqueries at any depth are
            // collected.
            collectTables(currentSubQuery);
        }

    }

    /**
     * Walk the list of tables and insert the view,table,column combination.
     */
    private void insertViewTables()
        throws dbexcpException
    {
        // Setup and prepare view info and stick it in the system table.
        defTable tbl = getNewTable();

        int viewSchemaId = tbl.getSchemaId();
        int viewId = tbl.getTableId();

        // One catalog row object is reused. The view ids are set once, and the table and column
        // fields are overwritten before each insert.
        syscatViewTables viewTable = new syscatViewTables();
        viewTable.putViewSchemaId(viewSchemaId);
        viewTable.putViewId(viewId);

        collxnIEnumerator tables = referencedTables.elements();
        while (tables.hasMoreElements() == true)
        {
            refTable thisTable = (refTable)tables.nextElement();
            defTable thisTableDef = thisTable.getTableDef();

            int tableSchemaId = thisTableDef.getSchemaId();
            int tableId = thisTableDef.getTableId();

            // Now get the columns that are referenced by this query.
            collxnIEnumerator columns = thisTable.getColumns();
            // One row is inserted per referenced column, so a table with no referenced columns
            // adds no rows.
            while (columns.hasMoreElements() == true)
            {
                refColumn refCol = 
                    (refColumn)columns.nextElement();
                defColumn column = refCol.getRefDefColumn();

                int columnId = column.getColumnId();

                viewTable.putTableSchemaId(tableSchemaId);
                viewTable.putTableId(tableId);
                viewTable.putTableColumnId(columnId);

                viewTable.insertRow();
            }
        }
    }

    private sessionManager getSessionManager()
    {
        return sessionManager.getSessionManager();
    }
}
