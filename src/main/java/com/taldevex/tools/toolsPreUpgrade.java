package com.taldevex.tools;

import com.taldevex.dbga.dbgaMain;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * toolsPreUpgrade is a tool that checks if a database is ready for
 * upgrading by connecting to it.
 * It then inform a user whether pre-upgrading is completed.
 *
 */

public class toolsPreUpgrade
{

    // Input parameters
    private static String databaseName;
    /**
     * Default credentials, replaced by -userid/-password or by non-null arguments to preUpgrade.
     */
    private static String userId   = "pbpublic";
    private static String password = "pbpublic";
    private boolean  useUpgradeLoader = true;                                       
    private ClassLoader upgradeLoader;
    

    /*
     * This default Contructor uses the upgradeLoader to load the
     * jdbc driver
     */
    public toolsPreUpgrade() 
    {
    }
    /*
     * This Constructor just opts whether to use the upgradeLoader to load the
     * jdbc driver or not
     */
    public toolsPreUpgrade(boolean loader) 
    {
        useUpgradeLoader = loader;
    }


    public static void main(String[] args)
    {
        try 
        {
            parseArgs(args);             

            //use DriverManager to not use upgradeLoader
            toolsPreUpgrade x = new toolsPreUpgrade(false);
            x.preUpgrade( databaseName, userId, password);
            System.out.println("Database "+databaseName+" Connected");
            System.out.println("Database "+databaseName+
                               " is ready for upgrading to release 5.1");

            System.out.println("Pre-Upgrade is finished successfully");

        } catch(Exception e) {System.out.println(e);}
    }

    
    /**
     * preUpgrade() is the API that makes a connection to the database
     * to be upgraded and closes it again.
     */ 
    public void preUpgrade(String databaseName, 
                           String userId, 
                           String password)
        throws Exception
    {
        Connection conn = null;

        // Writes the static fields, so the values carry over to later instances and calls.
        this.databaseName = databaseName;
        if (userId!=null)
            this.userId = userId;
        if (password!=null)
            this.password = password;

        conn = openConnection();                             
        
        //conn can be null if the driver does not accept the URL
        if (conn != null)
        {
            conn.close();
        }
    }


    private Connection openConnection()
        throws Exception 
    {
        // Add JDBC prefix
        if (databaseName.toLowerCase().indexOf("jdbc:pointbase") == -1) 
        {
            databaseName = "jdbc:pointbase:"+databaseName;
        }	      

        Connection conn = null;
        
        if (useUpgradeLoader)
        {
            String driver = "com.taldevex.jdbc.jdbcDriver";
            upgradeLoader = createUpgradeClassLoader();
            Driver driverObj =
                (Driver) upgradeLoader.loadClass(driver).newInstance();
            
            Properties props = new Properties();
            props.setProperty("user", userId);
            props.setProperty("password", password);
        
            // Open connection to the database
            conn = driverObj.connect(databaseName, props);
        }
        else
        {             
            String driver = "com.taldevex.jdbc.jdbcUniversalDriver";
            Class.forName(driver);

            conn = DriverManager.getConnection(databaseName, 
                                               userId, 
                                               password);
        }

        return conn;
    }



    private ClassLoader createUpgradeClassLoader()
        throws RuntimeException, MalformedURLException
    {
        String pathToUpgradeJar = null;
        String searchPathProperty = "java.class.path";

        // user supplied searchPath is checked first
        String searchPath =
            dbgaMain.getProcessIniProps().getStrValue("pbembedded.searchPath");
        // If the ini searchPath names pbupgrade it is taken as the jar path itself; otherwise it
        // is used as the name of the system property to search.
        if (searchPath != null)
        {
            if (searchPath.indexOf("pbupgrade") != -1)
                pathToUpgradeJar = searchPath;
            else
                searchPathProperty = searchPath; // user flexibility
        }
           
        if (pathToUpgradeJar == null)
        {
            // check the most common parent directories for upgrade jar
            pathToUpgradeJar = findJarPath(searchPathProperty);
        }

        File jarFile = new File(pathToUpgradeJar);
        if (! jarFile.exists())
            throw new RuntimeException("PointBase upgrade jar file not found" + 
                                       " - " + pathToUpgradeJar);
        // create a classloader for a standalone (isolated) upgrade jar
        URL[] urls = new URL[1];
        urls[0]    = jarFile.toURL();
        // new classloader with no parent
        return new URLClassLoader(urls, null);
    }

    private String findJarPath(String searchPathProperty)
    {
        String path = System.getProperty(searchPathProperty);
        if (path == null)
            throw new RuntimeException("PointBase upgrade jar not found in " 
                                       + searchPathProperty + 
                                       ", use ini parameter, pbembedded." +
                                       "searchPath, for alternate search path");

        String fileSeparator = System.getProperty("path.separator");
        // find "pbupgrade54" or "pbembedded54" in classpath or other parent
        // directories where the upgrade jar might live

        // 0 is probably the standard parent directory for this release
        // 1 is fallback to check if there is a pbembedded upgrade jar
        // 2 is another fallback for short jar name with this release
        // 3 is another fallback for short jar name to check if there is a
        //     pbembedded upgrade jar
        String[] fileNames = new String[4];
        // Builds "54", the suffix on the release-specific jar names.
        String version = new Integer(5).toString() +
            new Integer(4).toString();
        fileNames[0] = "pbupgrade" + version;
        fileNames[1] = "pbembedded" + version;
        fileNames[2] = "pbupgrade";
        fileNames[3] = "pbembedded";

        int fileNum = 1;
        int find    = -1;
        for (int i = 0; i < fileNames.length; i++)
        {
            find = path.indexOf(fileNames[i]);
            if (find != -1)
            {
                // A pbembedded match sets fileNum to 0, so the found entry is later rewritten to
                // pbupgrade.
                if (i == 1 || i == 3)
                    fileNum = 0;
                break;
            }
        }

        if (find == -1)
            throw new RuntimeException("PointBase upgrade jar not found in " 
                                       + searchPathProperty + 
                                       "(" + path + ")" +
                                       ", use ini parameter, pbembedded." +
                                       "searchPath, for alternate search path");
        
        // find end of split parent directory and beginning of split 
        // child directory for upgrade jar 
        // (or the entire jar string -- minus jar extension - when
        // it is rooted in the first parent (or child) directory of classpath)
        int sparent = path.lastIndexOf(fileSeparator, find);
        if (sparent == -1) 
            sparent = 0; 
        else
            sparent++;
        int echild = path.indexOf(fileSeparator, find);
        if (echild == -1)
            echild = path.length();

        String jarParentUpgradePath = path.substring(sparent, echild);

        // on first attempt either use what is found in java.class.path env or
        // in the ini searchPath property, otherwise look in pbupgrade54 dir
        // if first attempt in pbembedded54 dir
        String upgradePath = jarParentUpgradePath;
        if (fileNum == 0)
        {
           // replace pbembedded with pbupgrade in existing path
           String before = jarParentUpgradePath.
               substring(0, jarParentUpgradePath.indexOf("pbembedded"));
           // 10 is the length of "pbembedded"; only its first occurrence is replaced, e.g.
           // "/x/pbembedded54.jar" becomes "/x/pbupgrade54.jar".
           int startOff = jarParentUpgradePath.indexOf("pbembedded") + 10;
           int endOff   = jarParentUpgradePath.length();
           String after = jarParentUpgradePath.substring(startOff, endOff);
           upgradePath  = before + "pbupgrade" + after;
        }
             
        return upgradePath;
    }

    private static void parseArgs(String[] args) throws Exception 
    {              
        if (args.length < 1) 
        {
            System.out.println(
                "Syntax: toolsPreUpgrade dbname [-userid userid] [-password password]");
            System.exit(1);
        }              
        
        // Get database name
        databaseName = args[0];

        // Loop through remaining options              
        int i = 1;
        while (i < args.length) 
        {
            String option = args[i].toLowerCase();

            if (!option.startsWith("-")) 
            {
                System.out.println(
                    "Syntax: toolsPreUpgrade dbname [-userid userid] [-password password]");
                System.exit(1);
            }              
             
            if (option.equals("-userid")) 
            {
                // An option given without a value runs past the array and throws
                // ArrayIndexOutOfBoundsException, which main prints.
                userId = args[++i];
            } 
            else if (option.equals("-password")) 
            {
                password = args[++i];
            } else
            {
                System.out.println(
                    "Syntax: toolsPreUpgrade dbname [-userid userid] [-password password]");
                System.exit(1);
            }
            i++;
        }
    }         
}
