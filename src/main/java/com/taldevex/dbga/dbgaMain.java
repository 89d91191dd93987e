package com.taldevex.dbga;

import com.taldevex.dbexcp.dbexcpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

// Entry point to the settings: builds the process, database and session settings and keeps
// the values taken from the licence.
public class dbgaMain
{
    // Name of the ini file, looked for in the directory given by the database.home system property.
    private static final String INI_FILE_NAME = "database.ini";

    private static dbgaProcessIniProps processProps;

    // Values stored by addLicProps.
    private static String licensee;
    private static String licExpiration;
    private static String licAutoExp;
    private static int licDatabaseSize;

    /**
     * Builds the process settings: the built-in defaults, overridden by the ini file, overridden
     * by system properties of the same keys. A missing ini file is not an error.
     */
    public static synchronized dbgaProcessIniProps setProcessProps()
    {
        // The defaults are the bottom layer, reached through the Properties fallback chain.
        dbgaIniProps defaultProps = new dbgaIniProps(null);
        for (int i = 0; i < dbgaDefaults.defaults.length; i++)
        {
            defaultProps.setValue(dbgaDefaults.defaults[i][0], dbgaDefaults.defaults[i][1]);
        }

        dbgaProcessIniProps props = new dbgaProcessIniProps(defaultProps);

        Properties fileProps;
        try
        {
            // An unreadable ini file is reported on System.err, and the defaults are used.
            fileProps = getTentativeIniProps(null);
        }
        catch (dbexcpException e)
        {
            System.err.println(e.getSQLMessage());
            fileProps = new Properties();
        }
        for (Enumeration e = fileProps.propertyNames(); e.hasMoreElements();)
        {
            String key = (String) e.nextElement();
            props.setValue(key, fileProps.getProperty(key));
        }

        // stringPropertyNames includes the keys of the defaults, so only keys known from the
        // defaults or the ini file can be overridden. A system property with any other key is
        // ignored.
        for (Iterator it = props.values.stringPropertyNames().iterator(); it.hasNext();)
        {
            String key = (String) it.next();
            String value = System.getProperty(key);
            if (value != null)
            {
                props.setValue(key, value);
            }
        }

        // Published only once complete. Every call rebuilds the settings and replaces the earlier
        // ones.
        processProps = props;
        return processProps;
    }

    public static dbgaProcessIniProps getProcessIniProps()
    {
        return processProps;
    }

    /**
     * Reads the ini file alone (no defaults, no system properties). A null name means
     * database.ini in the directory of the database.home system property (default: the current
     * directory). A missing file gives empty properties.
     */
    public static Properties getTentativeIniProps(String fileName) throws dbexcpException
    {
        File file;
        if (fileName == null)
        {
            // The ini file is found through the database.home system property, not through a
            // database.home setting, because the settings do not exist yet when it is read.
            String home = System.getProperty("database.home", dbgaDefaults.cacheDatabaseHomeDefault);
            file = new File(home, INI_FILE_NAME);
        }
        else
        {
            file = new File(fileName);
        }

        Properties props = new Properties();
        if (!file.exists())
        {
            return props;
        }

        InputStream in = null;
        try
        {
            in = new FileInputStream(file);
            props.load(in);
        }
        catch (IOException e)
        {
            // A failed read gives 76000 with the file path.
            throw new dbexcpException(76000, file.getPath());
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    // A failure to close is ignored; the properties are already loaded.
                    in.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        return props;
    }

    // New database settings, falling back to the process settings.
    public static dbgaDatabaseIniProps setDbProps()
    {
        return new dbgaDatabaseIniProps(currentProcessProps());
    }

    // New session settings, falling back to the given settings, or to the process settings if null.
    public static dbgaSessionIniProps setSessionProps(dbgaSessionIniProps parent)
    {
        if (parent == null)
        {
            return new dbgaSessionIniProps(currentProcessProps());
        }
        return new dbgaSessionIniProps(parent);
    }

    private static synchronized dbgaProcessIniProps currentProcessProps()
    {
        // The process settings are built on first need.
        return processProps != null ? processProps : setProcessProps();
    }

    // Prints every setting as key=value, sorted by key.
    public static void printProperties(dbgaIniProps props, PrintWriter writer)
    {
        if (props == null)
        {
            return;
        }
        // TreeSet sorts the keys. Keys and values found only through the parent chain are printed
        // too.
        for (Iterator it = new TreeSet(props.values.stringPropertyNames()).iterator(); it.hasNext();)
        {
            String key = (String) it.next();
            writer.println(key + "=" + props.values.getProperty(key));
        }
    }

    /**
     * Converts an isolation level name (TRANSACTION_READ_COMMITTED or READ_COMMITTED, any case)
     * or number to the java.sql.Connection constant; unknown values give TRANSACTION_NONE.
     */
    public static int convertTransactionIsolationLevelToInt(String level)
    {
        if (level == null)
        {
            return Connection.TRANSACTION_NONE;
        }
        // "transaction_serializable" and "SERIALIZABLE" both become SERIALIZABLE.
        String name = level.trim().toUpperCase();
        if (name.startsWith("TRANSACTION_"))
        {
            name = name.substring("TRANSACTION_".length());
        }
        if (name.equals("READ_UNCOMMITTED"))
        {
            return Connection.TRANSACTION_READ_UNCOMMITTED;
        }
        if (name.equals("READ_COMMITTED"))
        {
            return Connection.TRANSACTION_READ_COMMITTED;
        }
        if (name.equals("REPEATABLE_READ"))
        {
            return Connection.TRANSACTION_REPEATABLE_READ;
        }
        if (name.equals("SERIALIZABLE"))
        {
            return Connection.TRANSACTION_SERIALIZABLE;
        }
        try
        {
            // A number is returned as it is, without checking that it is one of the levels.
            return Integer.parseInt(name);
        }
        catch (NumberFormatException e)
        {
            return Connection.TRANSACTION_NONE;
        }
    }

    /**
     * Adds the licence properties to the process settings and keeps the licence values
     * returned by the getLic* accessors.
     */
    public static synchronized void addLicProps(Properties lic, dbgaProcessIniProps props)
    {
        for (Enumeration e = lic.propertyNames(); e.hasMoreElements();)
        {
            String key = (String) e.nextElement();
            // Licence keys override earlier settings of the same key.
            props.setValue(key, lic.getProperty(key));
        }
        licensee = lic.getProperty("licensee");
        licExpiration = lic.getProperty("expiration");
        licAutoExp = lic.getProperty("autoexpire");
        // Reset on every call, so a licence without database_size gives 0.
        licDatabaseSize = 0;
        String size = lic.getProperty("database_size");
        if (size != null)
        {
            try
            {
                licDatabaseSize = Integer.parseInt(size.trim());
            }
            catch (NumberFormatException e)
            {
                licDatabaseSize = 0;
            }
        }
    }

    public static String getLicensee()
    {
        return licensee;
    }

    public static String getLicExpiration()
    {
        return licExpiration;
    }

    public static String getLicAutoExp()
    {
        return licAutoExp;
    }

    public static int getLicDatabaseSize()
    {
        return licDatabaseSize;
    }

    /**
     * Converts an expiration date of the form yyyy-MM-dd to the last millisecond of that day
     * (local time). No date gives -1; a date that cannot be read gives 1, so it counts as past.
     */
    public static long getExpirationLong(String date)
    {
        if (date == null)
        {
            return -1;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Strict parsing rejects, for example, day 30 of the second month instead of rolling it
        // into the next month.
        format.setLenient(false);
        try
        {
            Calendar day = Calendar.getInstance();
            day.setTime(format.parse(date.trim()));
            // The next midnight minus 1 ms is the last millisecond of the day. Adding
            // Calendar.DATE moves one calendar day even when the day is not 24 hours long.
            day.add(Calendar.DATE, 1);
            return day.getTimeInMillis() - 1;
        }
        catch (ParseException e)
        {
            // 1 ms after the epoch lies in the past.
            return 1;
        }
    }
}
