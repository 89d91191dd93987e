package com.taldevex.ref;

import com.taldevex.btree.btreeTempBtree;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandInterface;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.def.defDefaultIndexMapper;
import com.taldevex.def.defIndex;
import com.taldevex.def.defTable;
import com.taldevex.def.defTableName;
import com.taldevex.exp.expInterface;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.session.sessionManager;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableRow;
import com.taldevex.table.tableTempTable;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
* This class represents the temporary table instance for a global temporary
* table.
*
* The re-use of a temporary table storage is based on a command instance, i.e.,
* for a prepared statement, a prepared command, a view etc.
 *
*/
public class refTableTemp extends refTable
{
  private qexpQueryTop queryTop = null;

  private tableAccess dataAccess = null;

  private tableAccess controlAccess = null;

  private tableRow rowBuffer = null;

  private transxnBase transaction;

  private boolean populated = false;

  private boolean noTempRelease = false;

  private boolean allColumns = false;

  private commandInterface command = null;

  // the session's storage of the table in use, when it is a heap temp table
  private tableTempTable storage = null;

  /**
  * Create a temporary table from a base table.
   */
  public refTableTemp(defTableName defTableName,
                      refTable referenceTable)
  {
    super(defTableName, referenceTable.getTableDef());
    super.setTempTableFlag(true);
    // A temp table built from a base table exposes all of that table's columns once storage is set
    // up.
    allColumns = true;
    // indicate temp table release should not be
    // done
    noTempRelease = true;
  }

  public refTableTemp(refTable referenceTable,
                      defTable alteredDef)
  {
    super(referenceTable.getDefTableName(), alteredDef);
    super.setTempTableFlag(true);
  }

  /**
  * @see com.taldevex.ref.refTable#elements()
  */
  public collxnIEnumerator elements() throws dbexcpException
  {
    return rows();
  }

  /**
   * Get temporary table rows.
   *
   * Populate table if query top is specified or get control
   * page for existing storage
   */
  public collxnIEnumerator rows() throws dbexcpException
  {
    setUpTableAccess();
    return super.rows();
  }

  /**
   * Set up the access of the table: the session's storage of the table when
   * this command made it, else new storage, populated by the query top if
   * one is specified.
   */
  public void setUpTableAccess() throws dbexcpException
  {
    // storage the session dropped (at the end of a transaction) is not used again
    if (storage != null && storage.isDropped())
    {
      populated = false;
    }
    if (!populated)
    {
      int tableId = this.getTableId();
      if (tableId != -1) /* -1 means not found */
      {
        tableTempTable table
          = (tableTempTable) sessionManager.getSessionManager().
            getCurrentSession().getTempTable(tableId);

        if (table != null)
        {
          refTableTemp ref
            = (refTableTemp) table.getTableAccess().getRefTable();

          // Storage found in the session is reused only when it belongs to the same command
          // instance; a different command gets fresh storage, even under the same table id.
          if (command == ref.getCommand())
          {
            // re-use table storage
            storage = table;
            int controlPageId = table.getControlPageId();
            this.controlAccess = new tableAccess(controlPageId);
            // Lock mode 6 is set on every control access this class builds, for reused and new
            // storage alike.
            controlAccess.setTableLockMode((byte) 6);
            controlAccess.setLogOff(table.getTableAccess().getLogOff());

            setUpTableAccess(controlAccess);
            populated = true;
            return;
          }
        }
      }

      // create new storage
      initTempStorage();

      // populate using query top
      if (queryTop != null)
      {
        loadQueryRows();
      }
    }
  }

  public qexpQueryTop getQueryTop()
  {
    return queryTop;
  }

  public void setQueryTop(qexpQueryTop newValue)
  {
    this.queryTop = newValue;
  }

  public commandInterface getCommand()
  {
    return command;
  }

  public void setCommand(commandInterface command)
  {
    this.command = command;
  }

  /**
  * @see com.taldevex.ref.refTable#releaseResources()
  */
  public void releaseResources() throws dbexcpException
  {
    // release temp storage only when allowed
    if (!noTempRelease)
      releaseTempTable();

    if (rowBuffer != null)
    {
      rowBuffer.releaseResources();
      rowBuffer = null;
    }

    super.releaseResources();
  }

  /**
  * Add a row to the table.
  *
  * @param row the row to add.
  * @param useUpdateValue the row contains an update value for the field.
  */
  public void insertRow(tableRow row, boolean useUpdateValue)
    throws dbexcpException
  {
    if (!populated)
    {
      initTempStorage();
    }

    // Set before any columns are copied so that later calls append to the same storage instead of
    // initialising it again.
    populated = true;

    defTable defTable = this.getTableDef();

    bufferRange data = null;

    for (collxnIEnumerator e = defTable.getColDef(); e.hasMoreElements(); )
    {
      defColumn column = (defColumn)e.nextElement();
      int columnId = column.getColumnId();

      // With useUpdateValue, a column with no pending update falls back to its current value, so
      // every column always gets some value.
      if (useUpdateValue)
      {
        data = row.getFieldUpdateValue(columnId);
        if (data == null)
          data = row.getFieldValue(columnId);
      }
      else
        data = row.getFieldValue(columnId);

      if (data == null)
      {
        // always adds a null value
        data = new bufferRange();
        data.setNull(true);
      }

      // always add the field
      rowBuffer.addField(columnId, data);
    }

    dataAccess.insertRow(rowBuffer, transaction);
  }

  /**
  * Prevent check for table existence.
  *
  * @throws dbexcpException
  */
  public void checkTableExistence()
    throws dbexcpException
  {
    // no existence check is done for a temporary table.
    return;
  }

  /**
  * Release temporary table storage for later use.
  */
  public void releaseTempTable() throws dbexcpException
  {
    // Clearing the flag first means the next rows or insertRow call builds new storage.
    populated = false;
    if (dataAccess != null)
    {
      dataAccess.releaseResources();
      dataAccess = null;
    }
  }

  /**
  * Initialize temporary storage.
  */
  private void initTempStorage() throws dbexcpException
  {
    transaction = transxnManager.getTxnManager().getCurrentTransaction();

    defTable defTable = this.getTableDef();

    // Organisation type 2 is backed by a temp btree holding the primary index's key columns; every
    // other type uses a plain temp table.
    if (defTable.getTableOrgType() == 2)
    {
      dataAccess = new tableAccess();
      dataAccess.setRefTable(this);

      // Create a temp btree for cluster index
      defIndex defIndex = defTable.getPrimaryIndex();

      btreeTempBtree tempBtree = new btreeTempBtree(
        defIndex.getNumberOfKeyColumns(),
        defIndex.getIndexPageSize(),
        true, /* Btree index */
        dataAccess);

      int controlPageId = tempBtree.getControlPageId();
      defIndex newDefIndex = new defIndex(defIndex.getCatalogDef(), defTable);
      newDefIndex.setControlPageId(controlPageId);
      // The statistics are read right after the control page id is set, so they come from the new
      // temp btree, not the base index.
      newDefIndex.getIndexStatistics();
      collxnVector defIndexVector = new collxnVector();
      defIndexVector.addElement(newDefIndex);
      tempBtree.setDefIndexVector(defIndexVector);

      this.setIndexPageId(controlPageId);
      this.setIndexDef(newDefIndex);

      // Data access is wired before the index map and the control access, so both refer to a fully
      // set-up access path.
      setUpTableAccess(dataAccess);

      defDefaultIndexMapper defIndexMapper = new defDefaultIndexMapper();
      defIndexMapper.addToIndexMap(this, newDefIndex, false, false);

      controlAccess = new tableAccess(controlPageId);
      controlAccess.setTableLockMode((byte) 6);

      setUpTableAccess(controlAccess);
    }
    else
    {

      dataAccess = new tableAccess();
      dataAccess.setRefTable(this);
      tableTempTable tempTable = new tableTempTable(dataAccess);
      storage = tempTable;
      int controlPageId = tempTable.getControlPageId();
      controlAccess = new tableAccess(controlPageId);
      controlAccess.setTableLockMode((byte) 6);
      controlAccess.setLogOff(dataAccess.getLogOff());
      setUpTableAccess(controlAccess);
    }

    if (allColumns)
    {
      super.setupAllColumns();
    }

    initRowBuffer();
  }

  /**
  * Initialize a row buffer.
  */
  private void initRowBuffer()
  {
    rowBuffer = new tableRow();
  }

  /**
  * Insert rows from expression vector. This is used for the initial load.
  */
  private void insertExpressionRows(collxnVector expressionVector)
    throws dbexcpException
  {
    for (int i = 0; i < expressionVector.size(); i++)
    {
      expInterface exp = (expInterface) expressionVector.elementAt(i);
      exp.evaluate();
      // The evaluated value is copied and put back into the expression, so later evaluations
      // cannot change data that is already buffered for insert.
      // A value with no range (the NULL of an outer join's missing row) is stored as a null range.
      bufferRange data = exp.getData().getBufferRange();
      data = (data == null) ? bufferRange.getNullBufferRange() : data.makeCopy();
      exp.getData().setBufferRange(data);
      // Fields are keyed by their position in the expression vector, so select-list order has to
      // match the column ids.
      rowBuffer.addField(i, data);
    }

    dataAccess.insertRow(rowBuffer, transaction);
  }

  /**
  * Load temp table rows based on query top specification.
  */
  private void loadQueryRows() throws dbexcpException
  {
    // Each step moves the query to its next row; the row is then read back through the expression
    // vector rather than from the enumerated element.
    collxnIEnumerator e = queryTop.rows();

    while (e.hasMoreElements())
    {
      e.nextElement();
      insertExpressionRows(queryTop.getExpressionVector());
    }

    e.releaseResources();

    populated = true;
  }
}
