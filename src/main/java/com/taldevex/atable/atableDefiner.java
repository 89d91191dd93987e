package com.taldevex.atable;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileContext;
import com.taldevex.ctable.ctableDefiner;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defConstraint;
import com.taldevex.def.defForeignKeyConstraint;
import com.taldevex.def.defIndex;
import com.taldevex.def.defPrimaryKeyConstraint;
import com.taldevex.def.defSchema;
import com.taldevex.def.defTable;
import com.taldevex.exp.expColumn;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refColumn;
import com.taldevex.ref.refTable;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTableConstraints;

/**
 * Compiles an ALTER TABLE command against the new table built by the parser. columnRefs maps
 * constraint column names to their refColumn and lasts for the whole definer. A name resolved for
 * one constraint is therefore reused by later constraints and by the primary key and foreign key
 * checks.
 */
public class atableDefiner extends ctableDefiner {
	// column references of the constraint columns, keyed by column name
	private collxnHashtable      columnRefs   = new collxnHashtable();
    /**
     * Defines a command.
     * 
     * @param ctx the compilation context
     */
	public void define(final compileContext ctx) throws dbexcpException {		
	
		// Delegate define the create table definition.
		super.define(ctx);

        // This check runs only after the base definition has succeeded. A table of type 5 is then
        // rejected, with its schema and table name as parameters.
        final defTable atable = ((atableCommand) ctx.getCommand()).getTable().getTableDef();
        if (atable.getTableType() == 5) {
             final Object[] _params = new Object[2];
             _params[0] = atable.getTableName().getSchemaName().getStringValue();
             _params[1] = atable.getTableName().getTableName().getStringValue();
             throw new dbexcpException(15102, _params); 
        }
	}
	/**
     * Define all the columns in the ALTER TABLE command.
     */
	protected void defineAllColumns(final compileContext ctx) throws dbexcpException {
		// GET THE TABLE DEFINITION.
		defTable defTable = ((atableCommand) ctx.getCommand()).getNewTable();
		atableCommand command = (atableCommand) ctx.getCommand();

        // The new table takes the existing table's catalog id. Later column and constraint lookups
        // by tId therefore see the columns and constraints already stored for the table.
        final String tableId = defTable.getTableName().getTableName().getStringValue();
        final int schemaId = syscatStatic.getSchemaId(command.getSchemaNameValue());
        final int tId = syscatStatic.getTableId(command.getSchemaNameValue(), tableId);
        defTable.setTableId(tId);   
        defTable.setSchemaId(schemaId);
		final collxnVector cols = command.getColumnDefinitions();
        collxnIEnumerator colsEnum = cols.elements();
        collxnIEnumerator dropConst = command.getDropConstraints().elements();
        collxnIEnumerator dropCols = command.getDropColumns().elements();
        
        
    	// check whether a new constraint name already exists on the table
        if(defTable.getConstraintsDef().hasMoreElements() ) {
            // A constraint being added fails if the catalog already holds one with the same name
            // on this table. The error names the table and the constraint.
            final collxnIEnumerator colsEnum2 = defTable.getConstraintsDef();
            defConstraint constr = null;
            String constrName = null;

            while(colsEnum2.hasMoreElements()){
    	        constr = (defConstraint) colsEnum2.nextElement();
    	        constrName = constr.getConstraintName().getStringValue();

    	        if(syscatStatic.getTableConstraint(schemaId, tId,constrName) !=null){
    	            final Object[] _params = new Object[2];
    	            _params[0] = tableId;
    	            _params[1] = constrName;            
    	            throw new dbexcpException(15057 /*cannot add a constraint with duplicate name*/, _params); 
    	        }
            }
        }
        
        while (colsEnum.hasMoreElements()) {
            final defColumn col = (defColumn) colsEnum.nextElement();
            try {
	            syscatStatic.getColumn(tId, col.getColumnName().getColumnName().getStringValue());
			}
			catch (dbexcpException e) { 
			}
        }
        checkIdentityDuplicate(ctx, cols.elements());
		// Dropping a column that does not exist fails here, because the catalog lookup throws.
		while(dropCols.hasMoreElements())
		{
			//to throw away if column does not exist
			final defColumnName  colName = (defColumnName)dropCols.nextElement();
			syscatStatic.getColumn(tId, colName.getColumnName().getStringValue());
		}

	    String constrName = null;
        syscatTableConstraints tableConstr = null;

    	// Every constraint named for dropping must already exist on the table, otherwise 15056 is
    	// raised with the table and constraint name.
    	while(dropConst.hasMoreElements()){
    	    constrName = ((parseToken) dropConst.nextElement()).getStringValue();
    	    tableConstr = syscatStatic.getTableConstraint(schemaId, tId, constrName);

    	    if(tableConstr == null){
                final Object[] _params = new Object[2];
                _params[0] = tableId;
                _params[1] = constrName;
    	       throw new dbexcpException(15056, _params); 
    	    }
    	}
	}
	
    /**
     * Define the columns and constraints in the new table
     * of the ALTER TABLE command.
     * @param ctx the compilation context
     */
	public void defineColumns(final compileContext ctx) throws dbexcpException {

		// Default values are checked only when columns are added, and constraint work runs only
		// when constraints are added.
		defTable defTable = ((atableCommand) ctx.getCommand()).getNewTable();			
		if (defTable.getColumnDefVector().elements().hasMoreElements()) { 
  	    	checkDefaultValues(defTable);
   		}
   		
   		// Order matters here. resolveConstraintColumns fills columnRefs, and both checkPrimaryKey
   		// and resolveForeignKeys read their columns from it through getRefColumn. If they ran
   		// first they would get null for every column.
   		if (defTable.getConstraintsDef().hasMoreElements()) {
	   		// Generate a table reference
	   		final refTable rTable = new refTable(defTable);
	   		// Resolve the columns of the constraints
	   		resolveConstraintColumns(defTable, rTable);
			// Check the primary key constraints; their columns must not be nullable
			checkPrimaryKey(defTable.getConstraintsDef(), defTable.getColDef());
	   		// Resolve the foreign key constraints
	   		resolveForeignKeys(defTable, defTable.getConstraintsDef(), rTable);
   		}
   		
	}

	/**
	 * Checks that no column of the primary key ColumnNames is nullable.
	 * @exception dbexcpException Column cannot be part of primary key and nullable
	 */
	private void markPrimaryKeyColumnsNotNull(collxnIEnumerator defColNames, collxnIEnumerator defCol) throws dbexcpException {

		// Throws at the first nullable primary key column, naming it. Every name must already be
		// registered in columnRefs by resolveConstraintColumns.
		while (defColNames.hasMoreElements()) {
			String colName = (String)defColNames.nextElement();
			refColumn col = getRefColumn(colName);
			defColumn defColumn = col.getRefDefColumn();

			if (defColumn.isColumnNullable()) {
                final Object[] _params = new Object[1];
                _params[0] = colName;            
                throw new dbexcpException(15016 /* a primary key constraint cannot contain a nullable column */, _params); 			
			}
		}
	}

   	/**
   	 * Resolves the referenced tables and indexes of the foreign key constraints
   	 * and checks that the column types match.
   	 */
   	void resolveForeignKeys(defTable defTable, collxnIEnumerator defConstraints, refTable rTable) throws dbexcpException {
		int foreignKeyConstraintFound = 0;
		while (defConstraints.hasMoreElements()) {

			defConstraint defConstraint = (defConstraint)defConstraints.nextElement();
			
			if (defConstraint instanceof defForeignKeyConstraint) {

				foreignKeyConstraintFound = 1;

				// get the constraint columns to check for type match
				// against the referenced columns
				
				final collxnVector myCols = new collxnVector();
			
				// for each local constraint column that references the master index
			
				collxnIEnumerator elmtEnum = defConstraint.getConstraintColumnList().elements();
				// Local columns are collected in constraint order, because checkColumnTypesMatch
				// pairs them with the referenced columns by position.
				while (elmtEnum.hasMoreElements()) {

					defColumnName myCName  = (defColumnName) elmtEnum.nextElement();

					refColumn cr = getRefColumn(myCName.getColumnName().getStringValue());
				
					defColumn dc = cr.getRefDefColumn();
   	       		
   	       			myCols.addElement(dc);
   	       		
				}
				defIndex original = null;
				// look up the referenced table
				defTable cdef  = null;
				refTable  reft = ((defForeignKeyConstraint)defConstraint).getReferencedTable();
				// The referenced schema is resolved first, then the table is looked up in it. A
				// missing table raises 15009 with its schema and table name.
				defSchema ownerSchema	= new defSchema();
				ownerSchema.getDefinition(reft.getSchemaName());
				cdef =  defTable.getDefTable(ownerSchema,reft.getTableName());
				if (cdef == null) {
	                final Object[] _params = new Object[2];
    	            _params[0] = reft.getSchemaName().getStringValue();
        	        _params[1] = reft.getTableName().getStringValue();
                    throw new dbexcpException(15009 /*table schema:table cannot be found*/, _params); 
				}
				// The referenced table definition is attached to reft before the type checks, and
				// every later getTableDef call reads it back.
				reft.setTableDef(cdef);

				if (cdef.getTableType() == 5) {
    	            final Object[] _params = new Object[2];
        	        _params[0] = reft.getSchemaName().getStringValue();
            	    _params[1] = reft.getTableName().getStringValue();
                	throw new dbexcpException(15102, _params); 
				}

				if (cdef.getTableType() == 3) {
    	            final Object[] _params = new Object[2];
        	        _params[0] = reft.getSchemaName().getStringValue();
            	    _params[1] = reft.getTableName().getStringValue();
                	throw new dbexcpException(15067, _params); 
				}
				final collxnVector otherCols = new collxnVector();
	 
	   			// collect the referenced columns
				if (((defForeignKeyConstraint)defConstraint).getReferencedColumnListSize() < 1) {
		   			// With no referenced column list, the primary index of the referenced table is
		   			// used. If there is none, findPrimaryIndex either returns an index or throws
		   			// 15058, so original is never null in the loop below.
		   			original = reft.getTableDef().getPrimaryIndex();
		
					if (original == null) {
			        	// fall back to the index named by a primary key constraint
			        	// of the referenced table
						original = findPrimaryIndex(reft);
					}
					// Referenced columns are taken in the key column order of the index.
					for (int i=0; i < original.getNumberOfKeyColumns(); i++) {
						defColumn rc = reft.getTableDef().getColDefOf(original.getKeyColumnId(i));
						otherCols.addElement(rc);
					}
					checkColumnTypesMatch(myCols, otherCols, defConstraint);
				} else {
					// Each explicitly listed column must exist in the referenced table, otherwise
					// 15018 is raised with the column, schema and table names.
					collxnIEnumerator rCols = ((defForeignKeyConstraint)defConstraint).getReferencedColumnList();
					int k = 0;
					while (rCols.hasMoreElements()) {
						expColumn rcn = (expColumn)rCols.nextElement();
						defColumn rc = reft.getTableDef().getColDefOf(rcn.getColumnName().getStringValue());
						if (rc == null) {
                			final Object[] _params = new Object[3];
                			_params[0] = rcn.getColumnName().getStringValue();
                			_params[1] = reft.getSchemaName().getStringValue();
                			_params[2] = reft.getTableName().getStringValue();
                			throw new dbexcpException(15018 /*column name cannot be found*/, _params); 
						}
						otherCols.addElement(rc);
					}
					checkColumnTypesMatch(myCols, otherCols, defConstraint);
					// find a unique index with the same columns
					final int[] ncols = new int[otherCols.size()];
					{
						// ncols holds the referenced column ids in listed order. Columns with ids
						// 2 and 5 give {2, 5}, which is the set a unique index must match.
						elmtEnum = otherCols.elements();
						int j = 0;
						while (elmtEnum.hasMoreElements()) {
							final defColumn cn = (defColumn)elmtEnum.nextElement();
							ncols[j] = cn.getColumnId();
							j++;
						}
					}
					original = reft.getTableDef().findMatchingUniqueIndex(ncols);
				}
				// Only the explicit column list branch can reach here with null, namely when no
				// unique index matches.
				if (original == null) {
                	final Object[] _params = new Object[2];
                	_params[0] = defConstraint.getConstraintName().getStringValue();
                	_params[1] = reft.getTableName().getStringValue();
                	throw new dbexcpException(15017 /*no unique index matching columns set*/, _params); 
				}
				// referenced index 
				((defForeignKeyConstraint) defConstraint).setReferencedIndex(original);
			}
    	} 
    }

	/**
	 * Only the constraints passed in are counted, so a second primary key within this command
	 * raises 15015.
	 */
	private void checkPrimaryKey(collxnIEnumerator defConstraints, collxnIEnumerator colDef) throws dbexcpException {
		int primaryKeyConstraintFound = 0;

		while (defConstraints.hasMoreElements()) {
			final defConstraint defConstraint = (defConstraint)defConstraints.nextElement();

			if (defConstraint instanceof defPrimaryKeyConstraint) {
				if (primaryKeyConstraintFound == 1) {
    	            throw new dbexcpException(15015 /*can have only one primary key constraint per table*/); 
				}

				primaryKeyConstraintFound = 1;
				markPrimaryKeyColumnsNotNull(defConstraint.getConstraintColumnNames(), colDef);
			}
   		}   		
	}


	/**
     * Resolves the columns in the constraints to the columns of the table.
     */
    private void resolveConstraintColumns(final defTable defTable, final refTable table) throws dbexcpException {     
        
        // Resolve the fields in the constraints
        collxnIEnumerator constraints = defTable.getConstraintsDef();
        
        // First pass: each constraint column not yet in columnRefs is looked up among the new
        // table's column definitions. Failing that, it is resolved against the table reference and
        // added to the new table. If resolution fails, 15051 is raised.
        while (constraints.hasMoreElements()) {

            defConstraint constraint = (defConstraint) constraints.nextElement();
            collxnIEnumerator colListEnum = constraint.getConstraintColumnList().elements();
            while    (colListEnum.hasMoreElements()) {
                final defColumnName columnNameReference = (defColumnName) colListEnum.nextElement();
                final refColumn baseColumn = getRefColumn(columnNameReference.getColumnName().getStringValue());
                defColumn defColumn = null;
                if (baseColumn == null) {
                    defColumn  = defTable.getColDefOf(columnNameReference.getColumnName().getStringValue());
                    refColumn ref = null;
                    if (defColumn != null) {
                        ref = new refColumn(defColumn);
                    } else {
                        defColumn = new defColumn(columnNameReference);
                        if (!defColumn.getDefinition(new expColumn(columnNameReference), table)) {
                            throw new dbexcpException(15051 /*resolution of column failed*/, defColumn.getColumnName().getColumnName().getStringValue()); 
                        }
	                    defTable.addColumnDefinition(defColumn);
                        ref = table.getColumnRef(defColumn);
                    }
                    putRefColumn(columnNameReference.getColumnName().getStringValue(), ref);
                }
            }
        }     
        // A fresh enumerator is needed because the first pass exhausted the previous one.
        constraints = defTable.getConstraintsDef();
        // Check to see if a column occurs more than once in a constraint
        
        while (constraints.hasMoreElements()) {

            defConstraint constraint = (defConstraint) constraints.nextElement();
            collxnIEnumerator colNames = constraint.getConstraintColumnNames();

            // k is reset for each constraint, so a column may appear in several constraints. Only
            // a repeat within one constraint fails: UNIQUE (A, A) gives k = 2 and raises 15052.
            while (colNames.hasMoreElements()) {
                final String temp = (String) colNames.nextElement();
 
                final collxnIEnumerator subList = defTable.getConstraintsDef();
                while (subList.hasMoreElements()) {
                    int k = 0;
                	final defConstraint tempC = (defConstraint) subList.nextElement();
                	final collxnIEnumerator cnames = tempC.getConstraintColumnNames();
                	while (cnames.hasMoreElements()) {
                    	if (((String) cnames.nextElement()).equals(temp)) {
                        	k++;
                    	}
                	}
                	if (k > 1) {
                        final Object[] _params = new Object[1];
                        _params[0] = temp;                    
                        throw new dbexcpException(15052 /*column name occurs more than once in constraints list*/, _params); 
                	}
				}
			}
		}
	}
	
	/**
	 * Sizes are compared first so the second enumerator cannot run out while walking the first.
	 * Columns are then paired by position and must have equal type definitions.
	 */
	private void checkColumnTypesMatch(collxnVector first, collxnVector second, defConstraint constraint) throws dbexcpException {
		if (first.size() != second.size()) {
            final String[] _params = new String[3];
            _params[0] = constraint.getConstraintName().getStringValue();
            _params[1] = Integer.toString(first.size());
            _params[2] = Integer.toString(second.size());
            throw new dbexcpException(15047 /*# columns in constraint differs from # in index*/, _params); 
		}

		collxnIEnumerator fEnum  = first.elements();
		collxnIEnumerator sEnum = second.elements();
		while (fEnum.hasMoreElements()) {
			final defColumn firstColumn = (defColumn)fEnum.nextElement();
			final defColumn secondColumn = (defColumn)sEnum.nextElement();

			if (!firstColumn.isColTypeDefEquals(secondColumn)) {
		     		final String[] _params = new String[3];
                    _params[0] = constraint.getConstraintName().getStringValue();
                    _params[1] = firstColumn.getColumnName().getColumnName().getStringValue();
                    _params[2] = secondColumn.getColumnName().getColumnName().getStringValue();
                    throw new dbexcpException(15048 /*type of column in constraint differ from type in specified index*/, _params); 
			}
		}
	}
	
    /**
     * Returns null for a name not yet registered by resolveConstraintColumns.
     */
    private refColumn getRefColumn(final String name) {

        return (refColumn) columnRefs.get(name);
    }

    private void putRefColumn(final String name, final refColumn ref) {

        columnRefs.put(name, ref);
    }

	private defIndex findPrimaryIndex(refTable reft) throws dbexcpException {
		// walk the indexes together with the primary key constraints and
		// return the first index whose name matches the constraint name,
		// else throw an exception
		defIndex orig = null;
   		collxnIEnumerator uindices = reft.getTableDef().indexes();

   		int tableId = syscatStatic.getTableId(reft.getSchemaName().getStringValue(), reft.getTableName().getStringValue());
   		int schemaId = syscatStatic.getSchemaId(reft.getSchemaName().getStringValue());

		collxnIEnumerator pkConstraints = syscatStatic.getTablePKeysConstraints(schemaId,tableId);

		// Indexes and primary key constraints are walked in step: the i-th index is compared,
		// ignoring case, only with the i-th constraint. The walk stops when either runs out, and
		// if no pair matched, 15058 is raised.
		while (uindices.hasMoreElements() && pkConstraints.hasMoreElements()) {
   			syscatTableConstraints tc = (syscatTableConstraints)pkConstraints.nextElement();
   			String tcName = tc.getConstraintName();

			defIndex cnIndex = (defIndex)uindices.nextElement();

			if (cnIndex.getCatalogDef().getIndexName().equalsIgnoreCase(tcName)) {
				// constraint name matches the index name
				// therefore, this will be used as the primary index
				orig = cnIndex;
				break;
			}
		}
		if (orig == null) {
   			final Object[] _params = new Object[2];
            _params[0] = reft.getSchemaName().getStringValue();
            _params[1] = reft.getTableName().getStringValue();                
            throw new dbexcpException(15058, _params); 
		}		
		
		return orig;
	}


	
}
