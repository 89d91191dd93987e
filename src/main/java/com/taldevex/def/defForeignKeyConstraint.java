package com.taldevex.def;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.ref.refTable;

// FOREIGN KEY (REFERENCES) constraint definition.
public class defForeignKeyConstraint extends defConstraint
{
    private defTableName referencedTableName;
    /**
     * Null until setReferencedTable resolves referencedTableName.
     */
    private refTable referencedTable;
    private collxnVector referencedColumnList;
    private defIndex referencedIndex;
    private boolean matchType;
    private short deleteRule;
    /**
     * Both rules are 0 until set, which matches none of the listed actions.
     */
    private short updateRule;

    public defForeignKeyConstraint(defTableName referencedTableName)
    {
        this.referencedTableName = referencedTableName;
    }

    // FOREIGN KEY constraints report type 3.
    public final int getConstraintType()
    {
        return 3;
    }

    public refTable getReferencedTable()
    {
        return referencedTable;
    }

    public void setReferencedTable(refTable referencedTable)
    {
        this.referencedTable = referencedTable;
    }

    // Enumerates the referenced column expressions; empty when no column list was given.
    public collxnIEnumerator getReferencedColumnList()
    {
        // A null list means no list was given; the shared empty enumerator is returned instead of
        // null.
        if (referencedColumnList == null)
        {
            return collxnVector.m_nullEnum;
        }
        return referencedColumnList.elements();
    }

    public int getReferencedColumnListSize()
    {
        // Agrees with getReferencedColumnList: 0 when no list was given.
        if (referencedColumnList == null)
        {
            return 0;
        }
        return referencedColumnList.size();
    }

    public void setReferencedColumnList(collxnVector referencedColumnList)
    {
        // The vector itself is stored, so later changes to it show here.
        this.referencedColumnList = referencedColumnList;
    }

    public void setReferencedIndex(defIndex referencedIndex)
    {
        this.referencedIndex = referencedIndex;
    }

    public void setMatchType(boolean matchType)
    {
        this.matchType = matchType;
    }

    // Referential actions: 1 CASCADE, 2 SET NULL, 3 SET DEFAULT, 4 RESTRICT, 5 NO ACTION.
    public short getDeleteRule()
    {
        return deleteRule;
    }

    public short getUpdateRule()
    {
        return updateRule;
    }

    public void setDeleteRule(short deleteRule)
    {
        this.deleteRule = deleteRule;
    }

    public void setUpdateRule(short updateRule)
    {
        this.updateRule = updateRule;
    }
}
