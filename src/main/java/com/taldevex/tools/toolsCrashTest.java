/*
 * Runs a target class over and over in child JVMs, kills each child at a pseudo-random moment, and
 * reads the child's exit code to detect a corrupted database. init resolves the output and log
 * names, the database directory and the writer, and registers a shutdown hook. go then clears old
 * database files, drives 30 start-and-kill rounds and ends with one recovery run. startProcess and
 * startInDirectory store each child in the shared process field and start two threads that copy
 * its output into the writer; run picks its job from the thread name. An exit code of 5 or an
 * exception sets the static succeeded flag to false, which main turns into exit status 1.
 */
package com.taldevex.tools;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaDefaults;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.file.fileNameFilter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.sql.Connection;
import java.util.Random;
import java.util.Vector;

/**
 * This class tests database durability for "committed"
 */
public class toolsCrashTest implements toolsIRunInterface, Runnable
{ 
    /**
     * System property key for the output file name; init rewrites it to the log name, and go
     * forwards it to every child.
     */
    public static String m_EnvOutputFileName = "Reg.OutputFileName";
    /**
     * Passed to children as -DReg.CrashTest=<mode>: 1 on the first round, then 2 (or
     * 2-SkipDbChecking with -ls), and 3 for recovery checks.
     */
    public static String m_EnvCrashTest = "Reg.CrashTest";    
    private PrintWriter                 writer;
    private String                      targetClass;
    private Process                     process;
    /**
     * With -restrict, the database is backed up before each round, and the JVM ends with status 10
     * if a child dies on its own; with -ls, each crash delay is longer and a recovery run follows
     * each kill.
     */
    private boolean                     restrict = false;
    private boolean                     logEnabled = false;
    private String                      outputFileName;
    private String                      logFileName;
    private String                      baseName;        // Base Name for db files
    private String                      databaseHome;
    /**
     * Static, so main can read the result after go() returns; set false when a child exits with
     * code 5 or go() fails.
     */
    private static boolean              succeeded = true;
    
    /**
     * Expects the target class name in args[0], and only that name goes into the vector for init,
     * so the flags are parsed here and set directly on the instance.
     */
    public static void main(String args[])
    {
        toolsCrashTest crashTest = new toolsCrashTest();
        Vector v = new Vector(2);
        v.addElement(args[0]);
        int i = 1;

        if (args.length > 1)
        {
            while (i < args.length)
            {
                if (args[i].equalsIgnoreCase("-restrict"))
                {  
                    crashTest.restrict = true;
                } else if (args[i].equalsIgnoreCase("-ls")) {
                    crashTest.logEnabled = true;
                }
                i++;
            } 
        }
     
        // No connection or reader is given; this System.out writer is used only when
        // Reg.OutputFileName is already set.
        crashTest.init(null,null,new PrintWriter(System.out),v);
        crashTest.go();
        crashTest.writer.flush();
        if (!succeeded)
            System.exit(1);
    }
    
    /**
     * Element 0 of v must be the class name; later elements may be -restrict or -ls, case ignored.
     * Must run before go, since it sets every name and path that go and the helpers use.
     */
    public void init(Connection c, Reader r, PrintWriter pw, Vector v)
    {
        targetClass = (String) v.elementAt(0);
        
        for (int i = 1; i < v.size(); i++)
        {
            if ( ((String)v.elementAt(i)).equalsIgnoreCase("-restrict"))
            {
                restrict = true;
            } else if (((String)v.elementAt(i)).equalsIgnoreCase("-ls")) {
                logEnabled = true;
            }
        }
        try {
            if (c != null)
                c.close();
        } catch (Exception e) {}
        
        try {
            if (System.getProperty(m_EnvOutputFileName) == null)
            {   
                // For target a.b.Foo this gives Foo.out and Foo.log.
                outputFileName = targetClass.substring(targetClass.lastIndexOf(".") + 1)+ ".out";
                logFileName    = targetClass.substring(targetClass.lastIndexOf(".") + 1)+ ".log";
                // The property now holds the log name, so go hands the log name, not the output
                // name, to each child.
                System.setProperty(m_EnvOutputFileName,logFileName);
                writer = new PrintWriter(System.out);
                
            }
            else
            {
                outputFileName = System.getProperty(m_EnvOutputFileName);
                //Create logFileName from the outputFileName
                logFileName = outputFileName.substring(0,outputFileName.lastIndexOf("."));
                logFileName += ".log";
                //must not use System.out here, we dont know what format
                // it is in
                System.setProperty(m_EnvOutputFileName,logFileName);
                writer = pw;
            }
        } catch (Exception e) {}
 
        // Strips the directory and extension, so out/Foo.out gives Foo, the prefix for database,
        // lock and backup names.
        baseName = new File(outputFileName).getName();
        baseName = baseName.substring(0,baseName.lastIndexOf("."));
    

        // Lookup order is the system property, then the ini properties, then
        // dbgaDefaults.cacheDatabaseHomeDefault.
        databaseHome = System.getProperty("database.home");
        try {
            if (databaseHome == null)
            {
                // Then check to see if it is specified with lowercase name
                databaseHome = System.getProperty("database.home".toLowerCase());
                // alternatively, check if it is in the ini properties file.
                if (databaseHome == null)
                {
                    databaseHome = (String)dbgaMain.getTentativeIniProps(null).get("database.home");
                  
                }
                // finally use the default
                if (databaseHome == null)
                {
                    databaseHome = dbgaDefaults.cacheDatabaseHomeDefault;
                }
            }
            
        } catch (dbexcpException dbe) {}
        writer.println("Running class " + targetClass);
            
        // The hook thread is named "0", so on JVM exit run destroys any child still running.
        Runtime.getRuntime().addShutdownHook(new Thread(this,"0"));
    }
    
    public void go()
    {
        int i=0;
        
        try {
            deleteDatabaseFiles();
            
            Class testClass  = Class.forName(targetClass);
            
            // The fixed seed makes every run of the tool pick the same sequence of crash delays.
            Random random = new Random(123);
        
            String []args = new String[6];
        
            args[0] = System.getProperty("java.home") +
                    File.separator + "bin" +
                    File.separator + "java";
        
            // The child command line uses the same java binary and class path, then the crash
            // mode, log name and database home, then the target class.
            args[1] = "-D"+m_EnvCrashTest+"=1";
            
            args[2] = "-D"+m_EnvOutputFileName+"=" +
                    System.getProperty(m_EnvOutputFileName);
            args[3] = "-Djava.class.path="+System.getProperty("java.class.path");
            

            args[4] = "-Ddatabase.home="+databaseHome;
  
            args[5] = targetClass;
            
            // 30 rounds; inside the body i counts from 1, so round 1 gets the extra startup wait.
            while (i++ < 30)
            {
                int crashTime = 0;
                long startTime = System.currentTimeMillis();
              
                if (restrict)
                    backupDatabase();

                startProcess(args);
                
                // This redraw loop keeps the delay in 2000..19999 ms; a draw of 1500 is redrawn,
                // and 7300 is kept.
                while (crashTime < 2000)
                    crashTime = Math.abs( random.nextInt() ) % 20000;

                writer.println("Sleeping " + crashTime);
                if (logEnabled)
                    crashTime += 5000;
                // On the first pass elapsed time is near zero, so the else branch sleeps crashTime
                // (10 s more on round 1) and then probes the exit code. If the child is still
                // running, exitValue throws, and the next pass, now past crashTime, destroys the
                // child. If the child already ended, the loop breaks without a kill.
                while (true) 
                {
                    writer.flush();
                    if ( System.currentTimeMillis() - startTime > crashTime)
                    {
                        writer.println("Killing process " + i);
                        process.destroy();
                        break;
                    } else {
                        Thread.sleep(crashTime);
                        if (i==1)
                            // make sure create tables are finished
                            Thread.sleep(10000);
                        try {
                                writer.println("Checking Exit code: " + process.exitValue());
                            if (restrict)
                            {
                                writer.println(" Restrict Mode, child process dead detected");
                                writer.flush();                            
                                // In restrict mode, a child that ends before the kill stops the
                                // whole test with status 10, and this round's backup stays in
                                // place.
                                System.exit(10);
                            }
                                break;
                        } catch (IllegalThreadStateException e)
                        {}
                    }
                } 
                   
                // If the process already terminated
                // this method will return immediately
                process.waitFor();

                int code = process.exitValue();
                // 143 is 128+15, the usual status of a process ended by SIGTERM, which destroy
                // sends on Unix; 0, 15 and 143 are all printed as 1.
                if (code == 0  || code == 15 || code==143)
                    writer.println("Exit code : 1"); 
                else
                    writer.println("Exit code : " + code + ""); 
                
                // Exit code 5 from a child is taken as a corrupted database and ends the test as
                // failed.
                if (code == 5)
                {
                    writer.println("** ERROR:    DB is Corrupted  ********");
                    succeeded = false;
                    return;
                }

                // With -ls, a mode-3 child runs to completion after each kill, and the next round
                // is started with database checking skipped.
                if (logEnabled)
                {
                    args[1] = "-D"+m_EnvCrashTest+"=3";
                    startProcess(args);
                    process.waitFor();
                    if (process.exitValue() == 5)
                    {
                        writer.println("** ERROR:    DB is Corrupted  ********");
                        succeeded = false;
                        return;
                    }
                    args[1] = "-D"+m_EnvCrashTest+"=2-SkipDbChecking";
                } 
                else 
                    args[1] = "-D"+m_EnvCrashTest+"=2";
                
            }
           writer.println("Checking db recoverable");
           // The final recovery check runs in mode 3 and is polled every 3 s, up to 40 times
           // (about two minutes).
           args[1] = "-D"+m_EnvCrashTest+"=3";
           startProcess(args);

           i = 0;
           while (i++ < 40)
           {
               try {
                   int code = process.exitValue();
                   if (code == 5)
                   {
                       writer.println("** ERROR:    DB is Corrupted  ********");
                       succeeded = false;
                   }
                   process = null;
                   break;
               } catch (IllegalThreadStateException e) 
               {
                   Thread.sleep(3000);
               }
           }
           // process is nulled only when the child has ended; otherwise the child is destroyed and
           // succeeded stays as it was.
           if (process != null)
           {
               writer.println("Killing child process");
               process.destroy();
               return;
           }
                       
        } catch (Exception e)
        {
            System.out.println(e);
            e.printStackTrace(System.out);
            succeeded = false;
        }
    }
    
    /**
     * The thread name picks the job: "0" is the shutdown hook, "1" copies the child's stdout, and
     * any other name copies its stderr, one byte at a time as a char into the writer, until end of
     * stream.
     */
    public void run()
    {
        int val;
        
        try 
        {
            if (Thread.currentThread().getName().equals("0"))
            {
                if (process != null)
                    process.destroy();
                return;
            }

            if (Thread.currentThread().getName().equals("1"))
            {
                InputStream in = process.getInputStream();
                
                while ( (val = in.read()) != -1)
                {
                    writer.print((char)val);
                }
            } else {
                InputStream in = process.getErrorStream();
                
                while ( (val = in.read()) != -1)
                {
                    writer.print((char)val);
                }
                
            }
            
        } catch (IOException ioe) {}
    }
    
    
    /**
     * Unlike startProcess, this does not delete lock files, and it returns at once, so callers
     * must waitFor on process.
     */
    void startInDirectory(String cmd,String dir) throws Exception
    {
        // Runs the command string through a shell, so the "*" in callers is expanded.
        process = Runtime.getRuntime().exec(new String[] {"/bin/sh", "-c", cmd},null,new File(dir));
        
        new Thread(this,"1").start();
        new Thread(this,"2").start();
    }
    
    /**
     * Deletes the lock file first, then launches the child and its two copy threads; the new child
     * replaces the old value of process.
     */
    void startProcess(String args[]) throws Exception
    {
        
        deleteLockFiles();
        
        
        process=Runtime.getRuntime().exec(args);
        new Thread(this,"1").start();
        new Thread(this,"2").start();
        
    }
    
    void backupDatabase() throws Exception
    {
        // The backup lives in databaseHome/backup_<baseName>, for example backup_Foo; it is
        // emptied, then filled with each file whose name starts with baseName.
        String backDirName = "backup_" + baseName; 
        File backDir = new File(databaseHome,backDirName);
        if (!backDir.exists())
            backDir.mkdir();
        
        startInDirectory("rm -f " + backDirName + "/*",databaseHome);
        // Waiting is needed because the next startInDirectory overwrites process, and the copy
        // must not begin before the removal ends.
        process.waitFor();  // wait for removal to finish
        startInDirectory("cp -f " + baseName + "* " + backDirName,
                databaseHome);
        process.waitFor();  // wait for copy to finish
                
    }
    
    void deleteLockFiles() throws Exception
    {
        // The lock name uses the lowercase base name, so Foo gives foo.lck.
        String lockName  = baseName.toLowerCase()+".lck";
        File   lockFile  = new File(databaseHome,lockName);
        // Make sure that we removed the LCK file
        // because naming the database will not work   
        
        while (lockFile.exists())
        {
            // Delete returns true only if it is successful
            lockFile.delete();            
            // Retries every 500 ms until the file is gone, so this call blocks for as long as the
            // lock file stays.
            Thread.sleep(500);
        }
        
    }
    
    void deleteDatabaseFiles() throws Exception
    {
        
        deleteLockFiles();

        File   baseDirFile = new File(databaseHome);
        String mask = baseName.toLowerCase();
        // Lists the files in databaseHome that fileNameFilter accepts for the lowercase base name
        // and deletes each one, without checking the delete results.
        String list[] = baseDirFile.list(new fileNameFilter(mask));
        
        for (int i=0; i < list.length; i++)
        {
            File deleteFile = new File(baseDirFile,list[i]);
            deleteFile.delete();            
        }
    }
    
    
}
