package com.taldevex.atable;

import com.taldevex.cindex.cindexCommand;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDDLJDBC;
import com.taldevex.ctable.ctableCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defCache;
import com.taldevex.def.defColumn;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defConstraint;
import com.taldevex.def.defIndexName;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.def.defTable;
import com.taldevex.dindex.dindexCommand;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dtable.dtableCommand;
import com.taldevex.dtrigger.dtriggerCommand;
import com.taldevex.dview.dviewCommand;
import com.taldevex.parse.parseToken;
import com.taldevex.recovery.recoveryManager;
import com.taldevex.ref.refTable;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatIndexes;
import com.taldevex.syscat.syscatIxColList;
import com.taldevex.syscat.syscatReferentialConstraints;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTableConstraints;
import com.taldevex.syscat.syscatTables;
import com.taldevex.syscat.syscatTriggerColumns;
import com.taldevex.syscat.syscatTriggers;
import com.taldevex.syscat.syscatViewTables;
import com.taldevex.table.tableStatic;
import com.taldevex.wal.walLSN;

import java.text.MessageFormat;

/**
*Alter Table command.<P>
*Depending on the options specified in the Alter Table statement , the properties are set
*in this object, which then carries out the requested changes.
*/
public class atableCommand extends ctableCommand {

	private refTable table;
	private collxnVector columnDefinitions;
	private collxnVector dropColumns;
	private collxnVector dropConstraints;
	private collxnVector alterColumns;
	private boolean dropBehavior;
	private defSchemaObjectName renameTo = null;
	
	/**
	 The properties of the Alter Table statement object are set in this atableCommand object.
	 */
	public atableCommand() {
		columnDefinitions = new collxnVector();
		dropColumns = new collxnVector();
		dropConstraints = new collxnVector();
		alterColumns = new collxnVector();
		dropBehavior = true;  // cascade by default
	}

	/**
	Add columns to an existing table
	 */
	public void addColumnDefinition(defColumn pColDef) throws dbexcpException {
		columnDefinitions.addElement(pColDef);
		getNewTable().addColumnDefinition(pColDef);
	}
	
	/**
	Executes the command; on error the changes of this statement are rolled back
	**/
	public void execute() throws dbexcpException {
		// The statement-begin LSN is taken before any catalog change, so the rollback in the catch
		// undoes every step below, including rows already changed by earlier steps. Only a
		// dbexcpException triggers that rollback here.
		walLSN lsn = getCurrentTransaction().setStmtBeginLSN(); 
		try
		{
			String tableName = getNewTable().getTableName().getTableName().
				getStringValue();
			String schemaName = getSchemaNameValue();
			syscatTables tables;
	
			if ( (tables = syscatStatic.getTable(schemaName, tableName))==null )
				throw new dbexcpException(15009,new Object[] {schemaName,tableName});
			
			// lock the table
			table.getTableAccess().getTableLock((byte) 6,getCurrentTransaction());
			
			// check table existence
			table.checkTableExistence(false);
		
			if(tables.getTableType()==3) {
				throw new dbexcpException(15066);
			}
			
			// The cached definition is dropped before and after the changes, so later reads
			// rebuild it from the altered catalog rows.
			defCache.getDefCache().removeFromDefTableCache(tables.getSchemaId(),tables.getTableId());
			if (columnDefinitions.size()!=0) //add columns
				addColumns(schemaName, tables, columnDefinitions.elements());
			
			// Constraints run after addColumns, so the column ids looked up for their index
			// columns already include the new columns.
			if(getNewTable().getConstraintsDef().hasMoreElements()) {
				//Add indexes from Constraints catalog for each table constraints
				createIndexesFromConstraints(getNewTable());
				addSysConstraints(getNewTable());
			}
			
			if(alterColumns.size()!=0) { //modify columns
				alterColumns(schemaName, tables, alterColumns);
			}
			
			if (dropColumns.size()!=0) //drop columns
				dropColumns(schemaName, tables, dropColumns, dropBehavior);
			
			if (dropConstraints.size()!=0) //drop constraints
				dropConstraints(tables, dropConstraints, dropBehavior);
			
			// Rename runs last, so it also renames constraints added by this same statement.
			if(renameTo != null)
				renameTable(tables);			
	
			tables.putModTime(dtDateTime.getCurrentTimestamp());
			tables.updateRow();
			defCache.getDefCache().removeFromDefTableCache(tables.getSchemaId(),tables.getTableId());
			
			getCurrentTransaction().setAlterFlag(true);
			
			return;
		} catch (dbexcpException dbe) {
			recoveryManager.getRecoveryManager().rollback(lsn);
			throw dbe;
		}
	}
	/**
		Returns the collection of column definitions defined for the table.

	 */	
	public collxnVector getColumnDefinitions() {
		return columnDefinitions;
	}
	/**
	 Returns the collection of column names to be dropped from the existing table.

	 */
	public collxnVector getDropColumns() {
		return dropColumns;
	}
	/**
	Returns the collection of constraints names to be dropped from the existing table.

	 */
	public collxnVector getDropConstraints() {
		return dropConstraints;
	}
	/**
		Returns the reference to the table being altered
	 */	
	public refTable getTable() {
		return table;
	}
	/**
	Returns the schema name of the table, or the current schema of the session if none is given
	 */
	public String getSchemaNameValue() throws dbexcpException {
		String schemaName = getNewTable().getTableName().getSchemaName().getStringValue();

		// With no schema in the statement, the session's current schema is used.
		if ( schemaName == null )
			schemaName = getSessionMgr().getCurrentSession().getCurrentSchemaName();
		
		return schemaName;
	}	

	defSchemaObjectName getRenameTo() {
		return renameTo;
	}
	/**
	* Adds a column definition to be altered
	 */
	public void setAlterColumnDefinition(defColumn pColDef) {
		alterColumns.addElement(pColDef);
	}
	
	/**
	 Specifies if cascade / restrict.
	 */
	public void setDropBehavior(boolean dropBehavior) {
		this.dropBehavior = dropBehavior;
	}
	/**
	 Adds a column name to be dropped.
	 */
	public void setDropColumnName(defColumnName pDefColumnName) {
		dropColumns.addElement(pDefColumnName);
	}
	/**
	 * Adds a constraint name to be dropped.
	 * @see #getDropConstraints()
	 */
	public void setDropConstraintName(parseToken pColName) {
		dropConstraints.addElement(pColName);
	}
	/**
	 Sets the table to be altered.
	 */
	public void setTable(refTable pTable) {
		table = pTable;	
	}
	/**
	 * Indicate the name to be updated on a rename table
	 * @param newTableName New name that shall replace the existing name
	 */
	void setRenameTo(defSchemaObjectName newTableName) {
		this.renameTo = newTableName;
	}
	
	/**
	* Implements the add new columns to an existing table command by doing the following:
	* <p>
	* <list>
	* <item>check if the new columns would fit in row length (for IOT)
	* <item>check if the new columns would fit in the current page (for Heap)
	* <item>check if not nullable columns have default values
	* <item>insert a row in syscatColumns that represents the new column definition
	* <item>create a sql statement that sets a specified value to the default value specified in defColumn
	*   <list>
	*   <item>set the Identity value is identity column is true
	*   <item>set the specified default value if not identity column
	*   </list>
	* </list>
	*/
	private void addColumns(String schemaName, syscatTables tables, 
						collxnIEnumerator enumeration) throws dbexcpException {
		int position;
		collxnVector columns = syscatStatic.getColumnsByPos(tables.getTableId());
		position = 0;
		// New columns go after the highest existing column id. With ids 0..3 the first new column
		// gets 4; an empty table starts at 0.
		if (columns.size()!=0)
			// Add to the end
			position = ((syscatColumns)columns.lastElement()).getColumnId()+1;
		while(enumeration.hasMoreElements()) {
			defColumn colDef = (defColumn)enumeration.nextElement();
			/*
			 * Adding column to IOT is restricted if the row can exceed the leaf node space
			 * Adding column to Heap is restricted if the row could exceed a datapage 
			 */
			if (table.getTableDef().getTableOrgType()==2) {
				/* Check for identity columns */
				if (colDef.isIdentity())
					throw new dbexcpException(15107);
				checkRowSize(colDef.getColumnStorageLength());
			} else {
				checkFieldSizeFits(schemaName, tables, colDef);
			}
			
			if (!colDef.isColumnNullable()) {
				// A non-nullable column is rejected when its default text is "null" in any letter
				// case, since back-filling would write nulls.
				if (colDef.getColumnDefault().getStringValue().equalsIgnoreCase("null")) 
					throw new dbexcpException(25016);
			}

			syscatColumns syscatCols = populatesyscatColumn
				(tables.getTableName(), tables.getTableId(), colDef, position);
			// When insertRow reports false, error 15019 names the column and no back-fill is run.
			if (!syscatCols.insertRow()) {
				throw new dbexcpException(15019, new Object[] {schemaName,
						tables.getTableName(), syscatCols.getColumnName()});
			}
			// Existing rows are back-filled with the default through an UPDATE, except for a
			// default of type 127 and for organization type 2.
			if (colDef.getColumnDefault().getType() == 127 ||
				tables.getTableOrgType() == 2) {
				// null data or index organized table doesn't need to be updated
				position++;
				continue;
			}	
			/**
			If defaulted field is identity column then data will be retrieved 
			according to the rules specified for identity columns
			**/
			if (colDef.isIdentity()) {
				/* modify user name for creating identity first time */
				initializeIdentity(tables.getFirstPage(), table);
				
				String ownSchema = null;
				int ownUserId = 0;
				// The session runs the identity update as user id 2 under the internal
				// administrator name. The finally block restores the caller's name and id, even
				// when the update fails.
				try {
					ownSchema = getSessionMgr().getCurrentSession().getUserName();
					ownUserId = getSessionMgr().getCurrentSession().getUserId();
					getSessionMgr().getCurrentSession().setUserName("INTERNAL_SYSTEM_ADMINISTRATOR"); 
					getSessionMgr().getCurrentSession().setUserId(2); 
						
					/* 
					   Build the SQL statement: update tablename set colname = <value>
					 */
					String updSQL = "UPDATE \"" + doubleChar(schemaName, '"') + "\".\"" +
						doubleChar(tables.getTableName(), '"') + 
						"\" SET \"" + doubleChar(syscatCols.getColumnName(), '"') + "\" = ?";
					commandDDLJDBC command = new commandDDLJDBC();
					
					command.runDynamicSQL(
							getSessionMgr().getCurrentSession(),
							updSQL, new collxnVector().elements());
				} finally {
					if(ownSchema != null) {
						getSessionMgr().getCurrentSession().setUserName(ownSchema);
						getSessionMgr().getCurrentSession().setUserId(ownUserId);
					}
				}
			} else {
				int type = colDef.getColumnType();

				/* 
					Build the SQL statement: update tablename set colname = <value>
				*/
				String updSQL = "UPDATE \"" + doubleChar(schemaName, '"') + "\".\"" +
					doubleChar(tables.getTableName(), '"') + 
					"\" SET \"" + doubleChar(syscatCols.getColumnName(), '"') + "\" = ";
				// Only these types get their default quoted with doubled single quotes; any other
				// default is pasted into the SQL as it stands.
				if (type == 1 || type == 12 || 
					type == 40 || type == 124 ) 
					updSQL += "'" + doubleChar(colDef.getColumnDefault().getStringValue(), '\'') + "'";
				else updSQL += colDef.getColumnDefault().getStringValue();
				
				commandDDLJDBC command = new commandDDLJDBC();
				command.runDynamicSQL(
						getSessionMgr().getCurrentSession(),
						updSQL, new collxnVector().elements());
			}
			position++;
		}
	}
	
	/**
	* Implements the alter on existing columns specified on table by doing the following:
	* <p>
	* <list>
	* <item>error if old and new column types are not the same
	* <item>error if the column type is not on the limited list of supported alters
	* <item>check if the existing columns would fit in row length (for IOT/Heap)
	* <item>error if length of datatype is shortened ( to maintain old data )
	* <item>error if columns are referenced by constraints
	* <item>error if the default value is changed on an index organized table
	* <item>error if a primary key column is made nullable
	* <item>alter column in syscatColumns
	* </list>
	*/
	private void alterColumns(String schemaName, syscatTables tables, 
						collxnVector columns) throws dbexcpException {
		defColumnName defColName = null;
		syscatColumns syscatCol;
		int newColumnType;
		
		collxnIEnumerator enumeration = columns.elements();
		while(enumeration.hasMoreElements()) {
			defColumn colDef = (defColumn)enumeration.nextElement();
			
			defColName = colDef.getColumnName();			
			syscatCol = syscatStatic.getColumn(tables.getTableId(), 
				defColName.getColumnName().getStringValue());
			/*
			 * Check if column type is set to something. A type of 0 means only
			 * not null/default constraint/value is getting set
			 */
			if(0 != (newColumnType = colDef.getColumnType())) {
				if(syscatCol.getColumnType() != colDef.getColumnType())
					throw new dbexcpException(15114);
				
				if(!isAlterableType(colDef.getColumnType()))
					throw new dbexcpException(15118, new Object[] {schemaName, 
						tables.getTableName(), colDef.getColumnName().getColumnName().getStringValue()});

				if (tables.getTableOrgType()==2) {
					if(newColumnType == 12) {
						int incr = colDef.getColumnStorageLength() - syscatCol.getColumnLength();
						/*
						 * Check if row size would exceed the key length
						 */
						checkRowSize(incr);
					}
				} else {
					if(newColumnType == 12) {
						checkFieldSizeFits(schemaName, tables, colDef);
					}
				}
	
				// Length may only grow or stay the same, so existing data always still fits.
				if(colDef.getColumnLength() < syscatCol.getColumnLength()) {
					/*
					 * if column data is getting shortened error
					 */
					throw new dbexcpException(15115, new Object[] {
						new Integer(syscatCol.getColumnLength()), 
						new Integer(colDef.getColumnLength())});
				}
				if (syscatStatic.checkReferentialContraints(tables.getSchemaId(), 
						tables.getTableId(), colDef.getColumnId()))
					throw new dbexcpException(15116);
					
				// Length and scale are written only after every check for this column has passed.
				syscatCol.putColumnLength(colDef.getColumnLength());
				syscatCol.putColumnScale(colDef.getColumnScale());	
			}
			
			if(colDef.getColumnDefault() != null && 
				!colDef.getColumnDefaultValue().equals(syscatCol.getDefValue())) {
				/*
				 * If the table is index organized table and you want
				 * to change the column default value then throw an error 
				 */
				if(tables.getTableOrgType()==2) {
					throw new dbexcpException(15117);
				}
				
				syscatCol.putDefValue(colDef.getColumnDefaultValue());
			}
			/* 
			 * A not null column may become nullable unless it is in the primary key
			 */
			if(colDef.isColumnNullable() && !syscatStatic.isSysColNullable(syscatCol)) {
				if(syscatStatic.isColInPrimaryKey(tables.getTableId(), colDef.getColumnId()))
					throw new dbexcpException(15119, new Object[] {schemaName, 
						tables.getTableName(), colDef.getColumnName().getColumnName().getStringValue()});
				syscatStatic.putNullByteInSysCol(syscatCol, true);
			}
			// The row is written once per column, even when only the default or nullability
			// changed.
			syscatCol.updateRow();
		}
	}
	
	private boolean isAlterableType(int colType) {
		/*
		 * allow length increase for following types
		 */
		if (colType == 12 || colType == 40 ||
			colType == 124 ||
			colType == 30 ||
			colType == 121 ||
			colType == 122 ||
			colType == 123)
			return true;
		else
			return false;
	}
	
	/**
	 * Limit check: incr + 2 + max row size + 4 must not exceed page size - 50. With a 4K page
	 * (4096) the limit is 4046; a max row of 4000 plus incr 50 gives 4056, which fails with an
	 * excess of 10.
	 */
	private void checkRowSize(int incr) throws dbexcpException {
		long keydatalen = incr + 2L + 
			table.getTableDef().computeMaxRowSize() + 4L;
			
		int tablePageSizeInK = table.getTableDef().getTablePageSizeInK();
		int tablePageSize;
		// The table's own page size wins when positive; otherwise the database.pagesize property
		// applies.
		if(tablePageSizeInK > 0)
			tablePageSize = tablePageSizeInK* 1024;
		else
			tablePageSize = sessionManager.getCurrentDatabase().getDbProps().
				getIntValue("database.pagesize");

		if(keydatalen > 
			(tablePageSize - 50)) {
			throw new dbexcpException(10059,new Object[] {
			table.getSchemaName().getStringValue(), 
			table.getTableName().getStringValue(),
			table.getTableName().getStringValue(),
			new Integer(tablePageSize).toString(),
			new Long(keydatalen - 
				(tablePageSize - 50)).toString()});
		}
	}
	
	private void checkFieldSizeFits(String schemaName, syscatTables tables, defColumn colDef)
		throws dbexcpException {
		// These types are exempt from the page-based length limit.
		if(colDef.getColumnType() == 30 ||
			colDef.getColumnType() == 40 ||
			colDef.getColumnType() == 124 ||
			colDef.getColumnType() == 121 ||
			colDef.getColumnType() == 122 ||
			colDef.getColumnType() == 123)
			return;
		
		int pageBasedMaxLength = tableStatic.findFieldSizeToFitPage(
			tables.getPageSizeInK());
		
		if(colDef.getColumnLength() > pageBasedMaxLength)
			throw new dbexcpException(15014, new Object[] {schemaName,
				tables.getTableName(), colDef.getColumnName().getColumnName().getStringValue(),
				new Integer(pageBasedMaxLength)});
	}
	
	private void dropColumns(String schemaName, syscatTables tables, 
			collxnVector dropColumns, boolean dropBehavior) throws dbexcpException {
		syscatColumns col;
		String colName;
		defColumnName defColName;
		dtableCommand ddl = new dtableCommand();
		
		collxnIEnumerator enumeration = dropColumns.elements();
		// Organization type 2 is checked once, before the loop, and only when at least one column
		// is to be dropped.
		if(enumeration.hasMoreElements()) {
			/*
			 * If table is IOT and column is getting dropped then ERROR
			 */
			if(tables.getTableOrgType() == 2)
				throw new dbexcpException(15106);
		}
		// Per column the order is: dependent views, constraints, indexes, triggers, null out data,
		// drop, shift positions. Dependents go first so nothing still refers to the column when it
		// is removed.
		while(enumeration.hasMoreElements()) {
			defColName = (defColumnName)enumeration.nextElement();
			colName = defColName.getColumnName().getStringValue();
			col = syscatStatic.getColumn(tables.getTableId(), colName);
			// a column the table does not have: 15018 names it with the schema and table
			if (col == null)
				throw new dbexcpException(15018, new Object[] {colName, schemaName,
					tables.getTableName()});
	
			/*
			 * Drop the views depending on the column
			 */
			dviewCommand.dropDependentViews(
				tables.getSchemaId(), 
				tables.getTableId(), col.getColumnId(), dropBehavior);
				
			/*
			 * First Check if constraints need to be dropped
			 */
			collxnIEnumerator colEnum = syscatStatic.getConstraintColumnDependencies(
				tables.getSchemaId(), tables.getTableId(), col.getColumnId());
			while(colEnum.hasMoreElements()) {
				/*
				 * Only check constraints are dropped without cascade,
				 * any other constraint raises an error on restrict
				 */
			
				syscatTableConstraints constraint = (syscatTableConstraints)colEnum.nextElement();
				
				// With cascade every dependent constraint is dropped. With restrict only type C
				// constraints are dropped, and any other type stops the statement.
				if(dropBehavior ||
					constraint.getType().equalsIgnoreCase("C")) {
					ddl.dropConstraints(tables, constraint.getConstraintName(), 
						constraint.getConstraintId(),
						constraint.getType(),
						dropBehavior);
				} else {				
					throw new dbexcpException(15002, new Object[] {colName});
				}
			}
			
			/*
			 * Then drop index depending on that column 
			 */
			collxnIEnumerator idxEnum = syscatStatic.getIndexIds(tables.getTableId(), col.getColumnId());
			// Under restrict, any index or trigger on the column is an error rather than being
			// dropped.
			if (idxEnum.hasMoreElements() && 
				!dropBehavior) {
				throw new dbexcpException(15090, new Object[] {colName});
			}
			
			while(idxEnum.hasMoreElements()) {
				int indexId = ((Integer)idxEnum.nextElement()).intValue();
				dindexCommand.dropIndex(tables.getTableId(), indexId);
			}
			
			/*
			 * Then check trigger definitions depending on that column
			 */
			collxnIEnumerator trgrColsEnum =
				syscatStatic.getTableColumnTriggerDepends(tables.getTableId(), col.getColumnId());
			if (trgrColsEnum.hasMoreElements() && 
				!dropBehavior) {
				throw new dbexcpException(15094, new Object[] {colName});
			}
			if (trgrColsEnum.hasMoreElements()) {
				dtriggerCommand dTrgrCommand = new dtriggerCommand();
				while(trgrColsEnum.hasMoreElements()) {
					syscatTriggerColumns trgrColumn = (syscatTriggerColumns)trgrColsEnum.nextElement();
					dTrgrCommand.execute(trgrColumn.getTableId(), trgrColumn.getTriggerId());
				}
			}
			
			/*
			 * NULL out the column data and set the default to NULL
			 */
			syscatStatic.putNullByteInSysCol(col, true);
			// The data is nulled and the default set to NULL before the column is removed.
			col.putDefValue("NULL");
			col.updateRow();	
			String updateSQL = "UPDATE \"" + doubleChar(schemaName, '"') + "\".\"" +
				doubleChar(tables.getTableName(), '"') + 
				"\" SET \"" + doubleChar(colName, '"') + "\" = null"; 
			
			commandDDLJDBC command = new commandDDLJDBC();
			command.runDynamicSQL(
					getSessionMgr().getCurrentSession(),
					updateSQL, new collxnVector().elements());
			/*
			 * Now drop the column
			 */
			ddl.dropColumns(tables, colName);
			
			/*
			* Shift the positions of the columns after the dropped column
			*/
			shiftColumnPositions(tables, col.getPosition());
		}
	}
	
	private void dropConstraints(syscatTables table, 
								collxnVector dropConstraints, 
								boolean dropBehavior) throws dbexcpException {
		syscatTableConstraints syscatTblCons;
		String constraintName;
		dtableCommand ddl = new dtableCommand();
		
		collxnIEnumerator enumeration = dropConstraints.elements();
		while(enumeration.hasMoreElements()) {
			parseToken colName = (parseToken)enumeration.nextElement();
			constraintName = colName.getStringValue();
			syscatTblCons = syscatStatic.getTableConstraint(table.getSchemaId(), table.getTableId(), 
										constraintName);
			int constraintId = syscatTblCons.getConstraintId();
			String constraintType = syscatTblCons.getType();
			// Dropping a primary key is refused when the table has organization type 2.
			if(constraintType.equalsIgnoreCase("P") && 
				(this.table.getTableDef().getTableOrgType() == 2)) {
				throw new dbexcpException(15105);
				}
			ddl.dropConstraints(table, constraintName, constraintId, 
								constraintType, dropBehavior);			
		}
	}
	
	private void renameTable(syscatTables tables) throws dbexcpException {
		
		/*
		 * Check if target schema name matches with source
		 */
		if(renameTo.getSchemaName().getStringValue() != null) {
			if(!table.getSchemaName().getStringValue().equals(
				renameTo.getSchemaName().getStringValue())) {
				throw new dbexcpException(15100, 
					renameTo.getSchemaName().getStringValue());
				}
		}
		
		/*
		 * Check target table name conflicts with existing table name
		 */
		if(syscatStatic.getTable(table.getTableDef().getSchemaId(), 
			renameTo.getObjectName().getStringValue()) != null)
				throw new dbexcpException(15101, 
					renameTo.getObjectName().getStringValue());
		/*
		 * Check if any views are dependent on table definition
		 */	
		collxnIEnumerator enumeration;
		syscatViewTables view;

		// Every row of the view dependency catalog is scanned, and all views on this table are
		// gathered into one error message.
		enumeration = new syscatViewTables().selectRowArray(0).elements();
		String viewDependencies = null;
		while (enumeration.hasMoreElements()) {
			view = (syscatViewTables)enumeration.nextElement();
			if ((view.getTableSchemaId() == tables.getSchemaId())
				&& (view.getTableId() == tables.getTableId())) {
				// The first name is preceded by a space and later names by ", ", giving " S.V1,
				// S.V2".
				viewDependencies = (viewDependencies==null? 
					" ": new StringBuffer().append(viewDependencies).append(", ").toString())
				+ syscatStatic.getSchemaName(view.getViewSchemaId()) + "."
				+ syscatStatic.getView(view.getViewSchemaId(), view.getViewId()).getViewName();
			}
		}
		if (viewDependencies != null) {
			throw new dbexcpException(15099,
				viewDependencies);
		}
		/*
		 * Check if any triggers are dependent on table
		 */
		 enumeration = syscatStatic.getTableTriggers(tables.getTableId());
		 viewDependencies = null;
		 while(enumeration.hasMoreElements())
		 viewDependencies = (viewDependencies==null? 
					" ": new StringBuffer().append(viewDependencies).append(", ").toString())
					+ ((syscatTriggers)enumeration.nextElement()).getTriggerName();
		if ( viewDependencies != null) 
			throw new dbexcpException(15094,viewDependencies);
		

		/*
		 * Change the entry in syscatTables with new table name
		 */
		tables.deleteRow();
		tables.putTableName(renameTo.getObjectName().getStringValue());
		tables.insertRow();
	
		/*
		 * Search for table and references constraints and update them
		 */
		collxnVector tableConstraints = syscatStatic.getTableConstraints(tables.getSchemaId(), 
			tables.getTableId());
		enumeration = tableConstraints.elements();
		while(enumeration.hasMoreElements()) {
			syscatTableConstraints constraint = (syscatTableConstraints)enumeration.nextElement();
			renameConstraint(tables.getTableId(), constraint);
		}
		
		// Constraints on other tables that reference this table are renamed too, because system
		// names embed the referenced table name.
		syscatReferentialConstraints refConstraints = new syscatReferentialConstraints();
		refConstraints.start();
		while(refConstraints.next()) {
			if(refConstraints.getReferenceTableId() == tables.getTableId()) {
				renameConstraint(refConstraints.getConstraintTableId(), 
					syscatStatic.getTableConstraint(refConstraints.getConstraintSchemaId(), 
						refConstraints.getConstraintTableId(), 
						refConstraints.getConstraintId()));
			}
		}
	}
	
	private void renameConstraint(int tableId, syscatTableConstraints constraint) 
		throws dbexcpException {
		// table still holds the old name here, because only the syscatTables row was renamed.
		String newName = buildConstraintName(constraint.getConstraintName(), 
			table.getTableName().getStringValue(), 
			renameTo.getObjectName().getStringValue());
		if(newName != null) {
			/*
			 * Rename the index of the constraint, if there is one
			 */
			syscatIndexes index;
			// An index named like the constraint is renamed to the same new name, so the two stay
			// paired.
			if((index = syscatStatic.getIndex(tableId, 
				constraint.getConstraintName())) != null) {
				index.deleteRow();
				index.putIndexName(newName);
				index.insertRow();
			}
			
			constraint.deleteRow();
			constraint.putConstraintName(newName);
			constraint.insertRow();
		}
	}
	
	/**
	 * Only names containing _SYSTEMNAMEDCONSTRAINT_ are rebuilt; for any other name this returns
	 * null and the caller leaves the constraint alone.
	 */
	private String buildConstraintName(String oldName, 
		String oldTableName, String newTableName) {
		String newConstraintName = null;
		String indexName = null;
		/*
		* Update matching system names only
		*/
		if(oldName.indexOf("_SYSTEMNAMEDCONSTRAINT_") != -1) {
			// A foreign key name that does not start with oldTableName_ carries the table as an
			// inner _old_ segment. "A_SYSTEMNAMEDCONSTRAINT_FOREIGNKEY_T1_B" becomes
			// "A_SYSTEMNAMEDCONSTRAINT_FOREIGNKEY_T2_B".
			if(oldName.indexOf("_FOREIGNKEY_") != -1 &&
				oldName.indexOf(new StringBuffer().append(oldTableName).append("_").toString())!= 0) {
				indexName = new StringBuffer().append("_").append(oldTableName).append("_").toString();
				int index = oldName.indexOf(indexName);
				newConstraintName = new StringBuffer().append(oldName.substring(0,index)).append("_")
				.append(newTableName)
				.append("_")
				.append(oldName.substring(index + indexName.length()))
				.toString();
			} else {
				// Takes the first oldTableName.length() characters to be the old table name. With
				// old T1 and new T2, "T1_SYSTEMNAMEDCONSTRAINT_X" becomes
				// "T2_SYSTEMNAMEDCONSTRAINT_X".
				newConstraintName = new StringBuffer().append(newTableName)
					.append(oldName.substring(oldTableName.length()))
					.toString();
			}
		}
		return newConstraintName;
	}
	/** 
	* Returns the command id of alter table
	*/
	public int getCommandId() {
		return 5;
	}
	
	private int currentTableId() {
	 	return table.getTableDef().getTableId();
	}
	
	private sessionManager getSessionMgr() {
		return sessionManager.getSessionManager();
	}

	/** In this method, for each constraints defined in table defination
	 *  We will create a corresponding index. Internally we will be using
	 *  create index DDL to do this.
	 */
	private void createIndexesFromConstraints(defTable table) throws dbexcpException {
		String cmd = "Create {0} Index  from Constraint {1} on {2}.{3} ( {4} ) ";
		collxnIEnumerator enumeration = table.getConstraintsDef();
		String doubleQuote = "\"";
		int  indexTypeFlag =  -1;

		/*
		* For each table constraints , construct a create index dll and execute .
		*/
		while(enumeration.hasMoreElements())
		{
			// for each constraint clause defined in table defination
			String cols = "";
			defConstraint tconstraint = (defConstraint)enumeration.nextElement();
			
			/*
			*for constraints which do not have indexes do nothing .
			*/ 
			if(tconstraint.isIndexConstraint())
			{
				
				collxnIEnumerator colIt = tconstraint.getConstraintColumnNames();
				syscatIxColList ixCols  = new syscatIxColList(); 
				// colPosition gives each constraint column its position in the key and decides
				// where commas go in the column list.
				short colPosition = 0;
				// for each Column in current Constraint
				while(colIt.hasMoreElements())
				{
					if(colPosition > 0 ) 
						cols = cols + ", ";
					String colName = (String)colIt.nextElement();
					cols = cols + doubleQuote + doubleChar(colName, '"') + doubleQuote ;
					ixCols.addIxCol( 
							(short)syscatStatic.getColumnId(table.getTableId(),colName),
							(byte)1, 
							colPosition);	
					colPosition++;
				} // all columns iteration is complete 

				
				String indexKey = "";
				// check whether we have to create unique index , primary index or regular index
				if(tconstraint.getConstraintType() == 1 ) {
  					indexKey = "unique";
					indexTypeFlag = 2;
					}

				else if(tconstraint.getConstraintType() == 2) {
					/* Do not allow primary key constraint on IOT */
					if(this.table.getTableDef().getTableOrgType() == 2) {
						// A primary key constraint cannot be added when the table has organization
						// type 2.
						throw new dbexcpException(15104);
					}
					indexKey = "primary";
					indexTypeFlag = 1;
				} else { 
					indexTypeFlag = 4;
				}
			
				Object[] opts = new String[5];
				opts[0] = indexKey;
				opts[1] =  doubleQuote + doubleChar(tconstraint.getConstraintName().getStringValue(), '"')
										 + doubleQuote;
				opts[2] =  doubleQuote + doubleChar(table.getTableName().getSchemaName().getStringValue(), '"')
										 + doubleQuote;
				opts[3] =  doubleQuote + doubleChar(table.getTableName().getTableName().getStringValue(), '"')
										 + doubleQuote;
				opts[4] = 	cols ;
				
				
				String tmpSQLStr = MessageFormat.format(cmd,opts);
				// A page size clause is appended only when the constraint gives a positive index
				// page size.
				if(tconstraint.getIndexPageSize()>0) {
					tmpSQLStr = tmpSQLStr+" index pagesize "+tconstraint.getIndexPageSize();
				}
				String[] sql = new String[1]; 
				sql[0] = tmpSQLStr;
                
			    // An existing index that duplicates the new key is dropped first, so the
			    // constraint's own index replaces it.
			    String  currentIndexName = cindexCommand.isDuplicateCheck (
			    		this.table.getTableDef().getSchemaId(),currentTableId(),
			    		ixCols,indexTypeFlag,true ) ;

			    if (currentIndexName != null) { 
					dropIndexNamed(this.table.getSchemaName(),
						    this.table.getTableName(), currentIndexName);
				}
				commandDDLJDBC.runSQL(sql);
				
			}
		}
	}

	/**
	 * Returns the given text with every occurrence of the quote character doubled,
	 * so that it can be placed between two such quote characters in an SQL statement.
	 */
	private static String doubleChar(String text, char quote) {
		if (text == null)
			return null;
		StringBuffer sb = new StringBuffer(text.length() + 8);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			sb.append(c);
			if (c == quote)
				sb.append(c);
		}
		return sb.toString();
	}

	private void dropIndexNamed(parseToken schemaName,
			parseToken tableName,String indexName) throws dbexcpException {
			
		defIndexName indexToDrop = new defIndexName();
		indexToDrop.setSchemaName(schemaName) ; 
		indexToDrop.setObjectName(tableName); 
		indexToDrop.setIndexName( new parseToken(indexName));
		dindexCommand command = new dindexCommand();
		command.setIndexName(indexToDrop);
		command.execute();
	}

	/**
	 * Every column whose position is above the dropped one moves down by one. For example,
	 * dropping position 2 from positions 0..4 turns 3 into 2 and 4 into 3, leaving no gap.
	 */
	private void shiftColumnPositions(syscatTables tables, int dropColPos)throws dbexcpException {
		collxnIEnumerator enumeration = syscatStatic.getColumns(tables.getTableId()).
			elements();
		while(enumeration.hasMoreElements())
		{
			syscatColumns syscatCols = (syscatColumns)enumeration.nextElement();
			int position = syscatCols.getPosition();
			if(position > dropColPos) {
				syscatCols.putPosition(--position);
				syscatCols.updateRow();
			}
		}
	}
}
