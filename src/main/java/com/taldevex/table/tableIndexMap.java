package com.taldevex.table;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnSet;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defIndex;
import com.taldevex.transxn.transxnBase;

/**
 * This class is used to update indexes defined on a table in the event of
 * addition, deletion or updation of a row.
 */
public class tableIndexMap
{
  //List of tableIndexFieldMap objects.
  private collxnVector indexFieldMaps = null;

  //Table pageId.
  private int tablePageId;

  //True if this tableIndexMap works only on the pages referenced by the rids.
  private boolean refPagesOnly = false;

  //True if the index map needs to copy all column values of the row that
  //reference a page before updating the indexes.
  private boolean copyAllRefPages = false;

  /*
   * Used (if copyAllRefPages is false) to hold the list of columns
   * which are participating in indexes.
   */
  private collxnSet indexColumnSet = null;

  /**
   * Constructor.
   * @param tablePageId  Table pageId this instance is working on.
   * @param refPagesOnly True if this tableIndexMap works only on the pages
   *  referenced in the rids.
   * @param copyAllRefPages True if this tableIndexMap copies all referenced
   *  pages of a row.
   */
  public tableIndexMap(int tablePageId, boolean refPagesOnly,
    boolean copyAllRefPages)
  {
    indexFieldMaps = new collxnVector();
    this.tablePageId = tablePageId;
    this.refPagesOnly = refPagesOnly;
    this.copyAllRefPages = copyAllRefPages;
	// The set is created empty. While it stays empty and copyAllRefPages is false, no column
	// values are copied.
	indexColumnSet = new collxnSet();
  }

  /**
   * Returns the tablePageId corresponding to the table.
   */
  public int getTablePageId()
  {
    return tablePageId;
  }

  /**
   * Add a tableIndexFieldMap instance for the specified index.
   * An index map object defines the mapping between the columns of a table
   * and the columns in the corresponding index.
   * @param indexDef defIndex object representing the index definition.
   * @param access tableAccess object.
   **/
  public tableIndexFieldMap addIndexFieldMap(defIndex indexDef,
    tableAccess access, boolean dataChanged)
    throws dbexcpException
  {
    tableIndexFieldMap indexFieldMap =
      new tableIndexFieldMap(tablePageId, indexDef, access, dataChanged);
    indexFieldMaps.addElement(indexFieldMap);
    return indexFieldMap;
  }


  /**
   * Return the collection of column refs that are included
   * in the index columns for this table
   */
  public collxnSet getIndexColsSet()
  {
	return indexColumnSet;
  }


  /**
   * Copies the column values that reference pages and then updates the
   * specified row in each of the indexes defined on the table.
   * @param row The tableRow object representing the row.
   */
  void insertRow(tableRow row, transxnBase transxn)
    throws dbexcpException
  {
	// Page-referencing column values are copied before any index is touched, so that keys do not
	// point into pages that may change. Without copyAllRefPages, only the columns in
	// indexColumnSet are copied, and nothing is copied when that set is empty.
	if (copyAllRefPages) {
		row.copyColValuesThatRefPage(!refPagesOnly);
	} else {
		if (indexColumnSet.size() > 0) {
			row.copyColValuesThatRefPage(indexColumnSet);
		}
	}

    // Each index field map is applied in the order it was added.
    for (int ii = 0; ii < indexFieldMaps.size(); ii++) {
      ((tableIndexFieldMap) indexFieldMaps.elementAt(ii)).updateRow(row, transxn);
    }
  }

  /**
   * Deletes the specified row from each of the indexes defined on the table.
   * @param row The tableRow object representing the row to delete.
   */
  void deleteRow(tableRow row) throws dbexcpException {
	// Deletes always pass false when copying all referenced pages, whatever the refPagesOnly
	// setting.
	if (copyAllRefPages) {
		row.copyColValuesThatRefPage(false);
	} else {
		if (indexColumnSet.size() > 0) {
			row.copyColValuesThatRefPage(indexColumnSet);
		}
	}

    collxnIEnumerator maps = indexFieldMaps.elements();
    while (maps.hasMoreElements()) {
      ((tableIndexFieldMap) maps.nextElement()).deleteRow(row);
    }
  }

  /**
   * Inserts the specified row into each of the indexes defined on the table.
   * @param row The tableRow object representing the row.
   */
  public void updateRow(tableRow row, transxnBase transxn)
    throws dbexcpException
  {
    collxnIEnumerator maps = indexFieldMaps.elements();
    while (maps.hasMoreElements()) {
      ((tableIndexFieldMap) maps.nextElement()).insertRow(row, transxn);
    }
  }

  /**
   * Modifies the internal references of each tableIndexFieldMap instance, of
   * the tableIndexMap.
   * @param newTablePageId The new table pageId.
   * @param indexDefs List of index definitions.
   * @param access TableAccess object.
   */
  public void updateMap(int newTablePageId, collxnVector indexDefs,
    tableAccess access)
    throws dbexcpException
  {
    // Index definitions are matched to field maps by position. indexDefs must be in the same order
    // as the maps were added, and must not hold more entries than there are maps.
    tablePageId = newTablePageId;
    defIndex indexDef = null;
    for (int ii = 0; ii < indexDefs.size(); ii++) {
      indexDef = (defIndex) indexDefs.elementAt(ii);
      ((tableIndexFieldMap) indexFieldMaps.elementAt(ii)).rebind(tablePageId,
        indexDef, access);
    }
  }

  /**
   * Returns the indexControlPageId for the first index map object in
   * index map list.
   */
  int getControlPageId()
  {
    // Requires at least one index map. With an empty list, elementAt(0) fails.
    return ((tableIndexFieldMap) indexFieldMaps.elementAt(0)).
      getControlPageId();
  }
}
