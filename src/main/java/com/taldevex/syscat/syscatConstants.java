package com.taldevex.syscat;

// Constants of the system catalog: the ids of the internal catalogs (their slot in the header
// page, which is also their table id) and the predefined users and schemata of a new database.
public interface syscatConstants
{
    /**
     * Each id is also the index into SYSCAT_NUM_KEY_COLS, so ids must stay below that array's
     * length.
     */
    int SYSCAT_SCHEMATA = 1;
    int SYSCAT_TABLES = 2;
    int SYSCAT_COLUMNS = 3;
    int SYSCAT_INDEXES = 4;
    int SYSCAT_INDEXSTATISTICS = 5;
    int SYSCAT_INDEXKEYS = 6;
    int SYSCAT_USERS = 7;
    int SYSCAT_TABLEPRIVILEGES = 8;
    int SYSCAT_VIEWS = 9;
    int SYSCAT_VIEWTABLES = 10;
    int SYSCAT_TABLECONSTRAINTS = 11;
    int SYSCAT_REFERENTIALCONSTRAINTS = 12;
    int SYSCAT_COLUMNPRIVILEGES = 13;
    int SYSCAT_ROUTINES = 14;
    int SYSCAT_PARAMETERS = 15;
    int SYSCAT_ROUTINEPRIVILEGES = 16;
    int SYSCAT_TRIGGERS = 17;
    int SYSCAT_TRIGGERCOLUMNS = 18;
    int SYSCAT_SQLSTATEMENTS = 19;
    int SYSCAT_DATABASES = 20;
    int SYSCAT_TRIGGERROUTINEDEPEND = 21;
    /**
     * Ids 22, 24, 25, 27 and 28 are skipped.
     */
    int SYSCAT_TABLESTATISTICS = 23;
    int SYSCAT_PAGESIZEMAP = 26;
    int SYSCAT_INTSPACEREL = 29;
    int SYSCAT_ROLES = 30;
    int SYSCAT_ROLEPRIVILEGES = 31;
    int SYSCAT_TEMPTABLES = 32;
    int SYSCAT_BACKUP = 33;

    // Number of key fields of each internal catalog, indexed by catalog id (0 and unused
    // slots: 1).
    int[] SYSCAT_NUM_KEY_COLS = {
        1,
        1, 2, 2, 2, 2, 3, 1, 5, 2, 5,       // 1..10
        3, 3, 6, 3, 4, 5, 2, 3, 3, 1,       // 11..20
        2, 1, 2, 1, 1, 1, 1, 1, 2, 1,       // 21..30
        3, 1, 1                             // 31..33
    };

    // Predefined users (ids below the first catalog object id 1000).
    int USER_PUBLIC_ID = 1;
    int USER_SYSTEM_ADMIN_ID = 2;
    int USER_SYSADMIN_ID = 3;
    int USER_PBPUBLIC_ID = 4;

    // Predefined role of the database administrators.
    int ROLE_DBA_ID = 6;

    // Predefined schemata.
    int SCHEMA_SYSTEM_ID = 1;
    int SCHEMA_PUBLIC_ID = 2;
}
