package com.taldevex.view;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDML;
import com.taldevex.command.commandDMLDQL;
import com.taldevex.compile.compileContext;
import com.taldevex.compile.compileMain;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defArea;
import com.taldevex.def.defTable;
import com.taldevex.def.defView;
import com.taldevex.qexp.qexpInterface;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.ref.refTable;
import com.taldevex.ref.refTableTemp;

// Composes view definitions into the queries that reference them.
//
// The query of the view is compiled from its text, and the reference to the view in the query
// block being defined is replaced by a temporary table that the view's query fills each time the
// statement reads it.
public class viewComposer
{
    private compileContext context;

    public viewComposer(compileContext context)
    {
        this.context = context;
    }

    public void processView(refTable table, defTable tableDef, defView view, boolean flag,
                            Object arg1, Object arg2) throws dbexcpException
    {
        int command = context.getCommand().getCommandId();
        // Only a data-changing command whose target is this very reference is refused; a
        // non-updateable view is still readable.
        if ((command == 2 || command == 3 || command == 4)
            && ((commandDML) context.getCommand()).getTable() == table && !view.getIsUpdateable())
        {
            // INSERT, DELETE or UPDATE of a view no rows of a table stand behind
            throw new dbexcpException(dbexcpConstants.dbexcpViewNotUpdateable);
        }
        // The view's text is compiled again for each reference to it.
        commandDMLDQL select = (commandDMLDQL) new compileMain(view.getViewText()).compile();
        // No table id: no other statement's temporary table is taken for it.
        refTableTemp rows = new refTableTemp(table, tableDef)
        {
            public int getTableId()
            {
                return -1;
            }
        };
        // The view's query top is what fills the temporary table.
        rows.setQueryTop((qexpQueryTop) select.getQueryExp());
        // The temporary table belongs to the statement being compiled.
        rows.setCommand(context.getCommand());
        substitute(table, rows);
    }

    // Puts the temporary table in the place of the table reference, in the query block being
    // defined (the statement's own when none is) and as the table the statement changes. A
    // global temporary table takes the place of its reference so.
    public void substitute(refTable table, refTableTemp rows)
    {
        qexpQueryBlock block = context.getCurrentQueryBlock();
        // The def area is the current query block's, or the context's when no block is being
        // defined.
        defArea area = (block == null) ? context.getDefArea() : block.getDefArea();
        replace(area.getTableRefVector(), table, rows);
        // The reference's correlation name now resolves to the temporary table.
        area.addTabCorToTabRef(table.getCorName(), rows);
        qexpInterface query = ((commandDMLDQL) context.getCommand()).getQueryExp();
        // With no block being defined, the statement's own block is used: the first block of its
        // query top, or the query itself when it is a block.
        if (block == null && query instanceof qexpQueryTop)
        {
            block = ((qexpQueryTop) query).getQueryBlockAt(0);
        }
        else if (block == null && query instanceof qexpQueryBlock)
        {
            block = (qexpQueryBlock) query;
        }
        if (block != null)
        {
            replace(block.getTableVector(), table, rows);
        }
        // A statement that changes the replaced reference changes the temporary table instead.
        if (context.getCommand() instanceof commandDML
            && ((commandDML) context.getCommand()).getTable() == table)
        {
            ((commandDML) context.getCommand()).setTable(rows);
        }
    }

    private static void replace(collxnVector tables, refTable table, refTable rows)
    {
        for (int i = 0; i < tables.size(); i++)
        {
            // Entries are compared by identity, and every occurrence is replaced.
            if (tables.elementAt(i) == table)
            {
                tables.setElementAt(rows, i);
            }
        }
    }
}
