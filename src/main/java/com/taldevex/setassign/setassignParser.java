package com.taldevex.setassign;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defArea;
import com.taldevex.def.defColumnName;
import com.taldevex.exp.expAssign;
import com.taldevex.exp.expColumn;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.parse.parseToken;

// Parser of the SET assignment of a trigger body; SET is consumed when it starts.
//
// SET alias . column = value [, alias . column = value] ...
public class setassignParser extends parseDMLDQL
{
    public void parseCommand() throws dbexcpException
    {
        setassignCommand command = new setassignCommand();
        setCommand(command);
        defArea area = getCurrentDefArea();
        while (true)
        {
            parseToken alias = parseIdentifier();
            parseMandatoryTerm(parseConstants.OP_PERIOD);
            expColumn column = new expColumn(new defColumnName(alias, parseIdentifier()));
            // The column is appended at the end of the area's column expressions.
            area.addColumnExpression(column, area.getColExpVector().size());
            parseMandatoryTerm(parseConstants.OP_EQUALS);
            // The value after the equals sign is assigned to the alias column.
            command.addAssign(new expAssign(parseValuesExpression(), column));
            // Only a comma continues; any other token ends the statement.
            if (!parseOptionalTerm(parseConstants.OP_COMMA))
            {
                break;
            }
        }
    }
}
