package com.taldevex.def;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;
import com.taldevex.syscat.syscatTableConstraints;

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
 }
