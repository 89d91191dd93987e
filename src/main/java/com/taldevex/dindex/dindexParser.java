package com.taldevex.dindex;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defIndexName;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.parse.parseDDL;

// Parser of DROP INDEX [schema .] name; DROP INDEX is consumed when it starts. The index is
// looked for among the tables of the schema.
public class dindexParser extends parseDDL
{
    public void parseCommand() throws dbexcpException
    {
        dindexCommand command = new dindexCommand();
        setCommand(command);
        defSchemaObjectName name = parseDDLSchemaObjectName();
        defIndexName indexName = new defIndexName();
        // The parsed schema becomes the index's schema, and the parsed object name becomes its
        // index name.
        indexName.setSchemaName(name.getSchemaName());
        indexName.setIndexName(name.getObjectName());
        command.setIndexName(indexName);
    }
}
