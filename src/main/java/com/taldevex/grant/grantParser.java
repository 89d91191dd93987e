package com.taldevex.grant;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.def.defUserName;
import com.taldevex.exp.expRoutine;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseToken;

// GRANT privileges ON object TO grantees [WITH GRANT OPTION] [GRANTED BY grantor],
// GRANT role, ... TO grantees [WITH GRANT OPTION] [GRANTED BY grantor], and REVOKE of the same
// FROM the grantees [GRANTED BY grantor]. The privileges are ALL
// PRIVILEGES or a list of SELECT, INSERT, UPDATE, DELETE, REFERENCES, TRIGGER (the first three
// and REFERENCES with an optional column list) and EXECUTE; the object is [TABLE] name or
// FUNCTION, PROCEDURE or ROUTINE name [(types)]. GRANT or REVOKE is consumed already.
public class grantParser extends parseDDL implements parseConstants
{
    private static final int[] TABLE_PRIVILEGES = {KW_SELECT, KW_INSERT, KW_UPDATE, KW_DELETE,
        KW_REFERENCES, KW_TRIGGER};

    public void parseCommand() throws dbexcpException
    {
        // The GRANT or REVOKE token already consumed; anything other than GRANT is treated as
        // REVOKE.
        boolean grant = parseCurrentToken().getType() == KW_GRANT;
        grantCommand command = new grantCommand(grant);
        setCommand(command);

        // ALL PRIVILEGES gets its privilege list later in parseObject, once the object type is
        // known.
        if (parseOptionalTerm(KW_ALL))
        {
            parseMandatoryTerm(KW_PRIVILEGES);
            command.setAllPrivileges(true);
        }
        else if (!parsePrivileges(command))
        {
            // No privilege came first, so the statement grants or revokes roles.
            command.setRoleCmd(true);
            command.setRoleNames(parseNames());
        }
        if (!command.getRoleCmd())
        {
            parseMandatoryTerm(KW_ON);
            parseObject(command);
        }

        // REVOKE takes FROM, and WITH GRANT OPTION is only read for GRANT.
        parseMandatoryTerm(grant ? KW_TO : KW_FROM);
        command.setGranteeList(parseNames());
        if (grant && parseOptionalTerm(KW_WITH))
        {
            parseMandatoryTerm(KW_GRANT);
            parseMandatoryTerm(KW_OPTION);
            command.setWithGrantOption(true);
        }
        // Without GRANTED BY, the grantor name is CURRENT_USER.
        parseToken grantor = new parseToken("CURRENT_USER");
        if (parseOptionalWord("GRANTED"))
        {
            parseMandatoryTerm(KW_BY);
            grantor = parseIdentifier();
        }
        command.setGrantorName(new defUserName(null, new parseToken(grantor.getStringValue())));
    }

    // The list of privileges; false, consuming nothing, when the statement names roles.
    private boolean parsePrivileges(grantCommand command) throws dbexcpException
    {
        if (!isPrivilege(parsePeekToken()))
        {
            return false;
        }
        do
        {
            // Only the first token was checked by peeking; those after a comma are checked here.
            parseToken privilege = parseNextToken();
            if (!isPrivilege(privilege))
            {
                errorUnexpected("a privilege");
            }
            command.addPrivilegeType(privilege);
            // Always added, empty without a column list, so column list i stays aligned with
            // privilege i.
            collxnVector columns = new collxnVector();
            if (parseOptionalTerm(OP_LEFT_PAREN))
            {
                do
                {
                    columns.addElement(new defColumnName(null, parseIdentifier()));
                }
                while (parseOptionalTerm(OP_COMMA));
                parseMandatoryTerm(OP_RIGHT_PAREN);
            }
            command.addPrivColumns(columns);
        }
        while (parseOptionalTerm(OP_COMMA));
        return true;
    }

    private static boolean isPrivilege(parseToken token)
    {
        for (int i = 0; i < TABLE_PRIVILEGES.length; i++)
        {
            if (token.getType() == TABLE_PRIVILEGES[i])
            {
                return true;
            }
        }
        // EXECUTE is not in the keyword list, so it is matched by its text as a regular
        // identifier.
        return token.getType() == ID_REGULAR && token.getStringValue().equals("EXECUTE");
    }

    // [TABLE] name, or FUNCTION, PROCEDURE or ROUTINE name [(types)].
    private void parseObject(grantCommand command) throws dbexcpException
    {
        int type = parsePeekToken().getType();
        if (type == KW_FUNCTION || type == KW_PROCEDURE || type == KW_ROUTINE)
        {
            parseNextToken();
            command.setPrivObjectType(type);
            defSchemaObjectName name = parseSchemaObjectName();
            command.setPrivObjectName(name);
            expRoutine routine = new expRoutine();
            routine.addRoutine(name.getSchemaName(), name.getObjectName(), type,
                parseSQLArgumentsDataTypes(routine));
            collxnVector routines = new collxnVector();
            routines.addElement(routine);
            // Drops any column lists read with the privileges; the routine list becomes the only
            // entry, where grantCommand reads it.
            command.setPrivColumns(new collxnVector());
            command.addPrivColumns(routines);
            if (command.getAllPrivileges())
            {
                // ALL PRIVILEGES on a routine means EXECUTE only.
                command.addPrivilegeType(new parseToken("EXECUTE"));
            }
            return;
        }
        // TABLE is optional; the object type is KW_TABLE either way.
        parseOptionalTerm(KW_TABLE);
        command.setPrivObjectType(KW_TABLE);
        command.setRefTable(parseTableReference());
        command.setPrivObjectName(objectNameOf(command));
        if (command.getAllPrivileges())
        {
            // Adds one empty column list per privilege to keep the two lists aligned, in
            // TABLE_PRIVILEGES order.
            String[] all = {"SELECT", "INSERT", "UPDATE", "DELETE", "REFERENCES", "TRIGGER"};
            for (int i = 0; i < all.length; i++)
            {
                command.addPrivilegeType(new parseToken(all[i]));
                command.addPrivColumns(new collxnVector());
            }
        }
    }

    // The name the table reference was parsed from.
    private static defSchemaObjectName objectNameOf(grantCommand command)
    {
        defSchemaObjectName name = new defSchemaObjectName();
        name.setSchemaName(command.getRefTable().getSchemaName());
        name.setObjectName(command.getRefTable().getTableName());
        return name;
    }

    // name [, name ...] as defUserNames (PUBLIC among them).
    private collxnVector parseNames() throws dbexcpException
    {
        collxnVector names = new collxnVector();
        do
        {
            names.addElement(new defUserName(null, parseIdentifier()));
        }
        while (parseOptionalTerm(OP_COMMA));
        return names;
    }
}
