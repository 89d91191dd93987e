package com.taldevex.def;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.exp.expColumn;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refTable;

// Definition area of a query block: its table references, the correlation names that map to
// them, its column expressions, its trigger aliases and its enclosing area.
public class defArea
{
    /**
     * Null for an outermost area, where the parent searches stop.
     */
    private defArea parentDefArea;
    private collxnVector tableRefVector = new collxnVector();
    /**
     * Keyed by the correlation name token; only this area is looked in, never its parents.
     */
    private collxnHashtable tabCorToTabRef = new collxnHashtable();
    private collxnVector colExpVector = new collxnVector();
    // Trigger aliases by kind: 0 new row, 1 old row, 2 new table, 3 old table.
    private String[] triggerAliasNames = new String[4];
    /**
     * Same index as triggerAliasNames: slot i holds the table of alias kind i.
     */
    private refTable[] triggerRefTables = new refTable[4];

    public defArea()
    {
    }

    // An area inside the given one (a trigger body statement inside its trigger's area).
    public defArea(defArea parentDefArea)
    {
        this.parentDefArea = parentDefArea;
    }

    public defArea getParentDefArea()
    {
        return parentDefArea;
    }

    // Links the area of a subquery to the area of the block that holds it, where the names of
    // a correlated reference are found.
    public void setParentDefArea(defArea parentDefArea)
    {
        this.parentDefArea = parentDefArea;
    }

    public collxnVector getTableRefVector()
    {
        return tableRefVector;
    }

    public void addTableReference(refTable table)
    {
        tableRefVector.addElement(table);
    }

    public refTable getTabRef(parseToken corName)
    {
        // Null when the correlation name has no table in this area.
        return (refTable) tabCorToTabRef.get(corName);
    }

    public void addTabCorToTabRef(parseToken corName, refTable table)
    {
        tabCorToTabRef.put(corName, table);
    }

    public collxnVector getColExpVector()
    {
        return colExpVector;
    }

    /**
     * The column goes at index rather than at the end, so the caller sets the order.
     */
    public void addColumnExpression(expColumn column, int index)
    {
        colExpVector.insertElementAt(column, index);
    }

    /**
     * aliasType must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
     */
    public void setTriggerAlias(int aliasType, String aliasName, refTable table)
    {
        triggerAliasNames[aliasType] = aliasName;
        triggerRefTables[aliasType] = table;
    }

    // Returns the kind of the trigger alias with this name, or -1; with searchParents the
    // enclosing areas are searched too.
    public int searchTriggerAlias(String aliasName, boolean searchParents)
    {
        // A null slot means this area has no alias of that kind.
        for (int i = 0; i < triggerAliasNames.length; i++)
        {
            if (triggerAliasNames[i] != null && triggerAliasNames[i].equals(aliasName))
            {
                return i;
            }
        }
        // An alias here hides one of the same name in an enclosing area, since a match returns
        // first.
        if (searchParents && parentDefArea != null)
        {
            return parentDefArea.searchTriggerAlias(aliasName, true);
        }
        return -1;
    }

    // The table of the alias kind, from the nearest area that has one.
    public refTable getTriggerRefTable(int aliasType)
    {
        // Unlike searchTriggerAlias, this always falls back to the parents when the slot is empty.
        if (triggerRefTables[aliasType] == null && parentDefArea != null)
        {
            return parentDefArea.getTriggerRefTable(aliasType);
        }
        return triggerRefTables[aliasType];
    }

    // New row and new table aliases refer to the new values.
    public boolean isNewAlias(int aliasType)
    {
        // Kinds 1 and 3, old row and old table, give false.
        return aliasType == 0 || aliasType == 2;
    }
}
