package com.taldevex.grant;

import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defRoutine;
import com.taldevex.def.defRoutineDefiner;
import com.taldevex.def.defTable;
import com.taldevex.exp.expRoutine;
import com.taldevex.parse.parseToken;

// Definer of GRANT and REVOKE: resolves the table and its columns, or the routine, and gives
// the command the schema of the object.
public class grantDefiner extends defBase
{
    public void define(compileContext context) throws dbexcpException
    {
        grantCommand command = (grantCommand) context.getCommand();
        // Role commands name no object, so there is nothing to resolve.
        if (command.getRoleCmd())
        {
            return;
        }
        // Any other object type is a routine, resolved from the signature the parser built.
        if (command.getPrivObjectType() != 187)
        {
            expRoutine routine = (expRoutine) ((collxnVector) command.getPrivColumnList().firstElement()).firstElement();
            defRoutine definition = new defRoutineDefiner().defineRoutine(routine.getSignature());
            if (definition == null)
            {
                throw new dbexcpException(15023);
            }
            routine.setRefRoutine(definition);
            // The resolved routine's schema, not the typed name, drives the schema-owner check in
            // grantCommand.execute.
            command.setSchemaName(definition.getRoutineSchemaName());
            return;
        }
        // Runs the base definition before the table definition is read below.
        super.define(context);
        defTable table = command.getRefTable().getTableDef();
        String schema = table.getTableName().getSchemaName().getStringValue();
        String name = table.getTableName().getTableName().getStringValue();
        for (int i = 0; i < command.getPrivColumnList().size(); i++)
        {
            collxnVector columns = (collxnVector) command.getPrivColumnList().elementAt(i);
            for (int j = 0; j < columns.size(); j++)
            {
                String column = ((defColumnName) columns.elementAt(j)).getColumnName().getStringValue();
                // Every listed column must exist; 15018 reports the column, schema and table.
                if (table.getColDefOf(column) == null)
                {
                    throw new dbexcpException(15018, new Object[] {column, schema, name});
                }
            }
        }
        // The resolved table's schema, so an unqualified name still gets its actual schema.
        command.setSchemaName(new parseToken(schema));
    }
}
