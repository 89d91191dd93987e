/*
 * Shared byte and int constants for the write-ahead log: codes for kinds of log record, limits for
 * record buffers and flushing, codes for redo and undo handling, and codes for the log class a
 * record belongs to. The three byte groups reuse the same small values, so a byte has meaning only
 * once it is known which group it came from. For example, 1 is WAL_LOG_TYPE_ADD, WAL_REDO and
 * BASE_LOG_CLASS at once.
 */
package com.taldevex.wal;

/**
 * Interface fields are implicitly public, static and final, so any class implementing this
 * interface can use every name here unqualified.
 */
public interface walConstants
{
    // definitions for types of log records of the loggers
    static final byte WAL_LOG_TYPE_ADD                     = 1;
    static final byte WAL_LOG_TYPE_DELETE                  = 2;
    static final byte WAL_LOG_TYPE_UPDATE                  = 3;
    static final byte WAL_LOG_TYPE_INCDEC                  = 4;
    static final byte WAL_LOG_TYPE_ENDTOPACTION            = 5;
    static final byte WAL_LOG_TYPE_SAVEPOINT               = 6;
    static final byte WAL_LOG_TYPE_COMMIT                  = 7;
    static final byte WAL_LOG_TYPE_ROLLBACK                = 8;
    static final byte WAL_LOG_TYPE_SPACE                   = 9;
    static final byte WAL_LOG_TYPE_PAGESPLIT               = 10;
    static final byte WAL_LOG_TYPE_PAGESPLIT_NP            = 11;
    static final byte WAL_LOG_TYPE_PAGEALLOCATE            = 12;
    static final byte WAL_LOG_TYPE_ROWHDRMOD               = 13;
    static final byte WAL_LOG_TYPE_ROWHDRPAGEMOD           = 14;
    static final byte WAL_LOG_TYPE_BEGINCHECKPOINT         = 15;
    static final byte WAL_LOG_TYPE_ENDCHECKPOINT           = 16;
    static final byte WAL_LOG_TYPE_CHECKPOINT              = 17;
    static final byte WAL_LOG_TYPE_ROLLBACKEND             = 18;
    static final byte WAL_LOG_TYPE_PAGEFLAGS               = 19;
    static final byte WAL_LOG_TYPE_CPMOD                   = 20;
    static final byte WAL_LOG_TYPE_DEFERFPCHAIN            = 21;
    static final byte WAL_LOG_TYPE_DUMMYCLR                = 22;
    static final byte WAL_LOG_TYPE_ALLOCATEDPAGEID         = 23;
    static final byte WAL_LOG_TYPE_DEFERFP                 = 24;
    static final byte WAL_LOG_TYPE_BTREEHDR                = 25;
    static final byte WAL_LOG_TYPE_DATALOGOFF              = 26;
    static final byte WAL_LOG_TYPE_BEGIN_INCLUDE           = 27;
    static final byte WAL_LOG_TYPE_END_INCLUDE             = 28;
    static final byte WAL_LOG_TYPE_BEGINPREPARE            = 29;
    static final byte WAL_LOG_TYPE_PREPARE                 = 30;
    static final byte WAL_LOG_TYPE_ENDPREPARE              = 31;
    static final byte WAL_LOG_TYPE_BEGINTOPACTION          = 32;
    static final byte WAL_LOG_TYPE_CREATETABLE             = 33;
    static final byte WAL_LOG_TYPE_DROPTABLE               = 34;

    static final byte WAL_LOG_TYPE_CREATEINDEX             = 35;
    
    /**
     * Record-type codes run 1 to 35 and then continue at 37; no record type here uses 36.
     */
    static final byte WAL_LOG_TYPE_TRUNCATETABLE             = 37;
    
    /**
     * This code lacks the TYPE part of the name but still belongs to the record-type sequence, as
     * the next value after 37.
     */
    static final byte WAL_LOG_BEGIN_TXN                     = 38;
    
	// the size of buffer for allocating log records like update ...
	static  final int    WAL_LOG_RECORD_BUFFER_SIZE         = 1024;

	// the maximum number of log records allowed in the log buffers
	// before log buffers are flushed
	static final int     WAL_MAX_LOG_RECS_BEFORE_FLUSHING   = 512;


    /**
     * Second group, numbered 1 to 9 independently of the record types above.
     */
    static final byte WAL_REDO              = 1;
    static final byte WAL_UNDO              = 2;
    static final byte WAL_REDOUNDO          = 3;
    static final byte WAL_CLR               = 4;
    static final byte WAL_END               = 5;
    static final byte WAL_CHECKPOINT        = 6;
    static final byte WAL_REPLICATION       = 7;
    static final byte WAL_REDOUNDO_UNISYNC  = 8;
    static final byte WAL_CLR_UNISYNC       = 9;

	/**
	 * Third group, numbered 1 to 7 independently of the other two groups.
	 */
	static final byte BASE_LOG_CLASS        = 1;
	static final byte TABLE_LOG_CLASS       = 2;
	static final byte BTREE_LOG_CLASS       = 3;
	static final byte SPACE_LOG_CLASS       = 4;
	static final byte CHECKPOINT_LOG_CLASS  = 5;
	static final byte TRANSXN_LOG_CLASS     = 6;	
	static final byte REPLICATION_LOG_CLASS = 7;

}
