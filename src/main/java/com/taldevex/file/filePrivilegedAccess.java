/*
 * Gives the database static helpers for file, system-property and socket operations that run
 * inside AccessController.doPrivileged, so each one runs with the permissions of this code rather
 * than those of every caller on the stack. Each helper packs an action code and its arguments into
 * a privilegedAccess object, whose run method performs the operation. The helper then casts the
 * returned Object to the type that action produces, unboxing Boolean and Long results. Checked
 * exceptions arrive wrapped in PrivilegedActionException and are unwrapped and rethrown as
 * IOException, while unchecked ones pass through unchanged.
 */
package com.taldevex.file;

import com.taldevex.database.database;
import com.taldevex.util.utilFileInputStream;
import com.taldevex.wal.walLogFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.AccessController;
import java.security.PrivilegedActionException;

public class filePrivilegedAccess {
    
    public static void testFile(File toBeTested) throws IOException {

	// Opening an output stream creates the file if it is missing and cuts an existing file to zero
	// length before closing it, so any existing content is lost.
	try {
	    AccessController.doPrivileged(new privilegedAccess(privilegedAccess.FILE_TEST_FILE, toBeTested));

	} catch (PrivilegedActionException pe) {
	    // The cast holds because run declares only IOException as a checked exception, so every
	    // wrapped exception is an IOException.
	    throw (IOException)pe.getException();
	}
    }

    public static boolean delete(File fileToDelete) throws IOException {
	
	try {
	    // File.delete reports failure, such as a missing file, as false rather than by throwing.
	    Boolean b = (Boolean)(AccessController.doPrivileged(new privilegedAccess(privilegedAccess.FILE_DELETE, fileToDelete)));
	    return b.booleanValue();

	} catch (PrivilegedActionException pe) {
	    throw (IOException)pe.getException();
	}
    }

    public static boolean mkdirs(File fileToCreate) throws IOException {
	
	try {
	    // mkdirs also creates missing parent directories, and it returns false when nothing was
	    // created, including when the directory already exists.
	    Boolean b = (Boolean)(AccessController.doPrivileged(new privilegedAccess(privilegedAccess.FILE_MKDIRS, fileToCreate)));
	    return b.booleanValue();

	} catch (PrivilegedActionException pe) {
	    throw (IOException)pe.getException();
	}
    }
	    
    public static FileOutputStream createOutputStream(File fileToCreate) throws IOException {

	try {
	    // The File form opens the file for writing from its start, replacing any existing content.
	    return (FileOutputStream)AccessController.doPrivileged(new privilegedAccess(privilegedAccess.FILE_CREATE_OUTPUTSTREAM, fileToCreate));

	} catch (PrivilegedActionException pe) {
	    throw (IOException)pe.getException();
	}
    }

    public static FileOutputStream createOutputStream(String pathToCreate, boolean append) throws IOException {
	
	try {
	    // This form leaves the request's File field null, which makes run open the stream by path
	    // and honour the append flag.
	    return (FileOutputStream)AccessController.doPrivileged(new privilegedAccess(privilegedAccess.FILE_CREATE_OUTPUTSTREAM, pathToCreate, append));

	} catch (PrivilegedActionException pe) {
	    throw (IOException)pe.getException();
	}
    }

    public static FileInputStream createInputStream(File fileName) throws IOException {
	try {
	    return (FileInputStream)AccessController.doPrivileged(new privilegedAccess(privilegedAccess.FILE_CREATE_INPUTSTREAM, fileName));

	} catch (PrivilegedActionException pe) {
	    throw (IOException)pe.getException();
	}
    }

    public static FileReader createReader(File fileToCreate) throws IOException {

	try {
	    return (FileReader)AccessController.doPrivileged(new privilegedAccess(privilegedAccess.FILE_CREATE_READER, fileToCreate));

	} catch (PrivilegedActionException pe) {
	    throw (IOException)pe.getException();
	}
    }

    public static walLogFile createWalFile(File dbDirFile, String key) throws IOException {

	try {
	    // The four-argument request carries the key in its name field; the integer argument is not
	    // read for this action.
	    return (walLogFile)AccessController.doPrivileged(new privilegedAccess(privilegedAccess.FILE_CREATE_WALFILE, dbDirFile, -1, key));

	} catch (PrivilegedActionException pe) {
	    throw (IOException)pe.getException();
	}
    }

    public static fileDatabaseFile createDatabaseFile(File dbFile, int PageSizeInK,
    											      String mode, database db) throws IOException {

	try {
	    // The whole fileDatabaseFile constructor runs privileged, so opening the file and choosing
	    // the cipher from the database properties both happen inside the privileged block.
	    return (fileDatabaseFile)AccessController.doPrivileged(new privilegedAccess(privilegedAccess.FILE_CREATE_DATABASEFILE, dbFile, PageSizeInK, mode, db));

	} catch (PrivilegedActionException pe) {
	    throw (IOException)pe.getException();
	}
    }

    public static RandomAccessFile createRandomAccessFile(File fileToCreate, String mode)  throws IOException{
	    
	try {
		// The mode string travels in the name field and goes straight to the RandomAccessFile
		// constructor, so it must be a mode that constructor accepts, such as "r" or "rw".
		return (RandomAccessFile)AccessController.doPrivileged((new privilegedAccess(privilegedAccess.FILE_CREATE_RANDOMACCESSFILE, fileToCreate, -1, mode)));
	    
	} catch (PrivilegedActionException pe) {
	    throw (IOException)pe.getException();
	}
    }

    public static fileTempFile createTempFile(File dbDirFile, String key) throws IOException {

	try {
	    return (fileTempFile)AccessController.doPrivileged(new privilegedAccess(privilegedAccess.FILE_CREATE_TEMPFILE, dbDirFile, -1, key));

	} catch (PrivilegedActionException pe) {
	    throw (IOException)pe.getException();
	}
    }

    public static boolean canWrite(File fileToWrite) throws IOException {

	try {
	    Boolean b =   (Boolean)(AccessController.doPrivileged(new privilegedAccess(privilegedAccess.FILE_CANWRITE, fileToWrite)));
	    return b.booleanValue();

	} catch (PrivilegedActionException pe) {
	    throw (IOException)pe.getException();
	}
    }

    public static String[] list(File listFile, FilenameFilter listFilter) throws IOException {
	try {
		// File.list returns null rather than throwing when listFile is not a directory or cannot
		// be read, and that null reaches the caller.
		return (String[])AccessController.doPrivileged(new privilegedAccess(privilegedAccess.FILE_LIST, listFile, listFilter));
	} catch (PrivilegedActionException pe) {
		throw (IOException)pe.getException();
	}
    }

    public static File[] listFiles(File listFile, FilenameFilter listFilter) throws IOException {
	    
	try {
	    return (File[])AccessController.doPrivileged(new privilegedAccess(privilegedAccess.FILE_LISTFILES, listFile, listFilter));

	} catch (PrivilegedActionException pe) {
	    throw (IOException)pe.getException();
	}
    }

    public static boolean renameTo(File originalFile, File targetFile) throws IOException {
	    
	try {
	    // Returns false instead of throwing when the rename does not take place.
	    return ((Boolean)(AccessController.doPrivileged(new privilegedAccess(privilegedAccess.FILE_RENAME, originalFile, targetFile)))).booleanValue();
	} catch (PrivilegedActionException pe) {
	    throw (IOException)pe.getException();
	}
    }

    public static boolean exists(File fileToCheck) throws IOException {

	try {
	    Boolean b =   (Boolean)(AccessController.doPrivileged(new privilegedAccess(privilegedAccess.FILE_EXISTS, fileToCheck)));
	    return b.booleanValue();

	} catch (PrivilegedActionException pe) {
	    throw (IOException)pe.getException();
	}
    }

    public static boolean isDirectory(File fileToCheck) throws IOException {

	try {
	    Boolean b =   (Boolean)(AccessController.doPrivileged(new privilegedAccess(
	                                       privilegedAccess.FILE_ISDIRECTORY, fileToCheck)));
	    return b.booleanValue();

	} catch (PrivilegedActionException pe) {
	    throw (IOException)pe.getException();
	}
    }

    public static fileTempFileInputStream createTempFileInputStream(fileTempFile tempFile) throws IOException {
	
	try {
	    return (fileTempFileInputStream)AccessController.doPrivileged(new privilegedAccess(privilegedAccess.FILE_CREATE_TEMPFILEINPUTSTREAM, tempFile));

	} catch (PrivilegedActionException pe) {
	    throw (IOException)pe.getException();
	}
    }
	
    public static utilFileInputStream createUtilFileInputStream(File fileToCreate) throws IOException {

	try {
	    return (utilFileInputStream)AccessController.doPrivileged(new privilegedAccess(privilegedAccess.FILE_CREATE_UTILFILEINPUTSTREAM, fileToCreate));

	} catch (PrivilegedActionException pe) {
	    throw (IOException)pe.getException();
	}
    }

    public static boolean createNewFile(File file) throws IOException {

	try {
	    return ((Boolean)(AccessController.doPrivileged(new privilegedAccess(privilegedAccess.FILE_CREATE_NEWFILE, file)))).booleanValue();

	} catch (PrivilegedActionException pe) {
	    throw (IOException)pe.getException();
	}
    }

    public static long length(File lengthFile) throws IOException {

	try {
	    // File.length gives 0 for a missing file, so this result cannot tell an empty file from an
	    // absent one.
	    return ((Long)(AccessController.doPrivileged(new privilegedAccess(privilegedAccess.FILE_LENGTH, lengthFile)))).longValue();

	} catch (PrivilegedActionException pe) {
	    throw (IOException)pe.getException();
	}
    }
	
    public static void setProperty(String key, String value) throws IOException {
	
	try {
	    AccessController.doPrivileged(new privilegedAccess(privilegedAccess.SYSTEM_SET_PROPERTY, key, value));

	} catch (PrivilegedActionException pe) {
	    throw (IOException)pe.getException();
	}
    }
	
    public static String getProperty(String key) throws IOException {

	try {
	    // The null value picks the key-and-value request form; the result is null when the
	    // property is unset.
	    return (String)AccessController.doPrivileged(new privilegedAccess(privilegedAccess.SYSTEM_GET_PROPERTY, key, null));

	} catch (PrivilegedActionException pe) {
	    throw (IOException)pe.getException();
	}
    }

    public static Socket netNewSocket(InetAddress address, int port) throws IOException {

	try {
	    // The connection is made while the request runs, so a failure to connect surfaces here as
	    // an IOException.
	    return (Socket)AccessController.doPrivileged(new privilegedAccess(privilegedAccess.NET_NEWSOCKET, address, port));

	} catch (PrivilegedActionException pe) {
	    throw (IOException)pe.getException();
	}
    }
	
    public static Socket netAccept(ServerSocket serverSocket) throws IOException {

	try {
	    // Blocks until a client connects to serverSocket.
	    return (Socket)AccessController.doPrivileged(new privilegedAccess(privilegedAccess.NET_ACCEPT, serverSocket));

	} catch (PrivilegedActionException pe) {
	    throw (IOException)pe.getException();
	}
    }

    public static InetAddress netGetLocalHost() throws IOException {

	try {
	    // A failed host-name lookup arrives as UnknownHostException, which is a kind of
	    // IOException.
	    return (InetAddress)AccessController.doPrivileged(new privilegedAccess(privilegedAccess.NET_GETLOCALHOST));

	} catch (PrivilegedActionException pe) {
	    throw (IOException)pe.getException();
	}
    }
}
