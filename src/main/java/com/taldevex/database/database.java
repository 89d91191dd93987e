package com.taldevex.database;

import com.taldevex.api.apiCache;
import com.taldevex.backup.backupManager;
import com.taldevex.btree.btreeTempBtree;
import com.taldevex.cache.cacheContext;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheManager;
import com.taldevex.cdbase.cdbaseCommand;
import com.taldevex.ckpoint.ckpointManager;
import com.taldevex.ctl.ctlManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaDatabaseIniProps;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.dbga.dbgaProcessIniProps;
import com.taldevex.dbga.dbgaSessionIniProps;
import com.taldevex.dcbpg.dcbpgDCBPage;
import com.taldevex.dcbpg.dcbpgDCBPageFactory;
import com.taldevex.def.defCache;
import com.taldevex.dpage.dpagePageZero;
import com.taldevex.dpage.dpagePageZeroFactory;
import com.taldevex.exclude.excludeList;
import com.taldevex.file.fileDatabaseFile;
import com.taldevex.file.fileGenericFile;
import com.taldevex.file.fileIdMap;
import com.taldevex.file.fileIdMapManager;
import com.taldevex.file.fileNameFilter;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.file.fileTempFile;
import com.taldevex.hash.hashStat;
import com.taldevex.jdbc.jdbcConnPoolManager;
import com.taldevex.lock.lockManager;
import com.taldevex.recovery.recoveryManager;
import com.taldevex.session.sessionManager;
import com.taldevex.sort.sortStat;
import com.taldevex.spmgr.spmgrFreeListHeaderPage;
import com.taldevex.spmgr.spmgrFreeListHeaderPageFactory;
import com.taldevex.spmgr.spmgrSpaceManager;
import com.taldevex.sprel.sprelManager;
import com.taldevex.syscat.syscatHeaderPage;
import com.taldevex.syscat.syscatHeaderPageFactory;
import com.taldevex.syscat.syscatSchemata;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.table.tableTempTable;
import com.taldevex.tools.toolsEvalMsg;
import com.taldevex.transxn.transxnCommit;
import com.taldevex.transxn.transxnManager;
import com.taldevex.util.utilLicenseManager;
import com.taldevex.wal.walManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.channels.FileLock;
import java.util.Properties;
import java.util.StringTokenizer;

public class database extends cacheManager
{


    private toolsEvalMsg evalMsg = null;

    // name of the system schema, created with a new database
    private static final String SYSTEM_SCHEMA_NAME = "POINTBASE";

    // id of this database
    private int dbid;

    // name of this database
    private String databaseName;

    // databaseTrace log
    private databaseTraceLog traceLog;

    // number of sessions using database
    private int sessionCount = 0;

    // java file lock
    private FileLock fileLock = null;

    // java file associated with lock
    private RandomAccessFile lockFile = null;

    // Open mode for file etc rwd or rw
    private String openMode;

    // flag indicating the media is readonly
    private boolean readOnlyMedia = false;

    // method of I/O with sync
    private boolean useNewIOSync;

    // database version on media.
    private int mediaDbVersion;

    // default page size
    private int defaultPageSize;

    // flag to mark whether the shutdown method has been called to close this database
    // before. If it's " true ", that means we shall not do any db related activities
    // anymore.
    private boolean shutdownCalled = false;

    // true if this is the first connect to a newly created database
    private boolean newDatabase;

    // pass 0 is normal operation mode.
    // pass 1 is for database creation mode.
    private int bootPass = 0;

    // Set to true when the database is open.
    private boolean databaseOpen = false;

    // cacheContext is the mediator between all database cache writing
    // and the raw I/O.
    private cacheContext cacheContext;

    // private apiCache for API commands
    private apiCache apiCache;

    // ctlManager reads and writes ctl files
    private ctlManager ctlManager;

    // defCache for temporary DDL
    private defCache defCache;

    // fileIdMapManager maps fileno to files database file names
    private fileIdMapManager fileIdMapManager;

    /**
     * WAL manager to manage log records for each transaction
     */
    private walManager walManager;

    // JDBC connection pool manager managers ( a PB pool)
    private jdbcConnPoolManager connPoolManager;

    /**
     * Check point manager to take snapshots of cache for speedy recovery from errors
     */
    private ckpointManager checkPointManager;

    /**
     * Recovery manager to recover from a crash
     */
    private recoveryManager recoveryManager;

    /**
     * Lock manager
     */
    private lockManager lockManager;

    /**
     * Transaction manager to interact with client
     */
    private transxnManager txnManager;

    /**
     * backup manager to take snapshot of database during operation
     */
    private backupManager backupManager;

    /**
     * SQL sort statistics
     */
    private sortStat sortStat;

    /**
     * SQL hash statistics
     */
    private hashStat hashStat;

    /**
     * Space manager
     */
    private spmgrSpaceManager spaceManager;

    /**
     * Space Reclamation manager
     */
    private sprelManager sprelManager;

    // Database configuration information
    private dbgaDatabaseIniProps dbProps;

    // Default session properties
    private dbgaSessionIniProps defDbSessProps;

    // This is to track the first fatal error that happens during runtime.
    private dbexcpException fatalError;

    // flag to mark whether the system schema has unicode fields
    private boolean systemSchemaHasUnicodeFields = false;

    // Statistics writer
    private statWriter statWriter;

    // PointBase tools monitor
    private toolsMonitorThread toolsMonitor;

    // Flag used to defer the database close until the client ends
    // the active transaction
    private boolean closeFlag = false;

    // Lock guarding the close flag
    private Object closeFlagLock = new Object();

    // Used to mark whether a connection has statistics enabled.
    private boolean statSessionFlag = false;

    /**
     * database constructor.
     * @param dbid  unique database id.
     * @param name  name of database for error logging.
     */
    public database( int dbid, String name )
    {
        this.dbProps = dbgaMain.setDbProps();
        this.defDbSessProps = dbgaMain.setSessionProps(null);

        // dbid and dataase name used throughout to identify database
        this.dbid = dbid;
        this.databaseName = name;

        // open debug tracelog as early as possible.
        traceLog = new databaseTraceLog( databaseName, dbgaMain.getProcessIniProps(),
                                         dbProps, defDbSessProps);

        defaultPageSize = dbProps.getIntValue("database.pagesize");

        // Open file channel in rwd or rw mode depending on the process property
        if (dbgaMain.getProcessIniProps().getBooleanValue("cache.syncwrite") )
        {
            openMode = "rwd";
            useNewIOSync = true;
        }
        else
        {
            openMode = "rw";
            useNewIOSync = false;
        }
    }

    public dbgaDatabaseIniProps getDbProps()
    {
        return this.dbProps;
    }

    public dbgaSessionIniProps getDefDbSessProps()
    {
        return this.defDbSessProps;
    }

    /**
     * open/connect to database opens files, caches, starts WAL, checkpointer etc.
     * @param db_name name of the database.
     * @param create flag indicating database create or open.
     * @param recover flag indicating whether recovery is performed.
     * @return false if the database creation is still in progress.
     * @throws dbexcpException indicating error.
     */
    public final synchronized boolean openDatabase(String db_name, boolean create, boolean recover)
        throws dbexcpException
    {
        // if we are already connected return.
        if (this.databaseOpen)
        {
            return true;
        }

        // check the license.
        checkLicense();

        // log a notice if this is an evaluation license
        if( dbgaMain.getLicAutoExp()!=null )
        {
            sessionManager.getSessionManager();
            sessionManager.printErrorInfo("5.4 ECF Build 375 EMBEDDED evaluation version ");
        }

        // log a notice if the license restricts the database size.
        if( dbgaMain.getLicDatabaseSize()>0 )
        {
            sessionManager.getSessionManager();
            sessionManager.printErrorInfo("5.4 ECF Build 375 EMBEDDED size restricted version ");
        }

        // verify there's not already a database open in server mode.
        boolean svrFlag = sessionManager.getSessionManager().getServerFlag();
        if( svrFlag )
        {
            sessionManager.getSessionManager().verifyMultipleDatabases(db_name);
        }

        File fileName = fileDatabaseFile.constructDatabaseFile(db_name,dbProps.getStrValue("database.home"));

        try
        {
            // A missing file is an error only when not creating; the message differs between
            // embedded and server use.
            if (!create && !filePrivilegedAccess.exists(fileName))
            {
                // test if embedded first, otherwise return server message
                boolean embeddedFlag = sessionManager.getSessionManager().getNewEmbeddedFlag();

                if( embeddedFlag )
                {
                    Object[] args = { db_name, sessionManager.getCurrentDatabase().getDbProps().getStrValue("database.home") };
                    throw new dbexcpException(50006, args);
                }
                else
                {
                    Object[] args = { db_name };
                    throw new dbexcpException(50007, args);
                }
            }
        }
        catch ( IOException ioe)
        {
            throw new dbexcpException(25419, ioe.getMessage());
        }

        // Now initialize the caches and other major components
        this.initializeComponents(create);

        // Now open the db file
        try
        {
            // check if able to write the database file, if yes, start cacheWriter
            if( filePrivilegedAccess.canWrite(fileName) || create )
            {
               startCacheWriter();
            }
        }
        catch (IOException ioe)
        {
            throw new dbexcpException(50001, ioe.toString());
        }

        // open the database file and obtain the media database version.
        boolean opendbfile = openDatabaseFile(create);

        // A false result from openDatabaseFile means an earlier create never finished; the
        // database stays not open and the caller sees false.
        if( !create && opendbfile == false )
        {
            return false;
        }

        // let the ctl manager write out the WAL directory.
        this.ctlManager.optWrite( getWalDir() );

        // log the configuration parameters
        traceLog.printIniParameters( dbgaMain.getProcessIniProps(), dbProps, defDbSessProps );

        // Without recovery the database is marked open here, skipping space release, catalog
        // upgrade, temp table cleanup and the unicode schema check.
        if (!recover ) // this call is here to skip the recovery
        {
            // if this is not creating a database, check to see if we may need upgrading
            if( !create )
            {
                cdbaseCommand.rememberDatabaseVersion(db_name);
            }
            this.databaseOpen = true;
            return true;
        }

        // check to see if we may need upgrading
        cdbaseCommand.rememberDatabaseVersion(db_name);

        // Used to determine if the database is out during recovery, so that
        // in case of WAL, these log records do not attempt to get encrypted.
        if ( cdbaseCommand.upgradeTo5_1_Needed() )
        {
            // set ofTemp in walManager to -1
            walManager.setOFLogFileNo(-1);
        }

        if( !create )
        {
            // now perform the recovery
            fileIdMapManager.setRecovery(true);
            recoveryManager.getRecoveryManager().recovery();
            fileIdMapManager.setRecovery(false);

            // Now init the cache files list for DDL create command.
            fileIdMapManager.initialize();

            // take a checkpoint before space release
            checkPointManager.checkPoint(false);

            // now release any unused catalog and table space.
            sprelManager.releaseSpace(db_name);

            checkPointManager.checkPoint(false);

            // now upgrade the catalog if old version
            upgradeCatalog(db_name, create);

            // Now drop the temp tables if any
            dropTempTables();
        }

        // Take a checkpoint at this point to make sure the fileIdMapCatalog
        // is written to the file.
        checkPointManager.checkPoint(false);

        // opened.
        this.databaseOpen = true;

        // check whether the system schema has unicode fields.
        checkSystemSchemaUnicode();

        return true;

    }

    // Set the fatal error if not already been set.
    public void condSetFatalError(dbexcpException fatal)
    {
        // Only the first fatal error is kept; later ones do not overwrite it.
        if (this.fatalError == null)
        {
            this.fatalError = fatal;
        }
    }

    /**
     * Get the fatalError.
     */
    public dbexcpException getFatalError()
    {
        return this.fatalError;
    }

    /**
     * create a database
     * @throws dbexcpException indicating error.
     */
    public final void createDatabase()
        throws dbexcpException
    {

        // Creation is refused if any class needed to parse or run DDL or DML has been excluded.
        if( excludeList.getExcludeList().isClassExcluded("parseDDLfactoryEntries")||
            excludeList.getExcludeList().isClassExcluded("parseDMLfactoryEntries")||
            excludeList.getExcludeList().isClassExcluded("ctableCommand")         ||
            excludeList.getExcludeList().isClassExcluded("insertCommand")
         )
        {
            throw new dbexcpException(90003, new Object[] { databaseName });
        }

        // minimal init here for ckpt, recovery.
        traceLog = new databaseTraceLog( databaseName, null, dbProps, null );

        this.openDatabase(this.databaseName, true, false);

        // setup page formatting objects for the different page types that
        // will be initialized in this boot time class.
        dcbpgDCBPageFactory    dcbfact = new dcbpgDCBPageFactory();
        spmgrFreeListHeaderPageFactory spmgrfact = new spmgrFreeListHeaderPageFactory();
        syscatHeaderPageFactory    syscatfact = new syscatHeaderPageFactory();

        // set to creation mode.
        setBootPass(1);
        dpagePageZeroFactory    dpzfact = new dpagePageZeroFactory();

        // insert the page zero data for this new database
        dpagePageZero page = (dpagePageZero)getPageZero( 0, dpzfact, true );

        // DB in CREATE_IN_PROGRESS state.
        page.putDbCreateInProgress(1);

        page.putDbVersion(getDbVersion());

        // format data:
        page.putFilePageSize(getDefaultPageSizeInK());

        // have autoexpire date been set. if true put it.
        String autoExp = getProcessProps().getStrValue("autoexpire");
        // An autoexpire value of exactly "-1" stores an expiration date in page zero; any other
        // value stores none.
        if( autoExp!=null && autoExp.equals("-1") )
        {
            page.putExpirationDate(computeExpiration());
        }

        // do not log writing zero page, just release after writing.
        page.releasePage();
        forceWrite(page);

        // reset medadbversion to new
        this.mediaDbVersion = getDbVersion();

        // now do the catalogs manually, as this database is not ready.
        cacheCorePage dcbpg = (dcbpgDCBPage)getNewPage(1, dcbfact);
        dcbpg.releasePage();
        forceWrite( dcbpg );

        // spmgr header.
        cacheCorePage spmgr = (spmgrFreeListHeaderPage)getNewPage(2, spmgrfact);
        spmgr.releasePage();
        forceWrite( spmgr );

        txnManager.startTransaction();

        cacheCorePage page3 = (syscatHeaderPage)getNewPage(3, syscatfact);
        page3.releasePage();
        forceWrite( page3 );

        // the rows every new database holds, in the format transaction
        syscatStatic.createSystemCatalogRows(this.databaseName, SYSTEM_SCHEMA_NAME);

        // now comit format transaction before allowing any recovery to take place
        // in the event of a failure.
        fileIdMapManager.addDefaultPageSizeToCatalog();
        new transxnCommit().execute();

    }

    /**
     * delete a database
     * @throws dbexcpException indicating error.
     */
    public final void deleteDatabase( )
        throws dbexcpException
    {
        // shutdown the stat and tools monitor threads if they are running.
        stopToolsMonitor();
        stopStatWriter();

        // if WAL not initialized, initialize it
        if ( walManager == null )
        {
            initializeComponents(false);
        }

        this.walManager.deleteAllLogFiles();

        if( this.cacheContext == null )
        {
            this.cacheContext = new cacheContext(this);
        }

        String home = this.dbProps.getStrValue("database.home");
        File fileName = fileDatabaseFile.constructDatabaseFile(this.cacheContext.getDatabaseName(),home);
        try
        {
            filePrivilegedAccess.delete(fileName);

            // end remove all dir entries to allow this database to restart
            File homeDir = fileGenericFile.getHomeDir(home);
            String dbPrefix  = this.databaseName.toLowerCase() + "$";

            String filelist1[] = filePrivilegedAccess.list( homeDir, new fileNameFilter(dbPrefix) );

            // If the home directory cannot be listed, the method returns here, after the main file
            // is deleted but before temp files, logs, the lock file and ctl files are removed, and
            // components are not shut down.
            if( filelist1 == null ) return;

            // delete any and all temp table files.
            for ( int i = 0; i < filelist1.length; i++ )
            {
                // Among files carrying the "<name>$" prefix, only those ending in .dbn are
                // removed.
                if( filelist1[i].endsWith(".dbn") )
                {
                    filePrivilegedAccess.delete( new File(homeDir,filelist1[i]) ); // throws IOException
                }
            }

            // close the debug log before deleting it
            traceLog.closeDebugLog();

            // delete all the log-files
            File errorLog = new File(homeDir,this.databaseName.toLowerCase()+ "_Error.log");
            filePrivilegedAccess.delete( errorLog );

            File debugLog = new File(homeDir,this.databaseName.toLowerCase()+ "_Debug.log");
            filePrivilegedAccess.delete( debugLog );

            File debugBkLog = new File(homeDir,this.databaseName.toLowerCase()+ "_Debug_save.log");
            filePrivilegedAccess.delete( debugBkLog );

            File dbLock = new File(homeDir,this.databaseName.toLowerCase()+ ".lck" );
            filePrivilegedAccess.delete( dbLock );

            // now delete all the ctl files
            if( this.ctlManager != null )
            {
                this.ctlManager.deleteFile();
            }

            // The context is cleared before shutdownComponents, so closeDatabaseFiles finds
            // nothing left to close.
            this.cacheContext = null;
            this.shutdownComponents();

        }
        catch (IOException ioe)
        {
            throw new dbexcpException(25419, ioe.getMessage());
        }
    }

    // Delete the lock file of this database
    public final void deleteLckFile()
    throws dbexcpException
    {
        String home = this.dbProps.getStrValue("database.home");
        String dbName  = this.databaseName.toLowerCase();
         File homeDir = fileGenericFile.getHomeDir(home);
         try
         {
             File dbLock = new File(homeDir,dbName + ".lck" );
             filePrivilegedAccess.delete(dbLock);
         }
         catch (IOException ioe)
         {
             throw new dbexcpException(25419, ioe.getMessage());
         }
    }

    /**
     * force the database closed: stops the monitor threads and the WAL, then closes the database.
     * @throws dbexcpException indicating error.
     */
    public synchronized void closeDatabaseForce()
        throws dbexcpException
    {

        // shutdown the stat and tools monitor threads if they are running.
        stopToolsMonitor();
        stopStatWriter();

        // The WAL is forced down before the regular close, so closeDatabase's checkpoint then runs
        // against a WAL that is already shut down.
        walManager.shutdownForce();
        this.closeDatabase();
    }

    /**
     * closeDatabase database closes files, caches, stops WAL, checkpointer etc.
     * @throws dbexcpException indicating error.
     */
    public synchronized void closeDatabase()
        throws dbexcpException
    {
        try
        {
            // only flush if the database is open
            if(databaseOpen)
            {
                // skip flushing after a fatal error.
                if ( getFatalError()==null )
                {
                    // write all dirty pages to disk.
                    super.writeAllBuffers();

                    // issue the checkpoint.
                    this.checkPointManager.checkPoint(true);
                }
            }

            // if connection pool manager registered, close all the pooled connections
            if( this.connPoolManager != null )
            {
                this.connPoolManager.resetPoolManager();
            }

            // close the cache manager's part of the database
            super.closeDatabase();

            // now evaluation message shut down.
            if( this.evalMsg!=null )
            {
                this.evalMsg.exit();
            }

            // now close database files.
            this.shutdownComponents();
        }
        finally
        {
            this.databaseOpen = false;
            // if a java file lock exists, release it.
            this.releaseFileLock();
        }
    }

    /**
     * get the databaseTraceLog
     * @return databaseTraceLog.
     */
    public databaseTraceLog getTraceLog()
    {
        return ( traceLog );
    }

    /**
     * increment the session count for this database.
     */
    public void incSessionCount()
    {
        // The session count is not synchronized; callers must serialize increments and decrements.
        sessionCount += 1;
    }

    /**
     * decrement the session count for this database.
     * @return the new session count.
     */
    public int decSessionCount()
    {
        return --sessionCount;
    }

    /**
     * get Session count for this database.
     * @return session count.
     */
    public int getSessionCount()
    {
        return sessionCount;
    }
    /**
     * get dbid.
     * @return dbid.
     */
    public int getDbid()
    {
        return dbid;
    }

    /**
     * get default page size
     * @return page size.
     */
    public final int getDefaultPageSize()
    {
        return this.defaultPageSize;
    }

    /**
     * get default page size
     * @return page size in K units.
     */
    public final int getDefaultPageSizeInK()
    {
        // Integer division, so 4096 gives 4 and any remainder below 1024 is dropped.
        return defaultPageSize/1024;
    }

    /**
     * get media database version number ( as on disk )
     * @return media version
     */
    public final int getMediaDbVersion()
    {
        return mediaDbVersion;
    }

    /**
     * get database database name
     * @return database name.
     */
    public String getDatabaseName()
    {
        return ( databaseName );
    }

    /**
     * get cacheContext
     * @return cacheContext.
     */
    public cacheContext getCacheContext()
    {
        return cacheContext;
    }

   /**
     * get fileIdMapManager
     * @return fileIdMapManager.
     */
    public fileIdMapManager getFileIdMapManager()
    {
        return fileIdMapManager;
    }

    /**
     * get backupManager
     * @return backupManager.
     */
    public backupManager getBackupManager()
    {
        return backupManager;
    }

    /**
     * get ctlManager
     * @return ctlManager.
     */
    public ctlManager getCtlManager()
    {
        return this.ctlManager;
    }

    /**
     * get sprelManager
     * @return sprelManager.
     */
    public sprelManager getSprelManager()
    {
        return sprelManager;
    }

     /**
     * @return true indicting this is a new databaseFile.
     */
    public final boolean isNewMedia()
    {
        // Any media version of 1 or more counts as new media.
        return ( getMediaDbVersion() >= 1 );
    }

    /**
     * @return true indicting old database version.
     */
    public final boolean isOldDatabase()
    {
        // Old means the media version is lower than the runtime version; a newer media version is
        // not treated as old.
        return ( getMediaDbVersion() < getDbVersion() );
    }

    /**
     * @return true indicting read only media.
     */
    public boolean isReadOnlyMedia()
    {
        return ( readOnlyMedia );
    }

    /**
     * Flag whether rwd useNewIOSync then no need to sync data pages separately
     * @return true if using new IO rwd.
     */
    public boolean getUseNewIOSync()
    {
        return ( this.useNewIOSync );
    }

    /**
     * put all the data pages to disk. If the media was not opened in sync
     * mode ( rwd ), the data pages must be synced explicitly.
     */
    public void syncDataPages( ) throws dbexcpException
    {
        // With "rwd" every write already reaches the device, so an extra sync is needed only in
        // "rw" mode.
        if ( !useNewIOSync )
        {
            this.cacheContext.syncDataPages();
        }
    }

    /**
     * get databaseFile for database.
     * @param fileno.
     * @return databaseFile.
     */
    public fileDatabaseFile getDatabaseFile(int fileno)
        throws dbexcpException
    {
        fileDatabaseFile dbfilefile = this.cacheContext.getDatabaseFile(fileno);

        if (dbfilefile == null)
        {
            try
            {
                String home = dbProps.getStrValue("database.home");
                File db = fileDatabaseFile.constructDatabaseFile(this.cacheContext.getDatabaseFileName(fileno),home);
                // on read only, open as read only, but if not found
                // in the db location, then create a temp file.
                String opentype  = this.readOnlyMedia ? "r" : this.openMode;
                // On read-only media a database file missing from the home directory is replaced
                // by a temp file opened read-write.
                if( !filePrivilegedAccess.exists(db) && this.readOnlyMedia )
                {
                    // must be temp or creating, open RW.
                    db = fileTempFile.constructTempFile("DB","database.home");
                    opentype  = "rw";
                }

                // The page size of each file comes from its file number through the id map, not
                // from the default page size.
                fileIdMap map = new fileIdMap(fileno);
                int size = fileIdMapManager.getPageSizeInK(map.getPageSizeId());
                dbfilefile = filePrivilegedAccess.createDatabaseFile(db, size,opentype, this);

                this.cacheContext.setDatabaseFile(dbfilefile,fileno);

            }
            catch (IOException ioe)
            {
                String msg = formatIoErrorMessage("cacheManager: getDatabaseFile");
                sessionManager.getSessionManager();
                sessionManager.printDebugInfo(msg + ioe.getMessage());
                throw new dbexcpException(50001, ioe.toString());
            }

        }

        return dbfilefile;
    }

    /**
     * get walManager
     * @return walManager.
     */
    public walManager getWalManager()
    {
        return this.walManager;
    }

    /**
     * get ckpointManager
     * @return ckpointManager.
     */
    public ckpointManager getCheckPointManager()
    {
        return this.checkPointManager;
    }

    /**
     * get recoveryManager
     * @return recoveryManager.
     */
    public recoveryManager getRecoveryManager()
    {
        return this.recoveryManager;
    }

    /**
     * get lockManager
     * @return lockManager.
     */
    public lockManager getLockManager()
    {
        return this.lockManager;
    }

    /**
     * get transxnManager
     * @return transxnManager.
     */
    public transxnManager getTxnManager()
    {
        return this.txnManager;
    }

    /**
     * get defCache
     * @return defCache.
     */
    public defCache getDefCache()
    {
        return this.defCache;
    }

    /**
     * get apiCache
     * @return apiCache.
     */
    public apiCache getApiCache()
    {
        return this.apiCache;
    }

    /**
     * get sortStat
     * @return sortStat.
     */
    public sortStat getSortStat()
    {
        return sortStat;
    }

    /**
     * get hashStat
     * @return hashStat.
     */
    public hashStat getHashStat()
    {
        return hashStat;
    }

    /**
     * get spaceManager
     * @return spaceManager.
     */
    public spmgrSpaceManager getSpaceManager()
    {
        return spaceManager;
    }

    // return logfile directory name
    public String getWalDir() throws dbexcpException
    {
        return( this.ctlManager.getWalDir() );
    }

    /**
     * get connPoolManager
     * @return  connPoolManager.
     */
    public jdbcConnPoolManager getConnPoolManager()
    {
        // A pool manager is created on first use unless one was registered before.
        if (connPoolManager == null)
        {
            connPoolManager = new jdbcConnPoolManager();
        }

        return  connPoolManager;
    }

    /**
     * register connPoolManager
     */
    public void registerPoolMgr(jdbcConnPoolManager mgr)
    {
        connPoolManager = mgr;
    }

    // close all the connections in the pool.
    public void closeConPool() throws dbexcpException
    {
        // may haven't instantiated yet
        if (connPoolManager != null)
        {
            connPoolManager.closePool();
        }
    }

    // return true if the connection pool manager has already registered;
    // otherwise return false
    public boolean isConPoolRegistered()
    {
        return connPoolManager != null;
    }

    /**
     * set flag indicating database shutdown has been called (cleared after a refused shutdown).
     */
    public void shutdownCalled(boolean called)
    {
        this.shutdownCalled = called;
    }

    /**
     * @return true if shutdown() has ever been called on this database.
     */
    public boolean isShutdownCalled()
    {
        return shutdownCalled;
    }

    /**
     * @return true if this is a brand new database.
     */
    public boolean isNewDatabase()
    {
        return newDatabase;
    }

    /**
     * @return true if the database has been openDatabase()d
     */
    public boolean isDatabaseOpen()
    {
        return this.databaseOpen;
    }

   public int getBootPass()
    {
        return bootPass;
    }

    public void setBootPass(int passno)
    {
        bootPass = passno;
    }

   public void clrBootPass()
    {
        bootPass = 0;
    }

   public boolean getSystemSchemaHasUnicodeFields()
    {
        return systemSchemaHasUnicodeFields;
    }

   public void setCloseFlag(boolean flag)
    {
        synchronized(closeFlagLock)
        {
            closeFlag = flag;
            // Waiters are woken only when the flag is cleared, because setting it cannot release
            // anyone blocked in waitOnCloseFlag.
            if (!closeFlag)
                closeFlagLock.notifyAll();
        }
    }

   public boolean getCloseFlag()
    {
        synchronized(closeFlagLock)
        {
            return closeFlag;
        }
    }

    public void waitOnCloseFlag()
    {
        synchronized(closeFlagLock)
        {
            // Loops while the close flag is set; a wakeup or interrupt that finds it still set
            // waits again, and the loop ends only once another thread has cleared it through
            // setCloseFlag(false).
            while (closeFlag)
            {
                try
                {
                    closeFlagLock.wait();
                    continue;
                }
                catch (InterruptedException ie)
                {
                    // An interrupt does not end the wait while a close is still pending; the
                    // interrupt is swallowed and the wait resumes.
                    if (closeFlag)
                        continue;
                }
                break;
            }
        }
    }

    public void setStatSessionFlag(boolean flag)
    {
        statSessionFlag = flag;
    }

    public boolean isStatSessionFlag()
    {
        return statSessionFlag;
    }

    // Signals the running statWriter
    public void setStatFlag()
    {
        if ( statWriter != null)
        {
            statWriter.setRunning(true);
        }
    }

    public void closeDb(boolean normal, boolean force) throws dbexcpException
    {
       // When the database was never opened, only a lock file left from a failed open is released.
       if(!databaseOpen)
       {
        // If no connection has ever been made. Return
        releaseFileLock();
        // reset the close flag, or later connects would wait on it forever.
        setCloseFlag( false );
        return;
       }

       if(normal)
       {
          // Normal closeDatabase
          // if there are no active transactions or the close is forced,
          // close the database; otherwise perform a checkpoint.
          if( (this.txnManager.getXAManager().getTxnList()==null) || force)
          {
             // shutdown the stat and tools monitor threads if they are running.
             stopToolsMonitor();
             stopStatWriter();

             // Now close the database files.
             this.getTraceLog().printDebugInfo("Closing the database");
             this.closeDatabase();
          }
          else
          {
            // do the checkpoint
            this.writeAllBuffersAndCheckpoint();
          }
          // reset the close flag.
          setCloseFlag( false );
       }
       else
       {
          // Abnormal close: just write all buffers.
          cacheManager.getCacheManager().writeAllBuffers();
       }
    }
    /*********************
    *
    *  private methods
    *
    **********************/

    // check if we're authorized to use the License
    private void checkLicense() throws dbexcpException
    {
        // note: sessionIni properties may not have been set yet.
        Properties props = new Properties();

        utilLicenseManager utilMgr = utilLicenseManager.getLicenseManager();

        String licfile = cacheManager.getProcessIniProps().getStrValue("pbembedded.lic");
        int licChk = utilMgr.validate(licfile, "Pointbase_Embedded", props);
        checkLicenseStatus(licChk, licfile, props);
        checkVersion( (String) props.get("version") );
        checkExpiration( (String) props.get("expiration") );
        checkRequiredClasses( (String) props.get("use_with") );
        checkHostAddress( (String) props.get("node"));

        // add the license properties to the process properties.
        dbgaMain.addLicProps( props, cacheManager.getProcessIniProps() );

        // after all is validated set the database size.
        cacheManager.setDbSize();

        // Put the eval msg up
        if( ((String)props.get("licensee")).toLowerCase().indexOf("bea evaluation")!=-1 && this.evalMsg == null )
        {
            this.evalMsg = new toolsEvalMsg();

            // start the eval.
            Runnable evalMsgRunnable = new Runnable()
            {
                public void run()
                {
                    evalMsg.go();
                }
            };

            Thread t = new Thread( evalMsgRunnable, "PBEvalMsg" );
            t.start();
        }
    }

    // Shows the evaluation message again, for a database under an evaluation licence.
    public void resetEvalMsg()
    {
        if (this.evalMsg != null)
        {
            this.evalMsg.go();
        }
    }

    private void checkLicenseStatus(int licChk, String licfile, Properties props) throws dbexcpException
    {
        // Status 1 fails on a missing or unreadable license file, 2 and 3 fail with or without the
        // licensee named; any other status passes.
        if( licChk == 1 )
        {
            if( licfile == null )
            {
                throw new dbexcpException( 2019,
                   new Object[] {File.separator + "PointBase".toLowerCase()} );
            }
            else
            {
                throw new dbexcpException( 2020, licfile );
            }
        }
        else if (licChk==2)
        {
            if (props.get("licensee") == null)
            {
                throw new dbexcpException( 2021 );
            }
            else
            {
                throw new dbexcpException( 2022,
                                            new Object[] {props.get("licensee")} );
            }
        }
        else if (licChk==3)
        {
            if (props.get("licensee") != null)
            {
                throw new dbexcpException(2025,
                                           new Object[] {props.get("licensee")} );
            }
            else
            {
                throw new dbexcpException(2026);
            }
        }
    }


    // verify the license has not expired.
    private void checkExpiration(String expDateStr) throws dbexcpException
    {
        long expiration = -1;

        if( !"<none>".equals(expDateStr) )
        {
            // convert to a long value.
            expiration = dbgaMain.getExpirationLong(expDateStr);
        }

        // don't test if -1 or less.
        if( expiration > 0 && System.currentTimeMillis() > expiration )
        {
            throw new dbexcpException( 2012, expDateStr );
        }
    }


    // see if the classes the license requires are available
    private void checkRequiredClasses( String useWithStr ) throws dbexcpException
    {
        try
        {
            if( useWithStr != null && useWithStr.toLowerCase().startsWith("bea weblogic") )
            {
                Class.forName("weblogic.version");
            }

            if( useWithStr != null && useWithStr.toLowerCase().startsWith("datamirror") )
            {
                Class.forName("com.datamirror.version");
            }

        }
        catch (java.lang.ClassNotFoundException cnf)
        {
            throw new dbexcpException( 2029, useWithStr );
        }
    }

    // Compare the node license with the local host's VM address
    private void checkHostAddress(String node) throws dbexcpException
    {
        try
        {
            String [] hostAdresses0 = null;
            String [] hostAdresses1 = null;

            // No node in the license means no host restriction.
            if ( node == null )
            {
                return;
            }

            InetAddress name = filePrivilegedAccess.netGetLocalHost();
            // A node containing "*" is matched per dot-separated part of the local address, with
            // "*" matching any part; a different number of parts fails.
            if ( node.indexOf("*") != -1 )
            {
                // wildcard was entered, compare using it
                StringTokenizer nodeTokens = new StringTokenizer(node, ".");
                hostAdresses0 = new String[nodeTokens.countTokens()];
                int counter = 0;
                while (nodeTokens.hasMoreTokens())
                {
                    String currentToken = nodeTokens.nextToken();
                    hostAdresses0[counter] = currentToken;
                    // Check the next token
                    counter++;
                }

                StringTokenizer addressTokens = new StringTokenizer(name.getHostAddress(), ".");
                hostAdresses1 = new String[addressTokens.countTokens()];
                counter = 0;
                while (addressTokens.hasMoreTokens())
                {
                    String currentToken = addressTokens.nextToken();
                    hostAdresses1[counter] = currentToken;
                    // Check the next token
                    counter++;
                }
                if ( hostAdresses0.length != hostAdresses1.length )
                {
                    //node is invalid
                    throw new dbexcpException( 2030, node );
                }

                for ( counter = 0; counter < hostAdresses0.length; counter++ )
                {
                    if ( hostAdresses0[counter].equals("*"))
                    {
                        continue;
                    }
                    if ( !hostAdresses0[counter].equals( hostAdresses1[counter] ))
                    {
                        //node is invalid
                        throw new dbexcpException( 2030, node );
                    }
                }
                //valid node, but with wildcards in the string
                return;
            }

            InetAddress lic = InetAddress.getByName(node);

            // Without a wildcard, the resolved license node must equal the local host address; a
            // name that does not resolve also fails with 2030.
            if ( !lic.equals(name))
            {
                throw new dbexcpException( 2030, node );
            }
        }
        catch (java.net.UnknownHostException unex)
        {
            throw new dbexcpException( 2030, node );
        }
        catch (java.io.IOException ioe)
        {
            throw new dbexcpException( 2030, node + " e:" + ioe );
        }

    }

    // compare runtime class version with jpl version
    private void checkVersion(String jpl_version) throws dbexcpException
    {
        // if jpl_version is null then there is no jpl_version in license
        // just continue to work without jpl_version check
        if (jpl_version != null)
        {
            String runtime_version = "5.4";
            if (!jpl_version.equals(runtime_version))
            {
                throw new dbexcpException(2023,
                               new Object[] {jpl_version, runtime_version});

            }
        }
    }


    // drop all the temp tables that are left in the database.
    private void dropTempTables() throws dbexcpException
    {
        // Temp tables are dropped only when exactly one session holds the database, so tables of
        // other live sessions are kept.
        if ( this.sessionCount == 1 )
        { // Only first connection needs to do the work
            txnManager.startTransaction();
            tableTempTable.dropAllTables();
            btreeTempBtree.dropAllBtrees();
            new transxnCommit().execute();
        }
    }

    // update the version number if this is an older database
    private void upgradeCatalog(String db_name,boolean creatingDatabase) throws dbexcpException
    {
        // Check upgrades from 4.3
        if (cdbaseCommand.upgradeTo4_3_Needed())
        {
            if(cdbaseCommand.upgradeTo4_0_Needed())
            {
                // upgrade to 4.0

                cdbaseCommand.upgradeTo4_0(db_name);

            }
            if(cdbaseCommand.upgradeTo4_1_Needed())
            {
                // upgrade to 4.1

                cdbaseCommand.upgradeTo4_1(db_name);

                // A 4.1 upgrade also converts the file id map, not only the catalog.
                fileIdMapManager.upgradeTo4_1(db_name);
            }

            if(cdbaseCommand.upgradeTo4_2_Needed())
            {
                // upgrade to 4.2
                cdbaseCommand.upgradeTo4_2(db_name);
            }

            // upgrade to 4.3
            cdbaseCommand.upgradeTo4_3(db_name , null);
        }

        // Check for upgrades from 4.4
        if (    cdbaseCommand.upgradeTo4_4_Needed() )
        {
            cdbaseCommand.upgradeTo4_4(db_name );
        }

        // Check upgrades from 4.5
        if (    cdbaseCommand.upgradeTo4_5_Needed() )
        {
            cdbaseCommand.upgradeTo4_5(db_name );
        }

      // Check for upgrades to 4.6
        if ( cdbaseCommand.upgradeTo4_6_Needed() )
        {
            cdbaseCommand.upgradeTo4_6(db_name);
        }

     // Check for upgrades to 4.7
        if ( cdbaseCommand.upgradeTo4_7_Needed() )
        {
            cdbaseCommand.upgradeTo4_7(db_name);
        }

        // Check for upgrades to 4.8
        if ( cdbaseCommand.upgradeTo4_8_Needed() )
        {
            cdbaseCommand.upgradeTo4_8(db_name);
        }

        // Check for upgrades to 5.1
        if ( cdbaseCommand.upgradeTo5_1_Needed() )
        {
            cdbaseCommand.upgradeTo5_1(db_name);
        }

        // Check for upgrades to 5.2
        if ( cdbaseCommand.upgradeTo5_2_Needed() )
        {
            cdbaseCommand.upgradeTo5_2(db_name);
        }

      // Check for upgrades to 5.4
        if ( cdbaseCommand.upgradeTo5_4_Needed() )
        {
            cdbaseCommand.upgradeTo5_4(db_name);
        }
    }

    // Open the database file and determine the dbversion.
    // Returns false if a database creation is still in progress.
    private final boolean openDatabaseFile(boolean createDatabase)
        throws dbexcpException
    {
        dpagePageZero page = null;
        String opentype  = this.openMode;
        fileDatabaseFile dbfil = null;

        try
        {
            String home = dbProps.getStrValue("database.home");
            File fileName = fileDatabaseFile.constructDatabaseFile(cacheContext.getDatabaseName(),home);

            // check if we have write access to this file in order to decide
            // on what mode to open the file ( checking read-only ).
            try
            {
                // Opening with "rw" is only a probe for write access; any IOException here, such
                // as a missing file or denied access, sends the open down the read-only path.
                RandomAccessFile rawFile = filePrivilegedAccess.createRandomAccessFile(fileName, "rw");
                rawFile.close(); // we are done, close it and later reopen it
                                 // next time with the right mode fd

                // if we don't have write access then use read-only
                if ( !filePrivilegedAccess.canWrite(fileName) )
                {
                    opentype  = "r";
                }

            }// if anything strange happens to the rw file operation, must be read-only
            catch (IOException ioe) // FILE_NOT_FOUND Access dinied etc
            {
                opentype  = "r";
            }

            try
            {
                dbfil = filePrivilegedAccess.createDatabaseFile(fileName, getDefaultPageSizeInK(), opentype, this);
            }
            catch( IllegalArgumentException e )
            {
                // if the rwd mode is rejected, fall back to rw
                if( opentype.equals("rwd") )
                {
                    this.openMode = "rw";
                    opentype = this.openMode;

                    useNewIOSync = false;
                    dbfil = filePrivilegedAccess.createDatabaseFile(fileName, getDefaultPageSizeInK(), opentype, this);
                }
                else
                {
                    throw e;
                }
            }

            // read only media when opening in read mode; otherwise lock the database
            if ( !createDatabase && opentype.equals("r") )
            {
                this.readOnlyMedia = true;
            }
            else
            {
                // Now try to lock the file and
                // store the locked handle to the file
                acquireLockFile(this.cacheContext.getDatabaseName(), sessionManager.getCurrentDatabase().getDbProps().getStrValue("database.home"));
            }

            // add dbfile to cache.
            cacheContext.setDatabase(dbfil);

            // read page zero
            dpagePageZeroFactory fact = new dpagePageZeroFactory();
            page = (dpagePageZero)getPageZero(0, fact, false );

            mediaDbVersion = page.getDbVersion();

            // used to determine if the database is out during recovery, so that
            // in case of WAL, these log records do not attempt to get encrypted.
            walManager.setOFLogFileNo(page.getLogEncrypted());

            // if the database creation is still in progress, return false
            if( !createDatabase && page.getDbCreateInProgress()==1 )
            {
                dbfil.close();
                page.releasePage();
                return false;
            }

            // Might have a new page size if this is an existing database
            boolean recreate = false;

            // IF the database version has not changed, read in the file page size.
            if( getMediaDbVersion()==getDbVersion() )
            {
                if( page.getFilePageSize()!=getDefaultPageSizeInK() )
                {
                    // Page zero stores the size in K, so a stored 8 gives 8 * 1024 = 8192 bytes.
                    defaultPageSize = page.getFilePageSize()*1024;
                    recreate = true;
                }
            }

            // put the default page size into the map.
            fileIdMapManager.addDefaultPageSize( defaultPageSize/1024 );

            // if the autoexpire option is set, check the expiration date
            String autoExp = getProcessProps().getStrValue("autoexpire");
            if( autoExp!=null && autoExp.equals("-1") )
            {
                // zero means set a new auto-exp date.
                if( page.getExpirationDate()==0 )
                {
                    page.putExpirationDate(computeExpiration());
                }

                // verify that the expire date has not been exceeded.
                checkExpirationDate(page.getExpirationDate());
            }

            page.releasePage();

            // if the page size changed, reopen the file
            if( recreate )
            {
                dbfil.close();
                dbfil = filePrivilegedAccess.createDatabaseFile(fileName, getDefaultPageSizeInK(), opentype, this );
            }

        }
        catch (IOException ioe)
        {
            String msg = formatIoErrorMessage("cacheManager: openDatabaseFile");
            sessionManager.getSessionManager();
            sessionManager.printDebugInfo(msg + ioe.getMessage());
            throw new dbexcpException(50001, ioe.toString());
        }

        // add recreated file to cache mgr.
        cacheContext.setDatabase(dbfil);

        return true;
    }

    // Acquire a lock on the .lck file of the database
    private void acquireFileLock() throws dbexcpException
    {
        // Try to acquire the lock
        try
        {
            // tryLock returns null when another process holds the lock; both that and any
            // exception become error 2014.
            fileLock = lockFile.getChannel().tryLock();
        }
        catch (Exception ioe)
        {
            //feedback an exception to client
            throw new dbexcpException(2014);
        }
        if ( fileLock == null )
        {
            //feedback an exception to client
            throw new dbexcpException(2014);
        }
    }

    // Helper method to create the .lck file
    // used later for locking purposes
    private void acquireLockFile(String databaseName, String home) throws dbexcpException
    {
        File fl = new File(home, databaseName.toLowerCase() + ".lck");
        try
        {
            // The .lck file name is the lower-cased database name, so names differing only in case
            // share one lock.
            if (!filePrivilegedAccess.exists(fl))
                filePrivilegedAccess.createNewFile(fl);

            lockFile = filePrivilegedAccess.createRandomAccessFile(fl, "rw");
        }
        catch (java.io.IOException e)
        {
            throw new dbexcpException(25419, e.getMessage());
        }
        // If acquired lock file, attempt to acquire the lock
        acquireFileLock();
    }

    // Release the lock if the fileLock has been acquired
    private void releaseFileLock() throws dbexcpException
    {
        // The lock file is closed only when a lock was acquired; a lock file opened without a lock
        // stays open.
        if ( fileLock != null )
        {
            try
            {
                fileLock.release();
                lockFile.close();
            }
            catch (java.io.IOException ex)
            {
                throw new dbexcpException(25419, ex.getMessage());
            }
            fileLock = null;
            lockFile = null;
        }
    }

    private void checkExpirationDate(long expires)
        throws dbexcpException
    {
        if( System.currentTimeMillis() > expires )
        {
            throw new dbexcpException( 2012,
                    new Object[] {
                    getProcessProps().getStrValue("expiration") } );
        }
    }

    private String formatIoErrorMessage(String header)
    {
        return( header + "   IOEXCEPTION: ");
    }


    // private closeDatabaseFiles, close all databaseFiles.
    private void closeDatabaseFiles()
        throws dbexcpException
    {
        if( cacheContext != null )
        {
            cacheContext.closeDatabaseFiles();
        }
        cacheContext = null;
    }


    /**
     * initialize all managed components.
     */
    private void initializeComponents(boolean createDatabase ) throws dbexcpException
    {
        // The page size is reset from configuration, discarding any size read from an earlier
        // open.
        this.defaultPageSize = dbProps.getIntValue("database.pagesize");
        this.cacheContext = new cacheContext(this);
        this.fileIdMapManager = new fileIdMapManager();
        this.ctlManager  = new ctlManager(this);

        // An existing WAL manager is reused, as when deleteDatabase created one, but is always
        // initialized again.
        if ( this.walManager == null )
        {
            this.walManager = new walManager(this);
        }

        this.walManager.initialize(createDatabase);

        this.checkPointManager = new ckpointManager(this);

        this.recoveryManager = new recoveryManager();

        this.lockManager = new lockManager ();

        this.txnManager = new transxnManager ();

        this.defCache = new defCache (  );

        this.apiCache = new apiCache (  );

        this.backupManager = new backupManager (  );

        this.sortStat= new sortStat (  );             // sort stats

        this.hashStat = new hashStat(); // hashing stats

        this.spaceManager = new spmgrSpaceManager (  );

        this.sprelManager = new sprelManager (  );

        traceLog.openDebugLog();

    }

    // shutdown all databaseFiles and the associated caches.
    private void shutdownComponents() throws dbexcpException
    {
        // Managers are dropped only after the WAL and ctl files are closed; the hash statistics
        // and the WAL manager itself are kept.
        this.fileIdMapManager = null;
        if( this.walManager != null )
        {
            this.walManager.shutdown();
        }
        if( this.ctlManager != null )
        {
            this.ctlManager.close();
        }
        this.closeDatabaseFiles();
        this.checkPointManager = null;
        this.recoveryManager = null;
        this.lockManager = null;
        this.txnManager = null;
        this.defCache = null;
        this.apiCache = null;
        this.backupManager = null;
        this.sortStat = null;
        this.spaceManager = null;
        this.sprelManager = null;

        if (this.traceLog != null)
        {
            this.traceLog.closeDebugLog();
        }
    }

    private void checkSystemSchemaUnicode() throws dbexcpException
    {
        syscatSchemata systemSchema = syscatStatic.getSchema( SYSTEM_SCHEMA_NAME );
        String ctryCode = systemSchema.getCountryCode();
        String langCode = systemSchema.getLanguageCode();
        // The schema counts as having unicode fields only when both country and language codes are
        // set.
        if ( ctryCode != null && langCode != null)
        {
            this.systemSchemaHasUnicodeFields = true;
        }
    }

    private dbgaProcessIniProps getProcessProps()
    {
        return cacheManager.getProcessIniProps();
    }

    private long computeExpiration()
    {
        // convert the expiration property to a long value
        return dbgaMain.getExpirationLong(getProcessProps().getStrValue("expiration"));
    }

    public synchronized void startStatWriter()
    {
        // The writer starts only while at least one session is counted and monitor.interval is
        // positive; the interval is in minutes, so 5 gives 5 * 60 * 1000 = 300000 ms.
        if ( this.statWriter == null && this.sessionCount > 0 )
        {
            long interval = 0;
            int duration = getDbProps().getIntValue("monitor.interval");
            if ( duration > 0 )
            {
                interval = duration*60*1000; // convert to milliseconds
            }
            if ( interval != 0 )
            {
                sessionManager sessions = sessionManager.getSessionManager();
                this.statWriter = new statWriter(this,interval,sessions);
                this.statWriter.start();
            }
        }

    }

    private synchronized void stopStatWriter()
    {
        try
        {
            if ( this.statWriter != null )
            {
                this.statWriter.setRunning(false); // indicate we want to stop
                this.statWriter.interrupt();

                // wait for the thread to die, but don't wait if the caller is
                // the statWriter itself

                if(Thread.currentThread() != this.statWriter)
                    this.statWriter.join();
                this.statWriter = null;
            }
        }
        catch (Exception e)
        {
            this.getTraceLog().printErrorInfo(e.toString());
        }

    }

    public synchronized void startToolsMonitor(String machine,String port)
    {
        if ( this.toolsMonitor == null && this.sessionCount > 0 )
        {
            try
            {
                // If the monitor class cannot be loaded, the error is logged and no monitor
                // starts.
                Class.forName( "com.taldevex.tools.toolsMonitor" );

            }
            catch ( java.lang.ClassNotFoundException cnf )
            {
                this.getTraceLog().printErrorInfo("Cannot load toolsMonitor",cnf);
                return;
            }

            this.toolsMonitor = new toolsMonitorThread(machine,port);
            this.toolsMonitor.start();
        }

    }

    private synchronized void stopToolsMonitor()
    {
        try
        {
            if ( this.toolsMonitor != null )
            {
                this.toolsMonitor.setRunning(false); // indicate we want monitor to stop
                this.toolsMonitor.interrupt();

                // wait for the thread to die, but don't wait if the caller is the monitor itself
                if( Thread.currentThread() != this.toolsMonitor )
                    this.toolsMonitor.join();

                this.toolsMonitor = null;
            }
        }
        catch (Exception e)
        {
            this.getTraceLog().printErrorInfo(e.toString());
        }

    }
}
