package com.taldevex.restore;

import com.taldevex.backup.backupTablesHeader;
import com.taldevex.cindex.cindexCommand;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandInterface;
import com.taldevex.compile.compileMain;
import com.taldevex.ctable.ctableCommand;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.def.defConstraint;
import com.taldevex.def.defIndex;
import com.taldevex.def.defSchema;
import com.taldevex.def.defTable;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.lock.lockKey;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatIxCol;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

// Holds the restore data, which is common among different
// table types
//
public abstract class restoreTablePages
{

   // input stream
   private InputStream     input;

   // backup header
   private backupTablesHeader     header;

   // schema name restore to
   private String          targetSchema;

   // table name restore to
   private String          targetTable;
  
   // relative defTable
   private defTable        table;

   // restore parent
   private restoreTables   owner;
 
   // set when the table is created here: its further statements are pending
   private boolean         pendingRebuild = false;

   // did we get a lock on the table
   private int lockResult;

   //-------------------------------------------------------------------
   public restoreTablePages(backupTablesHeader header, 
                            String schemaName, String tableName,
                            InputStream input, restoreTables owner)
   {
      this.header = header;
      this.input = input;
      targetSchema = schemaName;
      targetTable = tableName;
      this.owner = owner;
   }

   //-------------------------------------------------------------------
   // main function for table restore
   //
   //
   public void restore() throws dbexcpException
   {
      try {
         // The table lookup runs first because it sets the defTable that buildTablePages and
         // updateSysTable use. It also creates the table from the backup's statement when the
         // table is missing.
         sessionManager.printDebugInfo(1, " Restoring table " + header.getTableName());

         // Check whether table file exists,
         // If not, re-create the table, otherwise,
         // Compare with the table definition to see if
         // they are the same
         boolean tableDefExist = lookupTable();
         // This consumes this table's pages from the shared stream. The next header read in
         // restoreTables starts right after them.
         int numPages = buildTablePages();
         updateSysTable(numPages);

         // If we created the table
         if (!tableDefExist)
         {
            // If target table was given, just recreate the table
            // but not recreate the index.  If this is the case
            // we had to change the create table statement.
            if (pendingRebuild && 
                getTableName().equals(header.getTableName()))
            {
               // Runs the backup's remaining statements only for a table created here, and only
               // when it has the backup's name (no target table, or the same one).
               recreateTableStatements();
            }
         }
         else
         {
            // If whole table is backed up, also create the
            // indexes
            recreateIndexes();
         }
      }
      catch (dbexcpException ex) {
         // release the table lock if it was granted
         if (lockResult == 1) {
            // The lock is only taken when the table already existed, so a table created here has
            // nothing to release. The error is rethrown so that restoreTables still sees it,
            // including a cancel.
            releaseTableLock();
         }
         throw ex;
      }
   }

   //-------------------------------------------------------------------
   // build data pages, this will be different for btree and table
   // 
   //  returns number of pages
   //
   protected abstract int buildTablePages() throws dbexcpException;

   //-------------------------------------------------------------------
   // update system table (table info)
   // if is table this saves the number of data pages
   // if is btree this saves the root page of the index
   //
   protected abstract void updateSysTable(int numPages) throws dbexcpException;

   //-------------------------------------------------------------------
   // copy one page to another page
   //
   protected void copyPage(dpageDataPage from, dpageDataPage to) throws dbexcpException
   {
      // initialize the page
      to.synchronizeDataBlock(1);
      // The copy into the target's byte array is placed between the two synchronizeDataBlock
      // calls, so the page is set up before the write and synchronized after it.
      from.duplicateUsableRange(to.getBytes());
      to.synchronizeDataBlock(0);
   }

   //-------------------------------------------------------------------
   // read the next page of the restore stream into a page of the
   // database, through a scratch page
   //
   protected void restorePage(dpageDataPage from, dpageDataPage to) throws IOException, dbexcpException
   {
      readPage(from.getBytes());
      to.prepareForModify();
      copyPage(from, to);
   }

   //-------------------------------------------------------------------
   // read page from restore stream
   //
   protected void readPage(byte[] buf) throws IOException, dbexcpException
   {

      // check is cancelled
      if (owner.isCancelled())
      {
         // throw user cancelled exception
         throw new dbexcpException(25035);
      }

      // read a page from the input stream
      int nRead = -1;
      // Fills buf completely before returning. For example, with a 4096 byte buffer, reads of 1000
      // and then 3096 bytes end with total 4096 and len 0. Cancellation is only checked once per
      // page, before reading.
      int total = 0;
      int len = buf.length;

      while (len > 0)
      {
         // retrieve buffer from the input stream
         nRead = input.read(buf, total, len);

         // read EOF
         // this is either an error if there is
         // no other stream, or we should close
         // the current stream and open the
         // next stream
         if (nRead == -1)
         {
            // open next stream
            input = owner.openNextBackupStream();

            // reset counters
            total = 0;
            // At end of stream the page restarts from offset 0 in the next backup file, so bytes
            // already read from the old stream are dropped. A page is therefore expected not to
            // span two files. openNextBackupStream throws when no next stream exists, which ends
            // the loop.
            len = buf.length;
         }
         else
         {
            // update our counts
            total += nRead;
            len -= nRead;
         }
      }

      // increment page count for this restore
      owner.incPageCount();
   }

   //-------------------------------------------------------------------
   // get name of schema
   //
   protected String getSchemaName()
   {
      // A null target means the name recorded in the backup header is used. getTableName follows
      // the same rule.
      if (targetSchema == null)
      {
         return header.getSchemaName();
      }
      else
      {
         return targetSchema;
      }
   }

   //-------------------------------------------------------------------
   // get name of table
   //
   protected String getTableName()
   {
      if (targetTable == null)
      {
         return header.getTableName();
      }
      else
      {
         return targetTable;
      }
   }

   //-------------------------------------------------------------------
   // get size
   //
   protected int getTablePageSizeInK()
   {
      return header.getTablePageSizeInK();
   }

   //-------------------------------------------------------------------
   // get size
   //
   protected int getLobPageSizeInK()
   {
      return header.getLobPageSizeInK();
   }

   //-------------------------------------------------------------------
   // get schema id
   //
   protected int getSchemaId()
   {
      // Valid only after lookupTable has set the defTable.
      return table.getSchemaId();
   }

   //-------------------------------------------------------------------
   // get defTable
   //
   protected defTable getDefTable()
   {
      return table;
   }

   //-------------------------------------------------------------------
   // find out if we have to recreate the table
   //
   private boolean lookupTable() throws dbexcpException
   {
      // move the relative schema and table information from
      // stream to current database and verify the
      // values match

      defSchema schema = new defSchema();
      schema.getDefinition(new parseToken(targetSchema == null ? header.getSchemaName() : targetSchema));

      // The schema and table names resolve to the target names when given, and otherwise to the
      // backup's names.
      parseToken tableName = new parseToken(targetTable == null ? header.getTableName() : targetTable);
      table = defTable.getDefTable(schema, tableName);

      if (table == null)
      {
         // A missing table is created from statement 0 and then looked up again. No lock is taken
         // and no match check is done; restore() runs the backup's further statements instead of
         // rebuilding the indexes.
         recreateTableFromStatement();
         pendingRebuild = true;

         table = defTable.getDefTable(schema, tableName);

         return false;
      }

      //
      // table exists, so get table lock
      //
      acquireTableLock();


      // The existing table must match the backup's definition before its pages are overwritten.
      // Any mismatch throws 15111 while the lock is held.
      verifyTableMatches();

      return true;
   }

   
   //-------------------------------------------------------------------
   // acquire table lock
   //
   private void acquireTableLock() throws dbexcpException
   {
      database currentDb = sessionManager.getCurrentDatabase();
      // lockResult keeps the grant result so that restore() releases the lock only when it equals
      // 1. The release must use the same lock mode.
      lockResult = currentDb.getLockManager().getTableLock(
                              currentDb.getTxnManager().getCurrentTransaction(),
                              new lockKey(table.getTableId()),
                              (byte) 6,
                              true,
                              false);

   }

   
   //-------------------------------------------------------------------
   // release table lock
   //
   private void releaseTableLock() throws dbexcpException
   {
      database currentDb = sessionManager.getCurrentDatabase();
      currentDb.getLockManager().releaseLock(
                              currentDb.getTxnManager().getCurrentTransaction(),
                              new lockKey(table.getTableId()),
                              (byte) 6);
   }

   
   //-------------------------------------------------------------------
   // recreate the table with the backup's create statement at position 0
   //
   private void recreateTableFromStatement() throws dbexcpException
   {
      // execute create table statement
      collxnVector vec = header.getCreateStmt();
      // Statement 0 of the backup is the CREATE TABLE statement.
      String createStmt = null;
      commandInterface command = null;

      // this table was removed
      createStmt = (String)vec.elementAt(0);

      //
      // if they have given us a different name, we need
      // to modify the first line
      //
      if ((targetSchema != null && 
           (!targetSchema.equals(header.getSchemaName()))) ||
          (targetTable != null &&
           (!targetTable.equals(header.getTableName()))))
      {
         // Example: a backup of "S"."T" restored with only schema X gives "X"."T", because
         // getTableName falls back to the header's table name.
         String oldFullTableName = "\"" + header.getSchemaName() + 
                                   "\"." + 
                                   "\"" + header.getTableName() + "\"";
         String newFullTableName = "\"" + getSchemaName() +
                                   "\"." +
                                   "\"" + getTableName() + "\"";
   
         //
         // NOTE: This hack of a parser
         // assumes the name is double quoted in the statement
         //
         int replacePos = -1;
         // Only the first exact, double-quoted occurrence is replaced. If the quoted form is not
         // found, the statement runs unchanged and creates the table under the backup's name.
         if ((replacePos = createStmt.indexOf(oldFullTableName)) != -1)
         {
            createStmt = createStmt.substring(0, replacePos)
                       + newFullTableName
                       + createStmt.substring(replacePos + oldFullTableName.length(),
                                              createStmt.length());
         }
      }

      // compile the create statement
      command = new compileMain(createStmt).compile();

      command.execute();
   }
  
 
   //-------------------------------------------------------------------
   // execute the backup's further statements (positions 1 and up)
   //
   private void recreateTableStatements() throws dbexcpException
   {
      // 
      // NOTE: position 0 is the actual create table statement
      //       so skip this statement
      //
      collxnVector vec = header.getCreateStmt();
      String createStmt = null;
      commandInterface command = null;

      // Statements from position 1 on follow the create table statement. Only the quoted schema
      // prefix is rewritten in them, never the table name.
      for (int i = 1; i < vec.size(); i++)
      {
         createStmt = (String)vec.elementAt(i);

         //
         // If a different target schema name is given, make sure
         // we use this name
         //
         if (targetSchema != null)
         {
            String oldSchemaName = "\"" + 
                                    header.getSchemaName() + 
                                    "\".";
            String newSchemaName = "\"" + 
                                    targetSchema + 
                                    "\".";
      
            //
            // NOTE: This hack of a parser
            // assumes the name is double quoted in the statement
            //
            int replacePos = -1;
            if ((replacePos = createStmt.indexOf(oldSchemaName)) != -1)
            {
               while (replacePos != -1)
               {
                  createStmt = createStmt.substring(0, replacePos)
                             + newSchemaName
                             + createStmt.substring(replacePos + oldSchemaName.length(),
                                                    createStmt.length());

                  // search on after the new name, which may be the old one
                  replacePos = createStmt.indexOf(oldSchemaName, replacePos + newSchemaName.length());
               }
            }
         }
   
         // compile the create statement
         command = new compileMain(createStmt).compile();

         command.execute();
      }
   }

   //-------------------------------------------------------------------
   // recreate indexes
   //
   private void recreateIndexes() throws dbexcpException
   {
      commandInterface command = null;
      defIndex index = null;
      // Only reached for a table that already existed. Each of its indexes is rebuilt with a
      // generated CREATE INDEX statement.
      collxnIEnumerator indexEnum = table.indexes();

      while (indexEnum.hasMoreElements())
      {
         index = (defIndex)indexEnum.nextElement();
   
         // if this is the primary index of index-organized
         // then there already was a create table statement
         // that created this index
         if ((table.getTableOrgType() == 2) &&
             (index.getIndexType() == 1))
         {
            // The primary index of an index-organized table (org type 2, index type 1) is skipped
            // because the create table statement already built it.
            continue; 
         }
      
   
         String indexStatement = buildIndexStatement(index);
      
         // The compiled statement is cast to cindexCommand, so buildIndexStatement must always
         // yield a CREATE INDEX statement.
         command = new compileMain(indexStatement).compile();
         ((cindexCommand)command).setFixFlag();

         command.execute();
      }
   }

   //-------------------------------------------------------------------
   // build a create index statement from the defIndex given
   //
   private String buildIndexStatement(defIndex index) throws dbexcpException
   {
      // Example result: CREATE UNIQUE INDEX "S"."I" ON "S"."T" (\r\n"A" desc, "B" ) INDEX PAGESIZE
      // 8. A non-unique index yields "CREATE  INDEX" with two spaces.
      StringBuffer sb = new StringBuffer();

      sb.append("CREATE ");

      if (index.isUnique())
      {
         sb.append("UNIQUE");  
      }

      // Both the index and its table are put in the target schema when one is given. Otherwise the
      // table's own schema is used.
      String schemaName = (targetSchema == null) ? table.getTableName().getSchemaName().getStringValue() : targetSchema;

      sb.append(" INDEX ");
      sb.append("\"" + schemaName + "\"");
      sb.append(".");
      sb.append("\"" + index.getCatalogDef().getIndexName() + "\"");
      sb.append(" ON ");
      sb.append("\"" + schemaName + "\"");
      sb.append(".");
      sb.append("\"" + table.getTableName().getTableName().getStringValue() + "\"");
      sb.append(" (\r\n");

      collxnIEnumerator colEnum = index.getKeyColList().getColListEnum();
      syscatIxCol keyColDef = null;

      while (colEnum.hasMoreElements())
      {
         keyColDef = (syscatIxCol)colEnum.nextElement();

         // Key columns are resolved by id against the existing table's definition.
         defColumn colDef = table.getColDefOf(keyColDef.getColId());

         // column name
         sb.append("\"" + colDef.getColumnName().getColumnName().getStringValue() + "\"");

         // sort order
         if (keyColDef.getSortType() == 0)
         {
            // Sort type 0 is written as descending. Any other value leaves the default order.
            sb.append(" desc");
         }
         else
         {
            sb.append("");
         }

         if (colEnum.hasMoreElements())
         {
            sb.append(", ");
         }
      } 
      sb.append(" )");
      // A page size of 0 leaves out the PAGESIZE clause.
      if(index.getIndexPageSize()!=0)
          sb.append(" INDEX PAGESIZE "+index.getIndexPageSize());
      return sb.toString();
   }   
   

   //-------------------------------------------------------------------
   // verify the create table statement, which is executed,
   // made the table which is the same as the backup
   //
   private void verifyTableMatches() throws dbexcpException
   {
      // compile the create statement at position 0 of the vector
      collxnVector vec = header.getCreateStmt();
      String createStmt = (String)vec.elementAt(0);

      // The create statement is compiled but not executed. Its new table definition is used only
      // for comparison with the existing table.
      commandInterface command = new compileMain(createStmt).compile(); 

      defTable tempTable = ((ctableCommand)command).getNewTable();

      // check the number of columns of the two tables are the same
      collxnVector columnsVec = table.getColumnDefVector();
      collxnVector tempColumnsVec = tempTable.getColumnDefVector();

      // if the colCount do not match, then barf out
      if (columnsVec.size() != tempColumnsVec.size())
      {
         String tableName = targetSchema + "." + header.getTableName();
         String[] inserts = new String[2];
         inserts[0] = tableName;
         inserts[1] = "column count not match";

         throw new dbexcpException(15111, inserts);
      }

      // loop through the columns definition and check type and names match
      defColumn tempColumnDef = null;
      defColumn columnDef = null;

      // Columns are compared by position, on both type and name, so a reordered table fails even
      // with the same column set.
      for (int i = 0; i < columnsVec.size(); i++)
      {
         columnDef = (defColumn)columnsVec.elementAt(i); 
         tempColumnDef = (defColumn)tempColumnsVec.elementAt(i); 

         if (!columnDef.isColTypeDefEquals(tempColumnDef) ||
             !columnDef.getColumnName().getColumnName().getStringValue().equals(tempColumnDef.getColumnName().getColumnName().getStringValue()))
         {
            String tableName = targetSchema + "." + header.getTableName();
            String[] inserts = new String[2];
            inserts[0] = tableName;
            inserts[1] = "column type or name not match";

            throw new dbexcpException(15111, inserts);
         }
      }

      // the existing table's lob page size differs from the backup's
      if (table.getLobPageSizeInK() != header.getLobPageSizeInK())
      {
         // if lob page size are not the same, then it is an error
         String tableName = targetSchema + "." + header.getTableName();
         String[] inserts = new String[2];
         inserts[0] = tableName;
         inserts[1] = "lob page size not match";

         throw new dbexcpException(15111, inserts);
      }

      // the existing table's table page size differs from the backup's
      if (table.getTablePageSizeInK() != header.getTablePageSizeInK())
      {
         // if table page size are not the same, then it is an error
         String tableName = targetSchema + "." + header.getTableName();
         String[] inserts = new String[2];
         inserts[0] = tableName;
         inserts[1] = "table page size not match";

         throw new dbexcpException(15111, inserts);
      }

      // check Locales matches, if locales are specified, then they better be the same
      Locale locale1 = table.getLocale();

      // This passes when neither side has a locale, or when country and language are equal
      // ignoring case. A locale on only one side fails, because equalsIgnoreCase(null) is false.
      if (!(((locale1 == null) && (((ctableCommand)command).getCountryCode() == null) && (((ctableCommand)command).getLanguageCode() == null)) ||
           (locale1 != null &&
            locale1.getCountry().equalsIgnoreCase(((ctableCommand)command).getCountryCode()) &&
            locale1.getLanguage().equalsIgnoreCase(((ctableCommand)command).getLanguageCode()))))
      {
         // if locale country and language are not the same, then it is an error
         String tableName = targetSchema + "." + header.getTableName();
         String[] inserts = new String[2];
         inserts[0] = tableName;
         inserts[1] = "locale not match";

         throw new dbexcpException(15111, inserts);
      } 

      // check table org type

      if (table.getTableOrgType() != tempTable.getTableOrgType())
      {
         // if org type are not the same, then it is an error
         String tableName = targetSchema + "." + header.getTableName();
         String[] inserts = new String[2];
         inserts[0] = tableName;
         inserts[1] = "table organization type not match";

         throw new dbexcpException(15111, inserts);
      } 

      // check table type

      if (table.getTableType() != tempTable.getTableType())
      {
         // if types are not the same, then it is an error
         String tableName = targetSchema + "." + header.getTableName();
         String[] inserts = new String[2];
         inserts[0] = tableName;
         inserts[1] = "table type not match";

         throw new dbexcpException(15111, inserts);
      } 

      // for index org check if primary key def are the same
      if (table.getTableOrgType() == 2)
      {
         defIndex indexDef = null;
         collxnIEnumerator indexEnum = table.indexes();
      
         // Stops at the first primary index (type 1). If none exists, indexDef ends as the last
         // index or null, and the check below re-tests the type.
         while (indexEnum.hasMoreElements())
         {
            indexDef = (defIndex)indexEnum.nextElement();
         
            if (indexDef.getIndexType() == 1)
            {
               break;
            }
            else
            {
               continue; 
            }
         }

         if (indexDef != null &&
             (indexDef.getIndexType() == 1))
         {
            // check all the primary key columns are the same in the same order
            collxnIEnumerator constraintEnum = tempTable.getConstraintsDef();
            defConstraint constraintDef = null;
            
            // Looks for the first constraint of type 2 in the backup's definition.
            while (constraintEnum.hasMoreElements())
            {
               constraintDef = ((defConstraint)constraintEnum.nextElement());
               if (constraintDef.getConstraintType() == 2)
               {
                  break;
               }
            }
            
            collxnIEnumerator constraintColumnsEnum = constraintDef.getConstraintColumnNames();
            int i = 0;

            int colId;
            defColumn primaryKeyDef;
            defColumn constraintColDef;

            // for every column in the primary key def, make sure columns in the create
            // table statement match
            while (constraintColumnsEnum.hasMoreElements())
            {
               // The i-th primary key column of the existing table must be the same column as the
               // i-th constraint column name. Both are resolved through the existing table, so the
               // comparison is by identity.
               colId = table.getPrimaryIndex().getKeyColumnId(i++);
               primaryKeyDef = table.getColDefOf(colId);
               constraintColDef = table.getColDefOf((String)constraintColumnsEnum.nextElement());
                  
               if (primaryKeyDef != constraintColDef)
               {
                  // if primary key def columns are not the same, then it is an error
                  String tableName = targetSchema + "." + header.getTableName();
                  String[] inserts = new String[2];
                  inserts[0] = tableName;
                  inserts[1] = "primary key not match";
                  throw new dbexcpException(15111, inserts);
               }
            }
         }
         else
         {
            // if primary key def doesn't exists while index org, then it is an error
            String tableName = targetSchema + "." + header.getTableName();
            String[] inserts = new String[2];
            inserts[0] = tableName;
            inserts[1] = "primary key not found";
            throw new dbexcpException(15111, inserts);
         }
      }
   }
}
