package com.taldevex.table;

import com.taldevex.btree.btreeControlPage;
import com.taldevex.btree.btreePage;
import com.taldevex.btree.btreeStatic;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.dpage.dpageDataPageFactory;
import com.taldevex.lob.lobPage;
import com.taldevex.lock.lockKey;
import com.taldevex.lock.lockManager;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.spmgrSpaceManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walConstants;
import com.taldevex.wal.walLogRecord;
import com.taldevex.wal.walManager;

/**
* tableLog is the log record used for table operations.
* Each table log logs one row modification, though the row may
* modify multiple pages.
*/

public class tableLog
   extends walLogRecord
   implements tableLogConstants, walConstants {

   // static value to avoid repeated calls
   walManager walMgr = walManager.getWalManager();

   // the row being edited
   tableRow row;

   // the pagegroup object
   tableRowPageGroup pageGroup;

   // id of the control page
   int controlPageId;

   // the latched control page, held while a control page operation is applied
   tableControlPage controlPage;

   // the field array, per page group
   collxnVector fieldsByNumber = new collxnVector();

   // group index indicates the index of the page group
   // that relates to this log
   int groupIndex;

   // the table row pointer of the row to be edited or inserted
   tableRowPointer rowPointer;

   /**
   * Construct a tablelog that logs a row edit operation, using the
   * row containing modified field values and a page group object.
   * @param row tableRow the table row to be edited
   * @param pageGroup tableRowPageGroup the tablerowpagegroup that 
   * the edit affects
   */
   public tableLog(tableRow row, tableRowPageGroup pageGroup) {
      super();
      setClassType((byte) 2);
      this.row = row;
      this.pageGroup = pageGroup;
   }

   /**
   * Construct an empty tablelog.
   */
   public tableLog() {
      super();
      setClassType((byte) 2);
      row = null;
      pageGroup = null;
   }

   /**
   * Construct a tablelog that parses the rangetable 
   * in a supplied walLogRecord
   * @param rec walLogRecord this logRecord will be copied and parsed
   * @exception dbexcpException thrown by super.duplicate
   */
   public tableLog(walLogRecord rec) throws dbexcpException {
      this();
      duplicate(rec);
   }

   /**
   * Construct a tablelog around the supplied buffer range.
   * @param rTable bufferRange the log data
   */
   public tableLog(bufferRange rTable) {
      this();
      setBufferRange(rTable);
   }

   /**
   * Return the control page id of the page containing all of the
   * metadata for this table.  It reads in this value and saves it
   * in a class field when it is first requested.
   * @return int id of control page
   */
   public int getCurrentControlPageId()
      throws dbexcpException {
      if (controlPageId == 0) {
         bufferInputStream rows =
            new bufferInputStream(getBufferRange());
         controlPageId = rows.getInt();
      }
      return controlPageId;
   }

   /**
   * Return the rowPointer of this tableLog.
   * @return tableRowPointer
   */
   public tableRowPointer getRowPointer() {
      return rowPointer;
   }

   /**
   * Reapply this log record to its page during recovery.
   * @exception dbexcpException passed through
   */
   public void redo()
      throws dbexcpException {
      // don't apply operation unless necessary
      if (getPageId() > 0 && !verifyRedo()) {
         return;
      }
      switch (getRecType()) {
         case 12 :
            redoInitializePage(null);
            break;
         case 20 :
            applyControlPageOp(null);
            break;
         // Record types 1 and 2 are applied in the opposite sense to undo(): on redo, type 1 goes
         // through the insert path and type 2 through the remove path.
         case 1 :
            undoInsertRows(null);
            break;
         case 2 :
            redoInsertRows(null);
            break;
         case 13 :
            applyRowHeaderOp(null);
            break;
         case 14 :
            applyRowHeaderUpdate(null);
            break;
         // Types 33, 34 and 37 fall through to a break and have no page action on redo; any other
         // unknown type returns without effect.
         case 33 :

         case 34 :

         case 37 :
            break;
         default :
            return;
      }
   }

   /**
   * Roll back this log record, writing compensation log records.
   * @exception dbexcpException passed through
   */
   public void undo()
      throws dbexcpException {
      tableLog clr = new tableLog();
      switch (getRecType()) {
         case 1 :
            redoInsertRows(clr);
            break;
         case 2 :
            undoInsertRows(clr);
            break;
         case 13 :
            applyRowHeaderOp(clr);
            break;
         case 14 :
            applyRowHeaderUpdate(clr);
            break;
         case 20 :
            applyControlPageOp(clr);
            break;
         case 37 :
            undoTruncateChains(clr);
            break;
         default :
            System.out.println(
               "table undo: unrecognized type" + getRecType());
            return;
      }
   }

   /**
   * Read a single row from the supplied log into the given row.
   * @return boolean true if log matches the row's pointer, false 
   * otherwise
   * @param row the tableRow to be filled in
   * @param recIsEmpty if true, the log values are set as field update
   * values of the row instead of being added as fields
   * @exception dbexcpException thrown if the byte array can't be decoded.
   */
   public boolean getRow(tableRow row, boolean recIsEmpty)
      throws dbexcpException {
      boolean empty = false;
      switch (getRecType()) {
         // Type 2 deliberately falls through to the shared parsing below after setting empty, so
         // its update values are replaced by the null range.
         case 2 :
            empty = true;
         case 1 :

         case 3 :
            break;
         default :
            return false;
      }
      bufferInputStream rows =
         new bufferInputStream(getBufferRange());
      // Reading the row also refreshes the cached control page id, overwriting any value set
      // earlier.
      controlPageId = rows.getInt();
      rowPointer = new tableRowPointer(rows.getBufferWithLength());
      // old format log records carry no group index
      if (!walMgr.isOldLogFormat(getLSN().getFileNumber()))
         groupIndex = rows.getShort();
      // set the row's page/row if it is not set
      if (row.getFieldCount() == 0) {
         row.setPageId(rowPointer.getPageId());
         row.setRowNumber(rowPointer.getRowNumber());
      }
      // if the tablelog's pointer is not the same as the row's pointer
      // return false
      if ((rowPointer.getPageId() != row.getPageId())
         || (rowPointer.getRowNumber() != row.getRowNumber()))
         return false;
      // read all of the fields on this row
      while (rows.getRemaining() > 0) {
         // get the column number; a zero marks an indirect value and is
         // followed by the column number
         short columnNumber = rows.getVariableShort();
         boolean isIndirect = false;
         if (columnNumber == 0) {
            isIndirect = true;
            columnNumber = rows.getVariableShort();
         }
         tableField tableField;
         bufferRange value = rows.getBufferWithLength();
         // Compact log cannot preserve indirect nature of
         // the value bufferRange, so set it now.
         value.setIndirect(isIndirect);
         // With recIsEmpty set, type 3 records are still added as fields; only types 1 and 2
         // become field update values.
         if (recIsEmpty && getRecType() != 3) {
            // set the col update value to the log value
            int colId = row.convtFieldNumToColId(columnNumber);
            row.setFieldUpdateValue(
               colId,
               empty ? bufferRange.getNullBufferRange() : value);
            continue;
         }
         tableField = new tableField();
         tableField.setFieldNumber(columnNumber);
         // field 1 on a row that already has fields does not match
         if (tableField.getFieldNumber() == 1 && row.getFieldCount() != 0)
            return false;
         tableField.setValue(value);
         tableField.setRowNumber(rowPointer.getRowNumber());
         row.setField(tableField.getFieldNumber(), tableField);
      }
      return true;
   }

   /**
   * Return the row in the tableLog, or null if the log does not
   * match the row.
   * @return tableRow the row read from the log
   * @exception dbexcpException passed through
   */
   public tableRow getRow(boolean redo)
      throws dbexcpException {
      tableRow row = new tableRow();
      return getRow(row, redo) ? row : null;
   }

   /**
   * Return TRUE if this (change) log matches the target table log.
   * @param changeLog target tableLog for the undo
   * @return boolean is there a match?
   * @exception dbexcpException passed through
   */
   public boolean isTableMatch(tableLog changeLog)
      throws dbexcpException {
      return changeLog.getCurrentControlPageId() == getCurrentControlPageId();
   }

   /**
   * Return TRUE if this is a logRecord that contains a row, FALSE otherwise.
   * @return boolean
   */
   public boolean isRowLog() {
      // The non-short-circuit | is used; all three getRecType calls run, with the same result as
      // ||.
      return
      (getRecType() == 1)
         | (getRecType() == 2)
         | (getRecType() == 3);
   }

   /////////// create/write - used by tableRow////////
   /**
   * Write a unisync record.
   * @param realRowRedo byte record type of the log
   * @param colName String first name written to the log
   * @param tableName String second name written to the log
   * @param opId int value written after the names
   * @exception dbexcpException passed through
   */
   public void writeTableLogForUnisync(byte realRowRedo, String colName,
      String tableName, int opId)
      throws dbexcpException {
      writeUnisyncNames(colName, tableName, opId);
      writeLog((byte) 1, realRowRedo);
   }

   /**
   * Ends the top action of a table truncate with this log.
   * @param transxn transxnBase the transaction's base object
   * @param controlPage cacheCorePage the control page
   * @param headerExtent bufferRange the data of the truncate
   * @exception dbexcpException passed through
   */
   public void writeTableTruncateInEndTopActionLog(
      transxnBase transxn,
      cacheCorePage controlPage,
      bufferRange headerExtent)
      throws dbexcpException {
      transxn.endTopAction(
         this,
         controlPage,
         (byte) 37,
         headerExtent);
   }

   //////////// creator methods //////////////////
   void addField(int groupIndex, tableField tableField) {
      // Grows the per-group vector so groupIndex is a valid slot; missing groups stay null and are
      // skipped by every writer loop.
      if (fieldsByNumber.size() <= groupIndex)
         fieldsByNumber.setSize(groupIndex + 1);
      collxnVector v =
         (collxnVector) fieldsByNumber.elementAt(groupIndex);
      if (v == null) {
         v = new collxnVector();
         fieldsByNumber.setElementAt(v, groupIndex);
      }
      v.addElement(tableField);
   }

   void setControlPageId(int controlPageId) {
      this.controlPageId = controlPageId;
   }

   /**
   * Write a redo/undo log for every group that has fields.
   * @param updateRow boolean unused
   * @param transxn transxnBase the transaction's base object
   * @exception dbexcpException passed through from field write
   */
   void writeUndoAllGroups(
      boolean updateRow,
      transxnBase transxn)
      throws dbexcpException {
      // The pointer comes from the row, so the row must already have its page and row number set.
      setRowPointerFromRow();
      // write the groups in order
      for (int i = 0; i < fieldsByNumber.size(); ++i)
         if (fieldsByNumber.elementAt(i) != null) {
            groupIndex = i;
            writeGroupLogWithTxn(
               i,
               (byte) 3,
               (byte) 2,
               true,
               transxn);
         }
   }

   /**
   * Write a unisync redo/undo log for the given fields.
   * @param fields collxnVector the fields to be logged
   * @param transxn transxnBase the transaction's base object
   * @param fieldValue int row number of the row pointer
   * @exception dbexcpException passed through from field write
   */
   void writeUndoUnisync(
      collxnVector fields,
      transxnBase transxn,
      int fieldValue)
      throws dbexcpException {
      // Unisync records carry a pointer with page id 0, which loadRowLog treats as having no row
      // page to load.
      rowPointer = new tableRowPointer(0, fieldValue);
      writeFieldsTo(fields, true);
      // The record is written through a new tableLog wrapping this buffer, so this object's own
      // fields are left unchanged.
      tableLog unisyncLog = new tableLog(getBufferRange());
      unisyncLog.writeRedoUndoUnisyncLog(
         null,
         (byte) 2,
         transxn);
   }

   /**
   * Write a redo/undo log for every group that has fields.
   * @exception dbexcpException passed through from field write
   */
   void writeRedoAllGroups(
      boolean updateRow,
      transxnBase transxn)
      throws dbexcpException {
      setRowPointerFromRow();
      for (int i = 0; i < fieldsByNumber.size(); ++i)
         if (fieldsByNumber.elementAt(i) != null) {
            groupIndex = i;
            writeGroupLogWithTxn(
               i,
               (byte) 3,
               (byte) 1,
               true,
               transxn);
         }
   }

   void writeRedoUnisync(collxnVector fields, transxnBase transxn, int rowPointerVal)
      throws dbexcpException {
      rowPointer = new tableRowPointer(0, rowPointerVal);
      writeFieldsTo(fields, true);
      tableLog unisyncLog = new tableLog(getBufferRange());
      unisyncLog.writeRedoUndoUnisyncLog(null, (byte) 1, transxn);
   }

   void writeAllRowsLog(transxnBase tx) throws dbexcpException {
      setRowPointerFromRow();
      writeFieldsTo(collectAllFields(), true);
      writeLog((byte) 7, (byte) 3,
         pageGroup.getPage(0, false), tx);
   }

   void writeClrFieldsLog(
      collxnVector fields,
      transxnBase tx,
      int rowPointerVal)
      throws dbexcpException {
      rowPointer = new tableRowPointer(0, rowPointerVal);
      writeFieldsTo(fields, true);
      writeLog(
         (byte) 7,
         (byte) 3,
         null,
         tx);
   }

   /**
   * Writes a log holding only the control page id.
   * @param transxn transxnBase the transaction's base object
   * @exception dbexcpException passed through
   */
   void writeTruncateClr(transxnBase transxn)
      throws dbexcpException {
      // The buffer has room for only the control page id that newLogStream writes.
      newLogStream(getIntSize());
      writeLog(
         (byte) 7,
         (byte) 26,
         null,
         transxn);
   }

   //////// set redo layer for this group //////////

   /**
   * Ends the top action of the transaction with this log.
   * @param transxn transxnBase the transaction's base object
   * @param controlPage cacheCorePage the control page
   * @exception dbexcpException passed through
   */
   void writeEndTopAction(
      transxnBase transxn,
      cacheCorePage controlPage)
      throws dbexcpException {
      transxn.endTopAction(
         this,
         controlPage,
         (byte) 33,
         null);
   }

   /**
   * @param control the control page that was affected
   * @param control_page_op the control page operation
   * @param before bufferRange containing the previous control page state
   * @param after bufferRange containing the updated control page state
   */
   void writeControlPageRangesLog(
      tableControlPage control,
      byte control_page_op,
      bufferRange before,
      bufferRange after)
      throws dbexcpException {
      // get log size
      int size = 3 + before.getLength();
      if (after != null)
         size += 2 + after.getLength();
      setBufferRange(new bufferRange(new byte[size]));
      // write log
      bufferOutputStream logStream =
         new bufferOutputStream(getBufferRange());
      logStream.putByte(control_page_op);
      logStream.putBufferWithLength(before);
      if (after != null)
         logStream.putBufferWithLength(after);
      writeRedoUndoLog(control, (byte) 20);
   }

   void writeControlPageIntLog(
      tableControlPage control,
      byte control_page_op,
      int posint)
      throws dbexcpException {
      writeControlPageIntLogWithTxn(
         control,
         control_page_op,
         posint,
         currentTransaction());
   }

   void writeControlPageIntLogWithTxn(
      tableControlPage control,
      byte control_page_op,
      int posint,
      transxnBase txn)
      throws dbexcpException {
      writeByteIntLog(control_page_op, posint);
      writeRedoUndoLog(control, (byte) 20, txn);
   }

   void writeControlPageRangeLog(
      tableControlPage control,
      byte redoUndo,
      byte control_page_op,
      bufferRange infoBuffer)
      throws dbexcpException {
      writeByteRangeLog(control_page_op, infoBuffer);
      // Only redoUndo values 1 and 3 write anything; any other value writes no record.
      if (redoUndo == 1)
         writeRedoLog(
            control,
            (byte) 20,
            currentTransaction());
      else if (redoUndo == 3)
         writeRedoUndoLog(
            control,
            (byte) 20,
            currentTransaction());
   }

   void writeRowPageLog(int newRows, int headerPageId, transxnBase transxn)
      throws dbexcpException {
      setRowPointerFromRow();
      // Row page records always refer to group 0, the header page.
      groupIndex = 0;
      // Layout after the row header is a short row count and an int header page id, matching
      // getRowLogSize.
      bufferOutputStream rStream = newRowLogStream(getRowLogSize());
      rStream.putShort((short) newRows);
      rStream.putInt(headerPageId);
      new tableLog(getBufferRange()).writeRedoUndoLog(
         pageGroup.getPage(0, false),
         (byte) 13);
   }

   void writeRowHeaderLog(
      tableRowHeaderPage mainPage,
      byte infoByte,
      int lastExtent,
      int firstExtent)
      throws dbexcpException {
      writeHeaderExtents(infoByte, lastExtent, firstExtent);
      writeRedoUndoLog(mainPage, (byte) 14);
   }

   /////////// helper methods /////////////////////////

   private int sizeOfFields(collxnVector fields, boolean addCRC) 
      throws dbexcpException {
      // row pointer header size plus the logged size of every non-null field
      int size = getRowPointerSize();
      collxnIEnumerator collxnEnum = fields.elements();
      while (collxnEnum.hasMoreElements()) {
         tableField field = (tableField) collxnEnum.nextElement();
         if (field == null || field.fieldIsNull())
            continue;
         size += field.getLogSize(addCRC);
      }
      return size;
   }

   void redoInsertRows(tableLog changeLog)
      throws dbexcpException {
      try {
         // readLogHeader also loads controlPageId, rowPointer, groupIndex and the page group that
         // the code below relies on.
         bufferInputStream rows = readLogHeader();
         if (changeLog != null) {
            copyPositionTo(changeLog);
            // Log type 8 records are turned into compensation records from the logged values
            // alone, without touching pages.
            if (getLogType() == 8) {
               // compact log: collect the fields without page access
               while (rows.getRemaining() > 0) {
                  short columnNumber = rows.getVariableShort();
                  boolean isIndirect = columnNumber == 0;
                  if (isIndirect)
                     columnNumber = rows.getVariableShort();
                  tableField tableField = new tableField(columnNumber);
                  bufferRange value = rows.getBufferWithLength();
                  // Compact log cannot preserve indirect nature of
                  // the value bufferRange, so set it now.
                  value.setIndirect(isIndirect);
                  tableField.setValue(value);
                  tableField.setRowNumber(rowPointer.getRowNumber());
                  addField(groupIndex, tableField);
               }
               writeUndoClrUnisync();
               return;
            }
         }
         // check type
         cacheCorePage controlPage = getdPage(controlPageId);
         if (controlPage.getInternalPageType() != 8) {
            (controlPage).releasePage();
            throw new dbexcpException(65001);
         }
         (controlPage).releasePage();
         // point to proper row to remove columns from
         tableRowPage groupPage = pageGroup.getPage(groupIndex, false);
         tableRowHeaderPage headerPage =
            (tableRowHeaderPage) pageGroup.getPage(0, false);
         // latch main page
         pageGroup.latchPage(groupIndex, (byte) 2);
         int rowNum = rowPointer.getRowNumber();
         while (rows.getRemaining() > 0) {
            // A leading zero column number flags an indirect value; the real column number follows
            // it.
            short index = rows.getVariableShort();
            boolean isIndirect = index == 0;
            if (isIndirect)
               index = rows.getVariableShort();
            tableField field = new tableField(index);
            groupPage.loadField(rowNum, field);
            // add to fields in case we are undoing the redo
            if (changeLog != null)
               addField(groupIndex, field);
            // skip the logged value
            rows.getBufferWithLength();
            groupPage.removeField(field);
            // Removing field 1 removes the row itself, so the header row count drops by one.
            if (field.getFieldNumber() == 1)
               headerPage.decrementRowCount(); // removed field 1, one row fewer
         }
         if (changeLog != null)
            writeClrAllFields();
         else
            setPageLSN(groupIndex);
         // an emptied header page is registered for later removal
         database db = sessionManager.getCurrentDatabase();
         // While undoing, a header page left with no rows is either handed to the recovery manager
         // during recovery or, when the table lock mode is 6, given a page lock for later
         // handling.
         if (changeLog != null && headerPage.getNumberOfRows() == 0) {
            if (db.getFileIdMapManager().getRecovery()) {
               db.getRecoveryManager().addToEmptyPageHashTable(
                  headerPage.getPageId(),
                  controlPageId);
            } else if (transxnManager.getTxnManager().getCurrentTransaction()
                  .getGrantedTableLockMode(controlPageId) == 6) {
               lockManager lm = lockManager.getLockManager();
               lockKey tablekey = new lockKey(controlPageId);
               lm.putPageLock(tablekey, headerPage.getPageId(), null);
            }
         }
      } finally {
         // pageGroup can be null when the row pointer's page id is 0, because loadRowLog then
         // creates no group.
         if (pageGroup != null)
            pageGroup.releasePages();
      }
   }

   private void copyPositionTo(tableLog tgtLog) {
      tgtLog.controlPageId = controlPageId;
      tgtLog.rowPointer = rowPointer;
   }

   /**
   * Reads the log fields and inserts them into the rows of the page
   * group.  When changeLog is not null, compensation log records are
   * written.
   * @param changeLog tableLog receiving the log position, or null on redo
   * @exception dbexcpException passed through
   */
   void undoInsertRows(tableLog changeLog)
      throws dbexcpException {
      tableControlPage controlPage = null;
      try {
         bufferInputStream rows = readLogHeader();
         if (changeLog != null) {
            copyPositionTo(changeLog);
            if (getLogType() == 8) {
               // compact log: collect the fields without page access
               while (rows.getRemaining() > 0) {
                  short columnNumber = rows.getVariableShort();
                  boolean isIndirect = columnNumber == 0;
                  if (isIndirect)
                     columnNumber = rows.getVariableShort();
                  tableField tableField = new tableField(columnNumber);
                  bufferRange value = rows.getBufferWithLength();
                  // Compact log cannot preserve indirect nature of
                  // the value bufferRange, so set it now.
                  value.setIndirect(isIndirect);
                  tableField.setValue(value);
                  tableField.setRowNumber(rowPointer.getRowNumber());
                  // add the field to the field group for the specified group
                  addField(groupIndex, tableField);
               }
               writeRedoClrUnisync();
               return;
            }
         }
         // check getdPage type
         cacheCorePage checkedPage = getdPage(controlPageId);
         if (checkedPage.getInternalPageType() != 8) {
            checkedPage.releasePage();
            throw new dbexcpException(65001);
         }
         controlPage = (tableControlPage) checkedPage;
         while (rows.getRemaining() > 0) {
            tableField tableField = new tableField();
            short columnNumber = rows.getVariableShort();
            boolean isIndirect = columnNumber == 0;
            if (isIndirect)
               columnNumber = rows.getVariableShort();
            tableField.setFieldNumber(columnNumber);
            tableField.setValue(rows.getBufferWithLength());
            (tableField.getValue()).setIndirect(isIndirect);
            tableField.setRowNumber(rowPointer.getRowNumber());
            // insertField returns the group index the field went to, which may differ from
            // groupIndex; it decides which group's LSN and compensation record are used.
            int fieldState =
               pageGroup.insertField(tableField, groupIndex, controlPage);
            // Inserting field 1 creates the row, so the header page records the new row number.
            if (tableField.getFieldNumber() == 1) {
               // inserted field 1, one row more
               tableRowHeaderPage headerPage =
                  (tableRowHeaderPage) pageGroup.getPage(0, false);
               headerPage.addRow(rowPointer.getRowNumber());
            }
            if (changeLog != null) {
               // add the field to the field group for the specified group
               addField(fieldState, tableField);
               continue;
            }
            setPageLSN(fieldState);
         }
         if (changeLog != null)
            writeRedoClrAll();
      } finally {
         if (pageGroup != null)
            pageGroup.releasePages();
         if (controlPage != null)
            controlPage.releasePage();
      }
   }

   private void setPageLSN(int index) throws dbexcpException {
      // The page is looked up by the index argument.
      cacheCorePage result = pageGroup.getPage(index, false);
      if (result != null)
         result.modifyLSN(getLSN());
   }

   private bufferInputStream readLogHeader()
      throws dbexcpException {
      bufferInputStream rows = loadRowLog();
      // An extent page record whose page differs from the row's header page puts that extent page
      // into the group at groupIndex.
      if ((getPageId() != rowPointer.getPageId())
         && getPageType() == 11) {
         pageGroup.setPage(groupIndex,
            tableStatic.getRowExtentPage(getPageId()));
      }
      return rows;
   }

   private void writeFieldsTo(collxnVector fields, boolean addCRC)
      throws dbexcpException {
      bufferOutputStream rowStream =
         newRowLogStream(sizeOfFields(fields, addCRC));
      collxnIEnumerator collxnEnum = fields.elements();
      while (collxnEnum.hasMoreElements()) {
         tableField field = (tableField) collxnEnum.nextElement();
         if (field == null || field.fieldIsNull())
            continue;
         field.writeTo(rowStream, addCRC);
      }
   }

   private void writeByteIntLog(byte pageType, int possibleNewLockMode)
      throws dbexcpException {
      // Layout is one op byte followed by a four-byte int.
      setBufferRange(new bufferRange(new byte[1 + getIntSize()]));
      bufferOutputStream in = new bufferOutputStream(getBufferRange());
      in.putByte(pageType);
      in.putInt(possibleNewLockMode);
   }

   private void writeUnisyncNames(
      String unisyncKey,
      String optionalNoMapTableName,
      int entryNoMapFormat)
      throws dbexcpException {
      // Each name is written with a two-byte length before it, followed by an int. The buffer is
      // sized by String.length(), so it assumes the bufferRange encoding writes one byte per
      // character.
      setBufferRange(
         new bufferRange(
            new byte[2
               + unisyncKey.length()
               + 2
               + optionalNoMapTableName.length()
               + getIntSize()]));
      bufferOutputStream in = new bufferOutputStream(getBufferRange());
      in.putShort((short) unisyncKey.length());
      in.putBuffer(new bufferRange(unisyncKey));
      in.putShort((short) optionalNoMapTableName.length());
      in.putBuffer(new bufferRange(optionalNoMapTableName));
      in.putInt(entryNoMapFormat);
   }

   private void writeByteRangeLog(byte pageType, bufferRange mapRange)
      throws dbexcpException {
      setBufferRange(
         new bufferRange(
            new byte[3 + mapRange.getLength()]));
      bufferOutputStream rangestream =
         new bufferOutputStream(getBufferRange());
      rangestream.putByte(pageType);
      rangestream.putBufferWithLength(mapRange);
   }

   private void acquireControlPage() throws dbexcpException {
      // The control page is latched at most once per operation; releaseControlPage frees it and
      // clears the field so it can be acquired again.
      if (controlPage == null) {
         controlPage = tableStatic.getControlPage(controlPageId);
         controlPage.getLatch((byte) 2);
      }
   }

   private void releaseControlPage() throws dbexcpException {
      if (controlPage != null) {
         controlPage.releaseLatchAndPage();
         controlPage = null;
      }
   }

   private void setRowPointerFromRow() throws dbexcpException {
      rowPointer = new tableRowPointer(row.getPageId(), row.getRowNumber());
   }

   private void setRowPointerFromRange(bufferRange mapRange)
      throws dbexcpException {
      rowPointer = new tableRowPointer(mapRange);
   }

   ////////////////// redo helper methods ///////////////
   private void redoInitializePage(tableLog changeLog)
      throws dbexcpException {
      cacheIPageFactory factory = null;
      switch (getPageType()) {
         case 8 :
            factory = new tableControlPageFactory();
            break;
         case 10 :
            factory = new tableRowHeaderPageFactory();
            break;
         case 11 :
            factory = new tableRowExtentPageFactory();
            break;
         default :
            break;
      }
      // For a page type other than 8, 10 or 11 the factory stays null and is passed to the cache
      // manager as it is.
      cacheCorePage endPage = cacheManager.getCacheManager().getRecycledPage(getPageId(), factory);

      (endPage).redoInitialize();
      // must do this or else undo will wipe out this operation
      endPage.modifyLSN(getLSN());
      endPage.releasePage();
   }

   private void applyControlPageOp(tableLog changeLog)
      throws dbexcpException {
      bufferRange mapRange = null;
      int posint = 0;
      try {
         // For control page records the logged page is the control page itself.
         controlPageId = getPageId();
         acquireControlPage();
         bufferInputStream mapstream =
            new bufferInputStream(getBufferRange());
         byte recType = mapstream.getByte();
         // Ops 6 and 7 carry a range; op 8 carries a before and an after range, and undo reads the
         // first; every other op carries an int, which undo negates to reverse the adjustment.
         if (recType != 7 && recType != 6) {
            if (recType == 8) {
               if (changeLog != null)
                  mapRange = mapstream.getBufferWithLength();
            }
            else {
               posint = mapstream.getInt();
               if (changeLog != null)
                  posint *= -1;
            }
         }
         else if (changeLog == null)
            mapRange = mapstream.getBufferWithLength();
         else
            mapRange = bufferRange.getNullBufferRange();
         switch (recType) {
            case 1 :
               controlPage.adjustRowCount(posint);
               break;
            case 2 :
               controlPage.adjustPageCount(posint);
               break;
            case 3 :
               // Undoing the setting of an extent or lob chain resets it to 0.
               if (changeLog != null)
                  posint = 0;
               controlPage.putExtentPageChain(posint);
               break;
            case 4 :
               if (changeLog != null)
                  posint = 0;
               controlPage.putLobPageChain(posint);
               break;
            case 6 :
               controlPage.addSeedRange(mapRange);
               break;
            case 7 :
               controlPage.dropSeedRange(mapRange);
               break;
            case 8 :
               // On redo op 8 skips the before range and applies the after range if one is
               // present; when it is absent, mapRange stays null.
               if (changeLog == null) {
                  mapstream.getBufferWithLength();
                  if (mapstream.getRemaining() > 0)
                     mapRange = mapstream.getBufferWithLength();
                  controlPage.updateSchema(mapRange);
                  break;
               }
               // This restores the before range taken above.
               controlPage.restoreSchema(mapRange);
               break;
            default :
               break;
         }
         if (changeLog != null) {
            // The compensation record stores the value that was actually applied, so a negated int
            // or a zeroed chain is logged in that form.
            if (recType != 7 && recType != 6)
               writeClrControlInt(recType, posint);
            else
               writeClrControlRange(recType, mapRange);
         }
         else // update log controlPage to lsn
            controlPage.modifyLSN(getLSN());
      } finally {
         releaseControlPage();
      }
   }

   private void undoTruncateChains(tableLog changeLog)
      throws dbexcpException {
      dpageDataPage controlPage = null;
      dpageDataPage firstPage = null;
      dpageDataPage lastPage = null;
      dpageDataPage insertChainStart = null;
      dpageDataPage insertChainEnd = null;
      tableRowExtentPage firstRowExtent = null;
      tableRowExtentPage lastRowExtent = null;
      tableRowExtentPage insertExtentStart = null;
      lobPage firstLob = null;
      lobPage lastLob = null;
      lobPage insertLobStart = null;
      spmgrSpaceManager spaceMgr = spmgrSpaceManager.getSpaceManager();
      bufferInputStream rows = new bufferInputStream(getBufferRange());
      // Layout: an op byte, a short where any value other than 2 means table chains follow, then
      // the table chain sections and, after them, one section per index.
      rows.getByte();
      boolean isBigTable = rows.getShort() != 2;
      transxnManager.getTxnManager().getCurrentTransaction();
      // chains of the table itself
      if (isBigTable) {
         // The table's own page chain is cut back out of the free list and relinked after the
         // control page, and then the schema is restored.
         try {
            int controlId = rows.getInt();
            int startId = rows.getInt();
            int endId = rows.getInt();
            bufferRange schema = rows.getBuffer(rows.getInt());
            controlPage = tableStatic.getControlPage(controlId);
            firstPage = tableStatic.getRowHeaderPage(startId);
            lastPage = tableStatic.getRowHeaderPage(endId);
            spaceMgr.splitPageChain(firstPage, lastPage);
            // The chain currently hanging off the control page is detached and becomes the chain
            // to be freed at the end.
            insertChainStart =
               tableStatic.getRowHeaderPage(controlPage.getNextPageId());
            insertChainEnd =
               tableStatic.getRowHeaderPage(controlPage.getPreviousPageId());
            spaceMgr.splitPageChain(insertChainStart, insertChainEnd);
            spaceMgr.insertChainAfterTail(
               controlPage,
               controlPage,
               firstPage,
               lastPage);
            ((tableControlPage) controlPage).restoreSchema(schema);
         } finally {
            if (controlPage != null)
               controlPage.releasePage();
            if (firstPage != null)
               firstPage.releasePage();
            if (lastPage != null)
               lastPage.releasePage();
         }
         try {
            // A chain start of 0 means there is no extent chain; when start equals end no third
            // int is read.
            int chainStart = rows.getInt();
            if (chainStart != 0) {
               int chainEnd = rows.getInt();
               if (chainEnd != chainStart) {
                  int headerPageId = rows.getInt();
                  firstRowExtent = tableStatic.getRowExtentPage(chainStart);
                  lastRowExtent = tableStatic.getRowExtentPage(chainEnd);
                  insertExtentStart = tableStatic.getRowExtentPage(headerPageId);
                  spaceMgr.splitPageChain(lastRowExtent, insertExtentStart);
                  // If the head extent page still has other pages linked to it, they are moved
                  // onto the chain to be freed, and its tail reference is updated.
                  if (firstRowExtent.getNextPageId()
                     != firstRowExtent.getPageId()) {
                     // move the pages still chained to the head onto the chain to free
                     tableRowExtentPage chainNext =
                        tableStatic.getRowExtentPage(
                           firstRowExtent.getNextPageId());
                     tableRowExtentPage chainPrevious =
                        tableStatic.getRowExtentPage(
                           firstRowExtent.getPreviousPageId());
                     spaceMgr.splitPageChain(chainNext, chainPrevious);
                     spaceMgr.insertChainAfterTail(
                        insertChainStart,
                        insertChainEnd,
                        chainNext,
                        chainPrevious);
                     // The old tail is released because chainPrevious replaces it as the tail of
                     // the chain to free.
                     insertChainEnd.releasePage();
                     insertChainEnd = chainPrevious;
                     chainNext.releasePage();
                  }
                  spaceMgr.insertChainAfterTail(
                     firstRowExtent,
                     firstRowExtent,
                     lastRowExtent,
                     insertExtentStart);
               }
            }
         } finally {
            if (firstRowExtent != null)
               firstRowExtent.releasePage();
            if (lastRowExtent != null)
               lastRowExtent.releasePage();
            if (insertExtentStart != null)
               insertExtentStart.releasePage();
         }
         try {
            // The lob chain section has the same layout as the extent chain section.
            int chainStart = rows.getInt();
            if (chainStart != 0) {
               int chainEnd = rows.getInt();
               if (chainEnd != chainStart) {
                  int headerPageId = rows.getInt();
                  firstLob = tableStatic.getLobPage(chainStart);
                  lastLob = tableStatic.getLobPage(chainEnd);
                  insertLobStart = tableStatic.getLobPage(headerPageId);
                  spaceMgr.splitPageChain(lastLob, insertLobStart);
                  if (firstLob.getNextPageId() != firstLob.getPageId()) {
                     // move the pages still chained to the head onto the chain to free
                     tableRowHeaderPage chainNext =
                        tableStatic.getRowHeaderPage(
                           firstLob.getNextPageId());
                     tableRowHeaderPage chainPrevious =
                        tableStatic.getRowHeaderPage(
                           firstLob.getPreviousPageId());
                     spaceMgr.splitPageChain(chainNext, chainPrevious);
                     spaceMgr.insertChainAfterTail(
                        insertChainStart,
                        insertChainEnd,
                        chainNext,
                        chainPrevious);
                     insertChainEnd.releasePage();
                     insertChainEnd = chainPrevious;
                     chainNext.releasePage();
                  }
                  spaceMgr.insertChainAfterTail(
                     firstLob,
                     firstLob,
                     lastLob,
                     insertLobStart);
               }
            }
         }
         finally {
            if (firstLob != null)
               firstLob.releasePage();
            if (lastLob != null)
               lastLob.releasePage();
            if (insertLobStart != null)
               insertLobStart.releasePage();
         }
         // The references are cleared so that the index loop's finally blocks do not release the
         // pages a second time.
         lastPage = null;
         firstPage = null;
         controlPage = null;
      }
      // chains of the indexes
      while (rows.getRemaining() > 0) {
         try {
            int controlId = rows.getInt();
            int startId = rows.getInt();
            int endId = rows.getInt();
            bufferRange schema = rows.getBuffer(rows.getInt());
            controlPage = btreeStatic.getControlPage(controlId);
            firstPage = btreeStatic.getPage(startId);
            lastPage = btreeStatic.getPage(endId);
            spaceMgr.splitPageChain(firstPage, lastPage);
            btreePage chainNext =
               btreeStatic.getPage(controlPage.getNextPageId());
            btreePage chainPrevious =
               btreeStatic.getPage(controlPage.getPreviousPageId());
            spaceMgr.splitPageChain(chainNext, chainPrevious);
            // The first index seen starts the chain to free when the table had no chains of its
            // own.
            if (insertChainStart != null) {
               spaceMgr.insertChainAfterTail(
                  insertChainStart,
                  insertChainEnd,
                  chainNext,
                  chainPrevious);
               insertChainEnd.releasePage();
               insertChainEnd = chainPrevious;
               chainNext.releasePage();
            }
            else {
               insertChainStart = chainNext;
               insertChainEnd = chainPrevious;
            }
            spaceMgr.insertChainAfterTail(
               controlPage,
               controlPage,
               firstPage,
               lastPage);
            ((btreeControlPage) controlPage).undoResetHeader(schema);
         } finally {
            if (controlPage != null)
               controlPage.releasePage();
            if (firstPage != null)
               firstPage.releasePage();
            if (lastPage != null)
               lastPage.releasePage();
         }
         lastPage = null;
         firstPage = null;
         controlPage = null;
      }
      // free the collected chain
      spaceMgr.freePageChain(insertChainStart);
      insertChainStart.releasePage();
      insertChainEnd.releasePage();
      setBufferRange(null);
      writeLog((byte) 4, (byte) 37);
   }

   private void applyRowHeaderOp(tableLog changeLog)
      throws dbexcpException {
      try {
         bufferInputStream rows = loadRowLog();
         int newRows = rows.getShort();
         int headerRecId = 0;
         // A missing header id leaves it at 0, so records without the int can still be applied.
         try {
            headerRecId = rows.getInt();
         }
         catch (Exception ignored) {
            // the header record id may be absent
         }
         // Undo negates the row delta and decrements the header id.
         if (changeLog != null) {
            newRows = -1 * newRows;
            --headerRecId;
         }
         pageGroup.updateRowHeader(
            rowPointer.getRowNumber(),
            newRows,
            headerRecId);
         if (changeLog != null)
            writeClrRowPage(newRows);
         else
            setPageLSN(0);
      } finally {
         pageGroup.releasePages();
      }
   }

   private void applyRowHeaderUpdate(tableLog changeLog)
      throws dbexcpException {
      tableRowHeaderPage mainPage = null;
      boolean latched = false;
      try {
         bufferInputStream infoStream =
            new bufferInputStream(getBufferRange());
         byte infoByte = infoStream.getByte();
         int lastExtent = infoStream.getInt();
         int firstExtent = infoStream.getInt();
         mainPage = tableStatic.getRowHeaderPage(getPageId());
         mainPage.getLatch((byte) 2);
         latched = true;
         mainPage.prepareForModify();
         // -1 leaves the extent page id unchanged
         if (lastExtent != -1)
            mainPage.header.putFirstExtentPageId(lastExtent);
         if (firstExtent != -1)
            mainPage.header.putLastExtentPageId(firstExtent);
         // The compensation record repeats the same extent values, since applying them is not
         // reversed.
         if (changeLog != null)
            writeRowHeaderUndo(
               mainPage,
               infoByte,
               lastExtent,
               firstExtent);
         else
            mainPage.modifyLSN(getLSN());
      } finally {
         if (mainPage != null) {
            if (latched)
               mainPage.releaseLatch();
            (mainPage).releasePage();
         }
      }
   }

   private void writeRowHeaderUndo(
      tableRowHeaderPage mainPage,
      byte infoByte,
      int lastExtent,
      int firstExtent)
      throws dbexcpException {
      writeHeaderExtents(infoByte, lastExtent, firstExtent);
      writeRedoUndoLog(mainPage, (byte) 14);
   }

   private void writeClrAllFields()
      throws dbexcpException {
      for (int i = 0; i < fieldsByNumber.size(); ++i)
         if (fieldsByNumber.elementAt(i) != null) {
            groupIndex = i;
            writeGroupLog(
               i,
               (byte) 4,
               (byte) 2,
               true);
         }
   }

   void writeUndoClrUnisync()
      throws dbexcpException {
      // Compact unisync compensation records use only group 0.
      writeFieldsTo(
         (collxnVector) fieldsByNumber.elementAt(0),
         true);
      tableLog unisyncLog = new tableLog(getBufferRange());
      unisyncLog.writeClrUnisyncLog(
         null,
         (byte) 2,
         this);
   }

   private void writeRedoClrAll()
      throws dbexcpException {
      for (int i = 0; i < fieldsByNumber.size(); ++i)
         if (fieldsByNumber.elementAt(i) != null) {
            groupIndex = i;
            writeGroupLog(
               i,
               (byte) 4,
               (byte) 1,
               true);
         }
   }

   void writeRedoClrUnisync()
      throws dbexcpException {
      writeFieldsTo(
         (collxnVector) fieldsByNumber.elementAt(0),
         true);
      tableLog unisyncLog = new tableLog(getBufferRange());
      unisyncLog.writeClrUnisyncLog(
         null,
         (byte) 1,
         this);
   }

   private void writeClrControlInt(byte pageType, int pageId)
      throws dbexcpException {
      writeByteIntLog(pageType, pageId);
      (new tableLog(getBufferRange())).writeClrLog(
         controlPage,
         (byte) 20,
         this);
   }

   private void writeClrControlRange(byte pageType, bufferRange mapRange)
      throws dbexcpException {
      writeByteRangeLog(pageType, mapRange);
      (new tableLog(getBufferRange())).writeClrLog(
         controlPage,
         (byte) 20,
         this);
   }

   private void writeClrRowPage(int oldRows)
      throws dbexcpException {
      bufferOutputStream rStream = newRowLogStream(getRowLogSize());
      rStream.putShort((short) oldRows);
      // The compensation record stores 0 as the header page id, so undoing it again leaves the
      // header id at 0 before it is decremented.
      rStream.putInt(0); // header pageid
      tableLog clrLog = new tableLog(getBufferRange());
      clrLog.writeClrLog(
         pageGroup.getPage(0, false),
         (byte) 13,
         this);
   }

   private int getRowLogSize() {
      return getRowPointerSize()
         + 2
         + getIntSize();
   }

   /**
    * Example: a pointer stored in 6 bytes takes 4 + 6 + the variable-length prefix size + 2 bytes.
    */
   private int getRowPointerSize() {
      // int size of controlPageId
      return getIntSize()
      // size of the rowPointer's bufferRange
      + rowPointer.getStorageSize()
      // size of the buffer length prefix
      + bufferRange.sizeofVariableShort(rowPointer.getStorageSize() + 1)
      // short size of group index
      + 2;
   }

   private int getIntSize() {
      return 4;
   }

   private bufferInputStream loadRowLog() throws dbexcpException {
      bufferInputStream rows =
         new bufferInputStream(getBufferRange());
      controlPageId = rows.getInt();
      rowPointer = new tableRowPointer(rows.getBufferWithLength());
      groupIndex = rows.getShort();
      int headerPageId = rowPointer.getPageId();
      // a page id of 0 means there is no row page to load
      if (headerPageId != 0) {
         dpageDataPage mainPage = null;
         mainPage =
            (
               dpageDataPage) (
                  cacheManager.getCacheManager().getPage(
                     headerPageId,
                     new dpageDataPageFactory()));
         try {
            if (mainPage.getInternalPageType() != 10)
               throw new dbexcpException(65001);
         } finally {
            mainPage.releasePage();
         }
         pageGroup = new tableRowPageGroup(rowPointer.getPageId());
         // Keeps the header page pinned for the caller, who must call releasePages.
         pageGroup.getPage(0, false);
      } // keeps the header page pinned
      return rows;
   }

   private bufferOutputStream newRowLogStream(int length)
      throws dbexcpException {
      bufferOutputStream rStream = newLogStream(length);
      rStream.putBufferWithLength(rowPointer.getBuffer());
      rStream.putShort((short) groupIndex);
      return rStream;
   }

   private bufferOutputStream newLogStream(int length)
      throws dbexcpException {
      setBufferRange(
         new bufferRange(new byte[length]));
      bufferOutputStream rStream =
         new bufferOutputStream(getBufferRange());
      // An unset control page id is taken from the page group, so pageGroup must be non-null in
      // that case.
      if (controlPageId == 0)
         rStream.putInt(pageGroup.getControlPage().getPageId());
      else
         rStream.putInt(controlPageId);
      return rStream;
   }

   private void writeHeaderExtents(
      byte enabledBitString,
      int lastRowExtent,
      int firstRowExtent)
      throws dbexcpException {
      setBufferRange(
         new bufferRange(
            new byte[1 + getIntSize() + getIntSize()]));
      bufferOutputStream rStream =
         new bufferOutputStream(getBufferRange());
      rStream.putByte(enabledBitString);
      rStream.putInt(lastRowExtent);
      rStream.putInt(firstRowExtent);
   }

   private collxnVector collectAllFields()
      throws dbexcpException {
      // add the fields of every group
      collxnVector allFields = new collxnVector();
      for (int i = 0; i < fieldsByNumber.size(); ++i) {
         collxnVector groupFields =
            (collxnVector) fieldsByNumber.elementAt(i);
         if (groupFields == null)
            continue;
         collxnIEnumerator collxnEnum = groupFields.elements();
         while (collxnEnum.hasMoreElements())
            allFields.addElement(collxnEnum.nextElement());
      }
      return allFields;
   }

   private void writeGroupLog(
      int groupIndex,
      byte pageType,
      byte recType,
      boolean addCheckSum)
      throws dbexcpException {
      writeFieldsTo(
         (collxnVector) fieldsByNumber.elementAt(groupIndex),
         addCheckSum);
      walLogRecord fieldLog = new tableLog(getBufferRange());
      switch (pageType) {
         case 3 :
            fieldLog.writeRedoUndoLog(pageGroup.getPage(groupIndex, false), recType);
            break;
         case 4 :
            fieldLog.writeClrLog(
               pageGroup.getPage(groupIndex, false),
               recType,
               this);
            break;
         default :
            break;
      }
   }

   private void writeGroupLogWithTxn(
      int groupIndex,
      byte pageType,
      byte recType,
      boolean addCheckSum,
      transxnBase txn)
      throws dbexcpException {
      writeFieldsTo(
         (collxnVector) fieldsByNumber.elementAt(groupIndex),
         addCheckSum);
      walLogRecord fieldLog = new tableLog(getBufferRange());
      switch (pageType) {
         case 3 :
            fieldLog.writeRedoUndoLog(
               pageGroup.getPage(groupIndex, false),
               recType,
               txn);
            break;
         case 4 :
            fieldLog.writeClrLog(
               pageGroup.getPage(groupIndex, false),
               recType,
               this,
               txn);
            break;
         default :
            break;
      }
   }

   private transxnBase currentTransaction() {
      return transxnManager.getTxnManager().getCurrentTransaction();
   }
}
