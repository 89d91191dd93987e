package com.taldevex.cdbase;

import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.syscat.syscatDatabases;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.util.utilUpgrade;

// CREATE DATABASE command; also checks and upgrades the catalog version of an existing database.
public class cdbaseCommand extends commandDDL
{
    // catalog version of the database last opened, major * 10 + minor (5.4 is 54)
    private static int databaseVersion = 54;

    // name of the database the command creates or connects to
    private String databaseName;

    // true when the database was created by this command (or by the connect it serves)
    private boolean newDBCreated;

    public cdbaseCommand()
    {
    }

    /**
     * A command standing for a database already created or opened by a connect.
     * @param newDBCreated true when the connect created the database
     */
    public cdbaseCommand(String databaseName, boolean newDBCreated)
    {
        this.databaseName = databaseName;
        this.newDBCreated = newDBCreated;
    }

    // Stands for the database a connect opened (or created): its catalog must name it (error
    // 15021 otherwise), and its catalog version is kept for the upgrade checks.
    public void execute() throws dbexcpException
    {
        rememberDatabaseVersion(databaseName);
    }

    public String getDatabaseName()
    {
        return databaseName;
    }

    // Tells whether executing the command created a new database.
    public boolean isNewDBCreated()
    {
        return newDBCreated;
    }

    // Reads and keeps the catalog version of the named database, for the upgrade checks.
    public static void rememberDatabaseVersion(String databaseName) throws dbexcpException
    {
        // The catalog is looked up by the upper-cased name.
        syscatDatabases row = syscatStatic.getDatabase(databaseName.toUpperCase());
        // The version is encoded as major * 10 + minor, so 5.4 gives 54.
        databaseVersion = row.getCreationMajorVersion() * 10 + row.getCreationMinorVersion();
    }

    /**
     * Every check compares against the one static version, the last one remembered or recorded for
     * any database. It must therefore follow rememberDatabaseVersion for the database at hand.
     * Before any version is remembered, the field holds 54 and no check reports an upgrade.
     */
    public static boolean upgradeTo4_0_Needed()
    {
        return databaseVersion < 40;
    }

    public static void upgradeTo4_0(String databaseName) throws dbexcpException
    {
        recordVersion(databaseName, 40);
    }

    public static boolean upgradeTo4_1_Needed()
    {
        return databaseVersion < 41;
    }

    public static void upgradeTo4_1(String databaseName) throws dbexcpException
    {
        recordVersion(databaseName, 41);
    }

    public static boolean upgradeTo4_2_Needed()
    {
        return databaseVersion < 42;
    }

    public static void upgradeTo4_2(String databaseName) throws dbexcpException
    {
        recordVersion(databaseName, 42);
    }

    public static boolean upgradeTo4_3_Needed()
    {
        return databaseVersion < 43;
    }

    public static void upgradeTo4_3(String databaseName, Object arg) throws dbexcpException
    {
        recordVersion(databaseName, 43);
    }

    public static boolean upgradeTo4_4_Needed()
    {
        return databaseVersion < 44;
    }

    public static void upgradeTo4_4(String databaseName) throws dbexcpException
    {
        recordVersion(databaseName, 44);
    }

    public static boolean upgradeTo4_5_Needed()
    {
        return databaseVersion < 45;
    }

    public static void upgradeTo4_5(String databaseName) throws dbexcpException
    {
        recordVersion(databaseName, 45);
    }

    public static boolean upgradeTo4_6_Needed()
    {
        return databaseVersion < 46;
    }

    public static void upgradeTo4_6(String databaseName) throws dbexcpException
    {
        recordVersion(databaseName, 46);
    }

    public static boolean upgradeTo4_7_Needed()
    {
        return databaseVersion < 47;
    }

    public static void upgradeTo4_7(String databaseName) throws dbexcpException
    {
        recordVersion(databaseName, 47);
    }

    public static boolean upgradeTo4_8_Needed()
    {
        return databaseVersion < 48;
    }

    public static void upgradeTo4_8(String databaseName) throws dbexcpException
    {
        recordVersion(databaseName, 48);
    }

    /**
     * There is no step for 4.9, 5.0 or 5.3, so a database at 48 next needs 51.
     */
    public static boolean upgradeTo5_1_Needed()
    {
        return databaseVersion < 51;
    }

    public static void upgradeTo5_1(String databaseName) throws dbexcpException
    {
        recordVersion(databaseName, 51);
    }

    public static boolean upgradeTo5_2_Needed()
    {
        return databaseVersion < 52;
    }

    public static void upgradeTo5_2(String databaseName) throws dbexcpException
    {
        recordVersion(databaseName, 52);
    }

    public static boolean upgradeTo5_4_Needed()
    {
        return databaseVersion < 54;
    }

    public static void upgradeTo5_4(String databaseName) throws dbexcpException
    {
        recordVersion(databaseName, 54);
    }

    // Runs an upgrade step in a transaction of its own and records the catalog version it brings
    // the database to; the catalog changes of a step are made by its caller.
    private static void recordVersion(String databaseName, int version) throws dbexcpException
    {
        utilUpgrade upgrade = new utilUpgrade(databaseName);
        // The version row is written between start and end of the upgrade transaction.
        upgrade.start();
        syscatDatabases row = syscatStatic.getDatabase(databaseName.toUpperCase());
        // The version is split back into major and minor, so 43 gives 4 and 3.
        row.putCreationMajorVersion(version / 10);
        row.putCreationMinorVersion(version % 10);
        row.updateRow();
        upgrade.end();
        // The field changes only after end, so a step that fails leaves its check reporting the
        // upgrade as still needed.
        databaseVersion = version;
    }
}
