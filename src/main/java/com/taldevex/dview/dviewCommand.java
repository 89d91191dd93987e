package com.taldevex.dview;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defCache;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatCatalog;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTablePrivileges;
import com.taldevex.syscat.syscatTables;
import com.taldevex.syscat.syscatViewTables;
import com.taldevex.syscat.syscatViews;

// DROP VIEW command. A view that another view uses is not dropped (DependentViewExists); the
// view's rows of the views, view tables, privileges, columns and tables catalogs go.
public class dviewCommand extends commandDDL
{
    private defSchemaObjectName viewName;

    public void execute() throws dbexcpException
    {
        String schemaName = schemaNameOf(viewName.getSchemaName());
        String name = viewName.getObjectName().getStringValue();
        syscatTables view = syscatStatic.getTable(schemaName, name);
        // A missing name and a table type other than 3 both report the same not-found error.
        if (view == null || view.getTableType() != 3)
        {
            throw new dbexcpException(dbexcpConstants.dbexcpTableNotFound,
                new Object[] {schemaName, name});
        }
        // The privilege check comes after the existence check and before the dependency check.
        syscatStatic.checkForCreateOrDropPriv(schemaName, name, true);
        // Column id -1 matches every column, so any view using any column of this view blocks the
        // drop. No CASCADE is offered here.
        if (dependentViews(view.getSchemaId(), view.getTableId(), -1).size() > 0)
        {
            throw new dbexcpException(dbexcpConstants.dbexcpDependentViewExists);
        }
        dropView(view);
        // The alter flag is set only once the drop has gone through.
        sessionManager.getCurrentSession().getCurrentTransaction().setAlterFlag(true);
    }

    public void setViewName(defSchemaObjectName viewName)
    {
        this.viewName = viewName;
    }

    // Drops the views that depend on the given column; the last argument is true for CASCADE,
    // otherwise such a view stops the statement.
    public static void dropDependentViews(int schemaId, int tableId, int columnId,
                                          boolean dropBehavior) throws dbexcpException
    {
        collxnVector views = dependentViews(schemaId, tableId, columnId);
        // This check runs before anything is dropped, so without CASCADE the catalogs stay
        // untouched.
        if (views.size() > 0 && !dropBehavior)
        {
            throw new dbexcpException(dbexcpConstants.dbexcpDependentViewExists);
        }
        for (int i = 0; i < views.size(); i++)
        {
            syscatViewTables use = (syscatViewTables) views.elementAt(i);
            syscatTables view = syscatStatic.getTable(use.getViewSchemaId(), use.getViewId());
            // Null skips a view that is no longer present, such as one dropped earlier in this
            // loop.
            if (view != null)
            {
                // Views built on the dependent view go first, always cascading, before the view
                // itself.
                dropDependentViews(view.getSchemaId(), view.getTableId(), -1, true);
                dropView(view);
            }
        }
    }

    // The view table rows of the views using the table (the column, unless it is -1).
    private static collxnVector dependentViews(int schemaId, int tableId, int columnId)
        throws dbexcpException
    {
        collxnVector views = new collxnVector();
        // Every view table row is read and filtered here.
        collxnIEnumerator rows = new syscatViewTables().selectRowArray(0).elements();
        while (rows.hasMoreElements())
        {
            syscatViewTables row = (syscatViewTables) rows.nextElement();
            if (row.getTableSchemaId() == schemaId && row.getTableId() == tableId
                && (columnId == -1 || row.getTableColumnId() == columnId))
            {
                views.addElement(row);
            }
        }
        return views;
    }

    private static void dropView(syscatTables view) throws dbexcpException
    {
        int schemaId = view.getSchemaId();
        int viewId = view.getTableId();
        // Order: the rows naming this view as the using view, its privileges, its views row, its
        // columns, then its tables row. The cached definition goes last.
        syscatViewTables uses = new syscatViewTables();
        uses.putViewSchemaId(schemaId);
        uses.putViewId(viewId);
        deleteRows(uses.selectRowArray(2));
        syscatTablePrivileges privilege = new syscatTablePrivileges();
        privilege.putSchemaId(schemaId);
        privilege.putTableId(viewId);
        deleteRows(privilege.selectRowArray(2));
        syscatViews row = syscatStatic.getView(schemaId, viewId);
        if (row != null)
        {
            row.deleteRow();
        }
        deleteRows(syscatStatic.getColumns(viewId));
        view.deleteRow();
        // Without this, the cache would still hold the dropped view's definition.
        defCache.getDefCache().removeFromDefTableCache(schemaId, viewId);
    }

    private static void deleteRows(collxnVector rows) throws dbexcpException
    {
        for (int i = 0; i < rows.size(); i++)
        {
            ((syscatCatalog) rows.elementAt(i)).deleteRow();
        }
    }
}
