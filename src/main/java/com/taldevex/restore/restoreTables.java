package com.taldevex.restore;

import com.taldevex.api.apiCache;
import com.taldevex.backup.backupListener;
import com.taldevex.backup.backupTablesHeader;
import com.taldevex.btree.btreeRestoreTablePages;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defCache;
import com.taldevex.def.defSchema;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;
import com.taldevex.table.tableRestoreTablePages;
import com.taldevex.tools.toolsBackup;
import com.taldevex.tools.toolsBackupEvent;
import com.taldevex.tools.toolsBackupTable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

//---------------------------------------------------------------------
// Restores tables from a table source stream or from backup files
//
public class restoreTables implements toolsBackup
{

   // schema and table name to restore to
   private String schemaName;
   /**
    * A null schema or table name means the names recorded in the backup are kept.
    */
   private String tableName;

   // our source
   private toolsBackupTable tableSource;
   private backupListener listener;

   // sequence number of the next backup file to open
   private int backupSeq = 0;

   // backup header
   private backupTablesHeader header;

   // file name of the restore file
   private String fileName;

   // file path for restore
   private String path;

   // data stream for i/o
   private InputStream input = null;

   // page restore count
   private int pageCount = 0;

   //-------------------------------------------------------------------
   // 
   //
   public restoreTables()
   {
   }

   /**
    * With a table source, the input comes from that source and the names from it too. No backup
    * file parameters are used.
    */
   public restoreTables(toolsBackupTable tableSource, backupListener listener)
   {
      this.tableSource = tableSource;
      this.listener = listener;
      this.schemaName = tableSource.getSchemaName();
      this.tableName = tableSource.getTableName();
   }
   

   //===================================================================
   // methods from toolsBackup
   //===================================================================
   public void copyDatabaseFiles(String[] backupFiles, String parameters) throws java.lang.Exception
   {
      // process parameters
      parseParameters(parameters);

      // make sure user provided schema is valid
      validateParameters();

      // do the restore
      restore();
   }

   
   //===================================================================
   //===================================================================
   
   //-------------------------------------------------------------------
   // restore the tables one at a time
   //
   public int restore() throws dbexcpException
   {
      input = null;

      if( tableSource != null ) 
      {
         // The stream from a table source is owned by the caller, so it is not closed in the
         // finally block below.
         input = tableSource.getInputStream();
      } 
      else 
      {
         // open the input stream
         input = openNextBackupStream();
      }

      try 
      {
         // Each header is followed by that table's pages. restoreTablePages may switch to a later
         // backup file through openNextBackupStream, which also updates input, so the next header
         // is read from the current file.
         while (true)
         {
            // read the table header
            header = new backupTablesHeader();
            header.readHeader(input);

            if (header.isEndOfBackup())
            {
               break;

            }
            switch (header.getTableType())
            {
               // Type 1 pages are restored as a table and type 2 pages as a btree index.
               case 1:
                  new tableRestoreTablePages(header, schemaName, 
                                             tableName, input, this).restore();
                  break;
               case 2:
                  new btreeRestoreTablePages(header, schemaName,
                                             tableName, input, this).restore();
                  break;
            }
         }
      }
      catch( dbexcpException ex ) 
      {
         if( ex.getErrorCode() == 25035 ) 
         {
            // A user cancel (25035) returns -1 instead of throwing. The checkpoint, sync and cache
            // clear below are then skipped.
            return -1;
         }
         
         throw ex;
      } 
      finally 
      {
         if( tableSource == null ) 
         {
            try 
            {
               input.close();
            } 
            catch( IOException ioEx ) 
            {
            }
         } 
         
         // remove all the table/index data from the def cache,
         // otherwise, it will go to the serializer for the data
         // that did not exist at the time of def cache.
         defCache.getDefCache().removeAllCache();
         
      }
      
      // now sync up the database

      // write all buffers and checkpoint the database
      database currentDb = sessionManager.getCurrentDatabase();
      // These steps run only after every table has been read up to the end of backup marker.
      currentDb.writeAllBuffersAndCheckpoint();

      // sync data pages to disk for sure
      currentDb.syncDataPages();

      // clear the cache
      apiCache.getApiCache().clear(true);

      // return the number of pages that were restored
      return pageCount;
   }

   //-------------------------------------------------------------------
   // open next backup stream
   //
   InputStream openNextBackupStream() throws dbexcpException
   {
      // The first file is fileName.bak and later ones are fileName$1.bak, fileName$2.bak and so
      // on, in backupSeq order.
      String pathname = fileName;

      try 
      {
         // a table source has only one input stream,
         // so there is no next stream
         if( tableSource != null ) 
         {
            // A table source has a single stream, so reaching its end means the data was
            // incomplete.
            String[] inserts = new String[1];
            inserts[0] = "eof on input stream";
   
            throw new dbexcpException(75000, inserts);
         }
         
         if( input != null ) 
         {
            // The previous file is closed before the next one is opened.
            input.close();
         }
   
         if( backupSeq != 0 ) 
         {
            pathname += "$" + backupSeq;
         }
   
         pathname += ".bak";
   
         // open the input stream
         input = new GZIPInputStream(filePrivilegedAccess.createInputStream(
                                        new File(path, pathname)));
      } 
      catch(IOException ioEx) 
      {
         // Exception: Can not open backup file
         String[] inserts = new String[1];
         inserts[0] = path + "/" + pathname + "ioe: " + ioEx.getMessage();

         throw new dbexcpException(75000, inserts);
      }
      
      if( backupSeq != 0 ) 
      {
         // read the table header to see if they match
         backupTablesHeader tempHeader = new backupTablesHeader();
         // A continuation file starts with its own header. Reading it here leaves the stream
         // positioned at the page data where the previous file stopped.
         tempHeader.readHeader(input);
      
         // if the signatures do not match, then throw an exception
         // and we don't have the next backup, or the
         // next backup belongs to a different database
         if (tempHeader.getSignature() != header.getSignature() ||
             tempHeader.getSeqNo() != (header.getSeqNo() + 1))
         {
            // Exception: Can not open backup file
            String[] inserts = new String[1];
            inserts[0] = "backup file " + pathname + " not match";
         
            throw new dbexcpException(75000, inserts);
         }
         
         // got match, save new header
         header = tempHeader;
      }
   
      backupSeq++;
   
      return input;
   }

   //-------------------------------------------------------------------
   // is this restore cancelled by the user
   //
   public boolean isCancelled()
   {
      // always false if we did not get input
      // from a table source
      return tableSource == null ? false : tableSource.getCancel();
   } 

   //-------------------------------------------------------------------
   // increment the page count and flush event if count is % 100 == 0 
   // 
   public void incPageCount()
   {
      pageCount++;

      // interval update notification
      if( ( pageCount % 100 ) == 0 )
      {
         sendEvent();
      }
   } 

   //-------------------------------------------------------------------
   // send a progress event to the listener
   // 
   public void sendEvent() 
   {
      // only notify when the listener has no pending work
      if( listener != null && !listener.getHaveWork() ) 
      {
         listener.setHaveWork(true, new toolsBackupEvent(tableSource,
                                         1,
                                         null,
                                         pageCount));

        
      }
   } // end sendEvent()


   //===================================================================
   // private methods
   //===================================================================

   //-------------------------------------------------------------------
   // process the parameter string
   // 
   private void parseParameters(String parameters) throws dbexcpException
   {
      // was anything passed in?
      if( parameters == null ) 
      {
        return;
      }

      // parse the parameters 
      StringTokenizer st = new StringTokenizer(parameters); 

      String prop = null;
      String prefix = null;

      StringTokenizer pst = null;
 
      try 
      {
         while( st.hasMoreTokens() )
         {
            // Parameters are whitespace-separated key=value tokens with case-insensitive keys, so
            // values cannot contain spaces. A value is cut at the next '=', so path=a=b gives "a".
            prop = st.nextToken();

            pst = new StringTokenizer(prop, "=");
            prefix = pst.nextToken();

            if( prefix.equalsIgnoreCase("schema") )
            {
               this.schemaName = normalizeSchemaName(pst.nextToken());
            }
            else if( prefix.equalsIgnoreCase("filename") )
            {
               this.fileName = pst.nextToken();
            }
            else if( prefix.equalsIgnoreCase("path") )
            {
               this.path = pst.nextToken();
            }
            else
            {
               String excpInserts[] = new String[1];
               excpInserts[0] = prop;
               
               // Caught below like any other failure, including a key with no value, and reported
               // as 25032.
               throw new dbexcpException(10005, excpInserts);
            }
         }
      }
      catch( Exception ex ) 
      {
         throw new dbexcpException(25032, "parameter parse error");
      }
   }
   
   //-------------------------------------------------------------------
   // validate the parameters
   // 
   private void validateParameters() throws dbexcpException 
   {
      defSchema tempSchemaDef = null;

      if( schemaName != 
                  null ) 
      {
         tempSchemaDef = new defSchema();

         // A named target schema must already exist (15013).
         if( !tempSchemaDef.getDefinition(new parseToken(schemaName)) ) 
         {   
            // schema does not exist, error out
            String getExcpInserts[] = new String[1];
            getExcpInserts[0] = schemaName;

            throw new dbexcpException(15013, getExcpInserts);
         }
      }

      // if source not specified, verify we have a backup file
      if( tableSource == null ) 
      {
         checkBackupFileExists();
      }
   }  
   
   //-------------------------------------------------------------------
   // verify the backup file exists
   // 
   private void checkBackupFileExists() throws dbexcpException
   {
      // user must have given us a filename
      if( this.fileName == null ) 
      {
         throw new dbexcpException(25032, "parameter parse error");
      }
         
      // set the path if they did not specify
      if( this.path == null ) 
      {
         String backupDir = sessionManager.getCurrentDatabase().
                             getDbProps().getStrValue("database.home");

         // The default location is the backup directory under the database's database.home
         // property.
         this.path = backupDir + File.separator + "backup";
      }
   
      // Only the first file in the sequence is checked here. Continuation files are checked when
      // they are opened.
      File tempFile = new File(this.path, this.fileName + ".bak");

      // does the file exist?
      try 
      {
         if( !filePrivilegedAccess.exists(tempFile) ) 
         {   
            // file does not exist, error out
            String getExcpInserts[] = new String[1];
            getExcpInserts[0] = path + "/" + fileName + ".bak not found";
    
            throw new dbexcpException(75000, getExcpInserts);
         }
      } 
      catch( IOException ioEx ) 
      {
         throw new dbexcpException(25419, ioEx.getMessage());
      }
   }
   
   //-------------------------------------------------------------------
   // if string is enclosed in quotes, remove them
   // if not, uppercase
   // 
   private String normalizeSchemaName(String schemaName) 
   {
      if( schemaName.startsWith("\"") ) 
      {
         // A quoted name keeps its case and loses its first and last characters, so "MySchema" in
         // quotes becomes MySchema. An unquoted name is uppercased, so myschema becomes MYSCHEMA.
         // A lone quote throws here, which parseParameters reports as 25032.
         schemaName = schemaName.substring((1),(schemaName.length() - 1));
      }
      else
      {
         schemaName = schemaName.toUpperCase();
      }

      return schemaName;
   }

}
