package com.taldevex.dbga;

// Built-in default value of every setting the engine reads. Licence settings have no default.
public class dbgaDefaults
{
    // Directory holding the database files and the ini file.
    public static final String cacheDatabaseHomeDefault = ".";

    // Rows of {key, default value}.
    static final String[][] defaults =
    {
        {"database.home", cacheDatabaseHomeDefault},
        {"database.pagesize", "4096"},
        {"cache.size", "2048"},
        {"cache.hwm", "80"},
        {"cache.lwm", "60"},
        {"cache.syncwrite", "false"},
        {"connections", "0"},
        {"conpool.size", "10"},
        {"connection.convertUserInfoToUppercase", "true"},
        {"transaction.isolationlevel", "TRANSACTION_READ_COMMITTED"},
        {"SQLSecurity.enabled", "false"},
        {"cursor.holdAcrossCommit", "false"},
        {"fetch.blocksize", "10"},
        {"table.pageReserve", "10"},
        {"stream.checksize", "true"},
        {"stream.uselength", "true"},
        {"locale.language", "en"},
        {"locale.country", "US"},
        {"crypto.databaseEnabled", "false"},
        {"crypto.databaseAlgorithm", "TEA"},
        {"crypto.communicationEnabled", "false"},
        {"server.host", "localhost"},
        {"server.port", "9092"},
        {"log.filesize", "256000"},
        {"debug.log", "false"},
        {"debug.logLevel", "0"},
        {"debug.logSize", "1000000"},
        {"monitor.interval", "0"},
        {"monitor.retentionPeriod", "7"},
    };
}
