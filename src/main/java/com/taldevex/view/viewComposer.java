package com.taldevex.view;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDMLDQL;
import com.taldevex.compile.compileContext;
import com.taldevex.compile.compileMain;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defArea;
import com.taldevex.def.defTable;
import com.taldevex.def.defView;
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
        commandDMLDQL select = (commandDMLDQL) new compileMain(view.getViewText()).compile();
        // No table id: no other statement's temporary table is taken for it.
        refTableTemp rows = new refTableTemp(table, tableDef)
        {
            public int getTableId()
            {
                return -1;
            }
        };
        rows.setQueryTop((qexpQueryTop) select.getQueryExp());
        rows.setCommand(context.getCommand());

        qexpQueryBlock block = context.getCurrentQueryBlock();
        if (block == null)
        {
            block = ((qexpQueryTop) ((commandDMLDQL) context.getCommand()).getQueryExp())
                .getQueryBlockAt(0);
        }
        defArea area = block.getDefArea();
        replace(block.getTableVector(), table, rows);
        replace(area.getTableRefVector(), table, rows);
        area.addTabCorToTabRef(table.getCorName(), rows);
    }

    private static void replace(collxnVector tables, refTable table, refTable rows)
    {
        for (int i = 0; i < tables.size(); i++)
        {
            if (tables.elementAt(i) == table)
            {
                tables.setElementAt(rows, i);
            }
        }
    }
}
