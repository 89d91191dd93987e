package com.taldevex.dtable;

import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.syscat.syscatTables;

// DROP TABLE command; also drops single columns and constraints for ALTER TABLE.
public class dtableCommand extends commandDDL
{
    private defSchemaObjectName tableName;

    public void execute() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setTableName(defSchemaObjectName tableName)
    {
        this.tableName = tableName;
    }

    // Removes the named column of the table from the catalog.
    public void dropColumns(syscatTables table, String columnName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Drops one constraint of the table; the last argument is true for CASCADE.
    public void dropConstraints(syscatTables table, String constraintName, int constraintId,
                                String constraintType, boolean dropBehavior) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
