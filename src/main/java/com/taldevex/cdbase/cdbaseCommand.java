package com.taldevex.cdbase;

import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;

// CREATE DATABASE command; also checks and upgrades the catalog version of an existing database.
public class cdbaseCommand extends commandDDL
{
    public void execute() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getDatabaseName()
    {
        throw new UnsupportedOperationException("gap");
    }

    // Tells whether executing the command created a new database.
    public boolean isNewDBCreated()
    {
        throw new UnsupportedOperationException("gap");
    }

    // Reads and keeps the catalog version of the named database, for the upgrade checks.
    public static void rememberDatabaseVersion(String databaseName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static boolean upgradeTo4_0_Needed()
    {
        throw new UnsupportedOperationException("gap");
    }

    public static void upgradeTo4_0(String databaseName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static boolean upgradeTo4_1_Needed()
    {
        throw new UnsupportedOperationException("gap");
    }

    public static void upgradeTo4_1(String databaseName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static boolean upgradeTo4_2_Needed()
    {
        throw new UnsupportedOperationException("gap");
    }

    public static void upgradeTo4_2(String databaseName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static boolean upgradeTo4_3_Needed()
    {
        throw new UnsupportedOperationException("gap");
    }

    public static void upgradeTo4_3(String databaseName, Object arg) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static boolean upgradeTo4_4_Needed()
    {
        throw new UnsupportedOperationException("gap");
    }

    public static void upgradeTo4_4(String databaseName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static boolean upgradeTo4_5_Needed()
    {
        throw new UnsupportedOperationException("gap");
    }

    public static void upgradeTo4_5(String databaseName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static boolean upgradeTo4_6_Needed()
    {
        throw new UnsupportedOperationException("gap");
    }

    public static void upgradeTo4_6(String databaseName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static boolean upgradeTo4_7_Needed()
    {
        throw new UnsupportedOperationException("gap");
    }

    public static void upgradeTo4_7(String databaseName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static boolean upgradeTo4_8_Needed()
    {
        throw new UnsupportedOperationException("gap");
    }

    public static void upgradeTo4_8(String databaseName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static boolean upgradeTo5_1_Needed()
    {
        throw new UnsupportedOperationException("gap");
    }

    public static void upgradeTo5_1(String databaseName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static boolean upgradeTo5_2_Needed()
    {
        throw new UnsupportedOperationException("gap");
    }

    public static void upgradeTo5_2(String databaseName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static boolean upgradeTo5_4_Needed()
    {
        throw new UnsupportedOperationException("gap");
    }

    public static void upgradeTo5_4(String databaseName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
