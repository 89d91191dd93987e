package com.taldevex.def;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;
import com.taldevex.command.commandDDLJDBC;
import com.taldevex.command.commandDMLDQL;
import com.taldevex.compile.compileMain;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.session.sessionManager;
import com.taldevex.set.setInterface;
import com.taldevex.syscat.syscatReferentialConstraints;
import com.taldevex.syscat.syscatSchemata;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTableConstraints;

import java.util.StringTokenizer;

/**
 * defConstraint.java
 * The base class for constraint definitions.
 */
public abstract class defConstraint {

private int schemaId;

        private int constraintId;
        private parseToken constraintName;
        private collxnVector constraintColumns;
        private boolean deferrable = false;
        private boolean deferrableCheckTime = false;

        // The index used to enforce the constraint.
        private int indexId;
        private int indexPageSize = 0;

        /* ------------------------------- ACCESSORS ----------------------------- */

        public collxnVector getConstraintColumnList() {
            

	        // With no columns set, the shared empty vector is returned, not a fresh one.
	        if (constraintColumns == null) {
			return collxnVector.m_nullVector;
		}

        	
        	return constraintColumns;
        }

        /*
         * List of constraint column names as a vector of strings.
         */
        public collxnIEnumerator getConstraintColumnNames() throws dbexcpException {

	    // Returns the shared empty enumeration when no columns were set.
	    if (constraintColumns == null) {
		return collxnVector.m_nullEnum;
	    }
	    // Copies the names into a new vector so callers cannot change constraintColumns.
	    collxnVector colnameList = new collxnVector();

	    for (collxnIEnumerator colNames = constraintColumns.elements(); colNames.hasMoreElements(); ) {
        	defColumnName name = (defColumnName) colNames.nextElement();
		colnameList.addElement(name.getColumnName().getStringValue());
	    }

	    return colnameList.elements();

	}

	public int getNumberOfConstraintColumns() {
            if (constraintColumns == null) 
		return 0;
	    else
		return constraintColumns.size();
	}

        public parseToken getConstraintName() {
            return constraintName;
        }

        public boolean getDeferrable() {
            return deferrable;
        }

        public boolean getDeferrableCheckTime() {
            return deferrableCheckTime;
        }

        public int getIndexId() {
            return indexId;
        }

        public final int getIndexPageSize() {
            return indexPageSize;
		}

        /* ------------------------------- MUTATORS ------------------------------ */

        public void setConstraintColumn(defColumnName colname) {
            // The list is created on first use, so getters must allow for null.
            if (constraintColumns == null)
                constraintColumns = new collxnVector();
            constraintColumns.addElement(colname);
        }

        public void setConstraintColumnList(collxnVector constraintColumns) throws dbexcpException {
            // Replaces the list outright; passing null makes the getters report no columns.
            this.constraintColumns = constraintColumns;
        }

        public void setConstraintName(parseToken constraintName) {
            this.constraintName = constraintName;
        }

        public void setDeferrable(boolean deferrable) {
            this.deferrable = deferrable;
        }

        public void setDeferrableCheckTime(boolean deferrableCheckTime) {
            this.deferrableCheckTime = deferrableCheckTime;
        }

        public void setIndexId(int id) {
            this.indexId = id;
        }

        public final void setIndexPageSize(int indexPageSize) {
            this.indexPageSize = indexPageSize;
        }
    


        /**
         * Used to determine the DEF Constraint Subtype.
         * @return int
         */
        public abstract int getConstraintType();

        /**
         * Is this an index constraint?
         * Checks the constraint type to see if it matches any of the different types of index constraints.
         *
         * @return boolean
         */
        public final boolean isIndexConstraint() {
            // Types 1, 2 and 3 count as index constraints; type 5 (check) does not.
            return (getConstraintType() == 2 ||
				  getConstraintType() == 3 ||
				  getConstraintType() == 1 );
        }

        /**
         * Set the internal id for this constraint
         * This is the value used internally to track the constraint.
         *
         * @param id  the id to set for this constraint
         */
        public void setConstraintId(int id) {
            this.constraintId = id;
        }

        /**
         * Get the constraint id
         * This is the value used internally to track the constraint.
         *
         * @return     the internal id used to track this constraint
         */
        public int getConstraintId() {
            return constraintId;
        }


	  public int getSchemaId() {
		  return schemaId;
	  }

	  //initialize based on syscat_table_constraints record.
	  public void init(syscatTableConstraints syscon)
	  {
		// Loads id, name and deferral flags from the catalog record; columns and index id are not
		// set here.
		this.schemaId = syscon.getSchemaId();	
		this.constraintId = syscon.getConstraintId();
		this.constraintName = new parseToken(syscon.getConstraintName());
		// The catalog stores flags as ints; only 1 means true.
		this.deferrable = syscon.getIsDeferrable()==1;
        deferrableCheckTime = syscon.getIsInitiallyDeferred()==1;

	  }
 
	  // Keeps the CHECK and FOREIGN KEY constraints once a statement (command id 2 INSERT,
	  // 3 DELETE, 4 UPDATE; 0 a new constraint) changed the rows of the table. A row failing a
	  // check condition raises 26803; a row of the table whose foreign key matches no key of
	  // the referenced table raises 85000. When rows of a referenced table went or changed, the
	  // rows referring to keys no longer there are, by the rule of their foreign key, deleted
	  // (CASCADE on delete), set to null (SET NULL) or refused (85000).
	  public static void keepConstraints(defTable table, int commandId) throws dbexcpException
	  {
		int schemaId = table.getSchemaId();
		int tableId = table.getTableId();
		if (commandId != 3)
		{
			collxnIEnumerator own = syscatStatic.getTableConstraints(schemaId, tableId).elements();
			while (own.hasMoreElements())
			{
				syscatTableConstraints row = (syscatTableConstraints) own.nextElement();
				int id = row.getConstraintId();
				if (row.getType().equals("C"))
				{
					if (found("SELECT * FROM " + quote(schemaId, tableId) + " WHERE NOT ("
						+ syscatStatic.getConstraintText("C", id, 0) + ")"))
					{
						throw new dbexcpException(dbexcpConstants.dbexcpIntegrityConstraintViolation);
					}
				}
				else if (row.getType().equals("R") && found("SELECT * FROM "
					+ orphans(schemaId, tableId, id, referenceOf(schemaId, tableId, id))))
				{
					throw new dbexcpException(dbexcpConstants.dbexcpRefIntegrityViolation);
				}
			}
		}
		if (commandId != 3 && commandId != 4)
		{
			return;
		}
		syscatReferentialConstraints keys = new syscatReferentialConstraints();
		collxnIEnumerator referring = keys.selectRowArray(0).elements();
		while (referring.hasMoreElements())
		{
			syscatReferentialConstraints key = (syscatReferentialConstraints) referring.nextElement();
			if (key.getReferenceTableId() != tableId)
			{
				continue;
			}
			int childSchema = key.getConstraintSchemaId();
			int child = key.getConstraintTableId();
			int id = key.getConstraintId();
			String rows = orphans(childSchema, child, id, tableId);
			int rule = syscatStatic.getConstraintStatement("R", id, (commandId == 3) ? 0 : 1)
				.getStatementType();
			if (rule == 1 && commandId == 3)
			{
				commandDDLJDBC.runSQL(new String[] {"DELETE FROM " + rows});
			}
			else if (rule == 2 || rule == 3)
			{
				// SET NULL, or SET DEFAULT: each key column takes its default, given as a
				// parameter (a null for no default)
				String set = "";
				collxnVector defaults = new collxnVector();
				StringTokenizer columns = new StringTokenizer(syscatStatic.getConstraintText("R", id, 0), ",");
				while (columns.hasMoreTokens())
				{
					String column = columns.nextToken();
					String value = (rule == 2) ? null
						: syscatStatic.getColumn(child, column).getDefValue();
					boolean none = value == null || value.equalsIgnoreCase("NULL");
					set += (set.length() == 0 ? "" : ", ") + quote(column) + (none ? " = NULL" : " = ?");
					if (!none)
					{
						defaults.addElement(value);
					}
				}
				String from = rows.substring(0, rows.indexOf(" WHERE "));
				new commandDDLJDBC().runDynamicSQL(sessionManager.getCurrentSession(), "UPDATE " + from
					+ " SET " + set + rows.substring(from.length()), defaults.elements());
			}
			else if (found("SELECT * FROM " + rows))
			{
				throw new dbexcpException(dbexcpConstants.dbexcpRefIntegrityViolation);
			}
		}
	  }

	  // The table that the foreign key of the given id references.
	  private static int referenceOf(int schemaId, int tableId, int id) throws dbexcpException
	  {
		syscatReferentialConstraints key = new syscatReferentialConstraints();
		key.putConstraintSchemaId(schemaId);
		key.putConstraintTableId(tableId);
		key.putConstraintId(id);
		key.selectRow(3);
		return key.getReferenceTableId();
	  }

	  // "table WHERE condition" for the rows of the table whose foreign key (no column of it
	  // null) matches no key of the referenced table: the first key column is not among those
	  // of the referenced rows that match the other key columns.
	  private static String orphans(int schemaId, int tableId, int id, int parentId)
		throws dbexcpException
	  {
		StringTokenizer columns = new StringTokenizer(syscatStatic.getConstraintText("R", id, 0), ",");
		StringTokenizer referenced = new StringTokenizer(syscatStatic.getConstraintText("R", id, 1), ",");
		String table = quote(syscatStatic.getTableName(schemaId, tableId));
		String first = null;
		String firstReferenced = null;
		String where = "";
		String match = "";
		while (columns.hasMoreTokens())
		{
			String column = quote(columns.nextToken());
			String parentColumn = quote(referenced.nextToken());
			where += column + " IS NOT NULL AND ";
			if (first == null)
			{
				first = column;
				firstReferenced = parentColumn;
			}
			else
			{
				match += (match.length() == 0 ? " WHERE " : " AND ") + parentColumn + " = "
					+ table + "." + column;
			}
		}
		return quote(schemaId, tableId) + " WHERE " + where + first + " NOT IN (SELECT "
			+ firstReferenced + " FROM " + quote(parentSchema(parentId), parentId) + match + ")";
	  }

	  // The schema of the table of the given id.
	  private static int parentSchema(int tableId) throws dbexcpException
	  {
		collxnIEnumerator schemas = new syscatSchemata().selectRowArray(0).elements();
		while (schemas.hasMoreElements())
		{
			int schemaId = ((syscatSchemata) schemas.nextElement()).getSchemaId();
			if (syscatStatic.getTable(schemaId, tableId) != null)
			{
				return schemaId;
			}
		}
		throw new dbexcpException(15038, new Object[] {"", Integer.toString(tableId)});
	  }

	  // Whether the query gives a row.
	  private static boolean found(String sql) throws dbexcpException
	  {
		commandDMLDQL query = (commandDMLDQL) new compileMain(sql).compile();
		collxnIEnumerator rows = ((setInterface) query.getQueryExp()).rows();
		try
		{
			return rows.hasMoreElements();
		}
		finally
		{
			rows.releaseResources();
			query.releaseResources();
		}
	  }

	  private static String quote(int schemaId, int tableId) throws dbexcpException
	  {
		return quote(syscatStatic.getSchemaName(schemaId)) + "."
			+ quote(syscatStatic.getTableName(schemaId, tableId));
	  }

	  // A name as a delimited identifier.
	  private static String quote(String name)
	  {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	  }
}
