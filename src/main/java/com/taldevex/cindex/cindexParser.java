package com.taldevex.cindex;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defIndexName;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseDDL;

// Parser of CREATE [UNIQUE | PRIMARY] INDEX [FROM CONSTRAINT] [schema .] name
// ON [schema .] table ( column [ASC | DESC] [, ...] ) [INDEX PAGESIZE bytes]; CREATE and the
// word after it are consumed when it starts. FROM CONSTRAINT marks the index of a PRIMARY KEY or
// UNIQUE constraint, as ALTER TABLE ADD CONSTRAINT builds it.
public class cindexParser extends parseDDL
{
    // the word after CREATE: INDEX, UNIQUE or PRIMARY
    private final int kind;

    public cindexParser(int kind)
    {
        this.kind = kind;
    }

    public void parseCommand() throws dbexcpException
    {
        cindexCommand command = new cindexCommand();
        setCommand(command);
        // A plain CREATE INDEX has already consumed INDEX. After UNIQUE or PRIMARY, INDEX must
        // still follow.
        if (kind != parseConstants.KW_INDEX)
        {
            parseMandatoryTerm(parseConstants.KW_INDEX);
        }
        // Index type code: 1 for PRIMARY, 2 for UNIQUE, 4 for a plain index.
        command.setIndexType(kind == parseConstants.KW_PRIMARY ? 1
            : kind == parseConstants.KW_UNIQUE ? 2 : 4);
        if (parseOptionalTerm(parseConstants.KW_FROM))
        {
            parseMandatoryTerm(parseConstants.KW_CONSTRAINT);
            command.setFromConstraint();
        }
        defSchemaObjectName name = parseDDLSchemaObjectName();
        parseMandatoryTerm(parseConstants.KW_ON);
        defSchemaObjectName table = parseDDLSchemaObjectName();
        defIndexName indexName = new defIndexName();
        // A schema written before the table wins. The schema before the index name is used only
        // when the table names none.
        indexName.setSchemaName(table.getSchemaName().getStringValue() != null
            ? table.getSchemaName() : name.getSchemaName());
        indexName.setObjectName(table.getObjectName());
        indexName.setIndexName(name.getObjectName());
        command.setIndexName(indexName);

        parseMandatoryTerm(parseConstants.OP_LEFT_PAREN);
        do
        {
            String column = parseIdentifier().getStringValue();
            // At most one of DESC or ASC is taken. ASC is looked for only when DESC is absent.
            boolean descending = parseOptionalTerm(parseConstants.KW_DESC);
            if (!descending)
            {
                parseOptionalTerm(parseConstants.KW_ASC);
            }
            command.addColumn(column, descending);
        }
        while (parseOptionalTerm(parseConstants.OP_COMMA));
        parseMandatoryTerm(parseConstants.OP_RIGHT_PAREN);

        if (parseOptionalTerm(parseConstants.KW_INDEX))
        {
            parseMandatoryTerm(parseConstants.KW_PAGESIZE);
            // The page size is kept in units of 1024 bytes, with integer division: 8192 gives 8,
            // 1500 gives 1, and anything below 1024 gives 0.
            command.setIndexPageSize(parsePageSize() / 1024);
        }
    }
}
