/*
 * Parses an ALTER TABLE statement into an atableCommand. It reads the target table reference,
 * attaches an empty copy table that carries the same schema and table name, and looks the table up
 * in the system catalog, failing if it is absent. It then either records a rename target or loops
 * over comma-separated clauses. Those clauses add constraints or columns to the copy table or
 * command, record a dropped constraint or column, or record an altered column definition.
 */
package com.taldevex.atable;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.ctable.ctableParser;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defConstraint;
import com.taldevex.def.defTable;
import com.taldevex.def.defTableName;
import com.taldevex.ref.refTable;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTables;

public class atableParser extends ctableParser {

    /**
     * Parses an ALTER TABLE command.
     * @exception dbexcpException SQLException
     */	
    public void parseCommand() throws dbexcpException {

        final atableCommand      pcommand = new atableCommand();

		setCommand(pcommand);

        // <TABLE_REFERENCE>
        refTable originalTable = parseTableReference();
        pcommand.setTable(originalTable);

        // ADD THE NEW TABLE TO THE ATABLE COMMAND
        final defTable copyTable = new defTable();
        pcommand.setNewTable(copyTable);
        
        // MADE THIS THE NEW TABLE NAME FOR THE COPY TABLE
        final defTableName newTableReference = new defTableName(pcommand.getTable().getSchemaName());
        newTableReference.setTableName(pcommand.getTable().getTableName());
		
		copyTable.addTableName(newTableReference);
		
		// look up the existing table in the catalog
		String destTableName = newTableReference.getTableName().getStringValue();
		// The catalog row gives the table id used below for column lookups; null means the table
		// does not exist, reported with its correlation name and token position.
		syscatTables newTable = syscatStatic.getTable(pcommand.getSchemaNameValue(), destTableName);
		
		if (newTable == null) {
			final Object[] _params = new Object[2];
			_params[0] = originalTable.getDefTableName().getCorName().getStringValue();
			_params[1] = new Integer(originalTable.getDefTableName().getCorName().getPosition());
			throw new dbexcpException(15006 /*table cannot be found*/, _params); 
		}
       	// New columns continue numbering after the last existing column; for example, catalog
       	// positions 0 to 4 give a starting position of 5, and a table without columns starts at 0.
       	collxnVector columnList = syscatStatic.getColumnsByPos(newTable.getTableId());        
		int initialColumnPosition = 0;
      	if (columnList.size() != 0) {
       		final syscatColumns lastColumn = (syscatColumns) columnList.lastElement();
       		initialColumnPosition = (lastColumn.getPosition() + 1);
      	}
		// The rename branch is taken only when both terms match in order, and it replaces the
		// whole clause loop.
		if (parseOptionalTerm(296) && parseOptionalTerm(194)) {
       		pcommand.setRenameTo(parseSchemaObjectName());
   		} else {
    	    for (;;) {

            	// ADD [CONSTRAINT <name>] UNIQUE|PRIMARY KEY (<Columns>,...)
            	// ADD FOREIGN KEY...
            	if (parseOptionalTerm(3)) {

                	if (isConstraint()) {
					
						defConstraint dConstraint = parseConstraintDefinition(copyTable, 0);
						// The suffix joins the positions of the constraint columns, so columns at
						// positions 2 and 5 give "2_5"; columns added earlier in this statement
						// are found on the copy table before the catalog is consulted.
						String suffix = null;
						final collxnIEnumerator colNames = dConstraint.getConstraintColumnNames();
						//set suffix
						while (newTable != null && colNames.hasMoreElements()) {
							
							String cc = (String) colNames.nextElement();
							int j = 0;
							
							defColumn defC = pcommand.getNewTable().getColDefOf(cc);
							if(defC != null){
								j = defC.getColumnPosition();
							}else{
								syscatColumns sysCol = syscatStatic.getColumn(newTable.getTableId(), cc);
								if (sysCol == null){
									// A column unknown to both sources stops the loop, leaving the
									// suffix built so far.
									break;
								}else{
									j = sysCol.getPosition(); 
								}
							}
							if(suffix == null){
								suffix = (new Integer(j)).toString();
							}else{
								suffix = suffix + "_" + j;
							}
						}
						// A suffix of "0" is skipped. For "T_0_SYSTEMNAMEDCONSTRAINT_X" with
						// suffix "2_5", the "0" between the underscores is replaced, giving
						// "T_2_5_SYSTEMNAMEDCONSTRAINT_X".
						if (suffix != null && !suffix.equals("0")) {
						  String cName = dConstraint.getConstraintName().getStringValue();
						  int temp = cName.indexOf("_0_SYSTEMNAMEDCONSTRAINT_");
						  if(temp != -1){
							String temp2 = cName.substring(0,temp)+ "_" + suffix +"_" +cName.substring(temp+3,cName.length());
							dConstraint.getConstraintName().setStringValue(temp2);
						  }
						}
						copyTable.addConstraintDefinition(dConstraint);

							
               		} else {

						parseOptionalTerm(34);

						// The added column and any constraints written after it share the current
						// position, which is then advanced so that the next added column follows
						// it.
						pcommand.addColumnDefinition(parseColumnDefinition(initialColumnPosition));
						parseOptionalTerm(127);

						while (isConstraint()) {
                			final defConstraint cd = parseConstraintDefinition(copyTable, initialColumnPosition);
                			copyTable.addConstraintDefinition(cd);
						}
		
						initialColumnPosition++;
					}
            	} else if (parseOptionalTerm(65)) {
            	    if (parseOptionalTerm(39)) {
						pcommand.setDropConstraintName(parseIdentifier());
                	} else {
						parseOptionalTerm(34);
						pcommand.setDropColumnName(parseColumnName());
                	}
                	// The drop behavior applies to whichever constraint or column was just named.
                	pcommand.setDropBehavior(parseDropBehavior());

            	} else if (parseOptionalTerm(6)) {
					parseOptionalTerm(34);
					parseGetSavePoint();
					defColumn newCol = null;
					defColumnName defColumnName = null;				
					defColumnName = parseColumnName();				
					String colName = defColumnName.getColumnName().getStringValue();									
					// Only an existing column can be altered; its catalog id, type and nullability
					// seed the parsed new definition.
					syscatColumns sysCol = syscatStatic.getColumn(newTable.getTableId(), colName);
					// a column the table does not have: 15018 names it with the schema and table
					if (sysCol == null) {
						throw new dbexcpException(15018, new Object[] {colName,
							pcommand.getSchemaNameValue(), destTableName});
					}
					int oldId = sysCol.getColumnId();
					boolean isNullable = syscatStatic.isSysColNullable(sysCol);
					newCol = parseAlterColumnDefinition(defColumnName, oldId, sysCol.getColumnType(), isNullable);
					oldId = newCol.getColumnId();
					pcommand.setAlterColumnDefinition(newCol);
				}
						
               	// break out on no comma
               	if (!parseOptionalTerm(505)) {
               		break;
				}
          	}
    	}
	}

}
