/*
 * Carries one privileged request for filePrivilegedAccess. A constructor stores an action code
 * together with the arguments that action needs; run, called by AccessController.doPrivileged,
 * dispatches on the code to a private helper that performs the file, system-property or socket
 * operation. Each constructor fills only its own fields and leaves the rest null or 0, so each
 * helper reads just the fields its action's constructor set. run hands back the helper's result,
 * boxed for booleans and lengths, or null for actions with nothing to return.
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
import java.security.PrivilegedExceptionAction;

// not public, class must be known only through the filePrivilegedAccess API

class privilegedAccess implements PrivilegedExceptionAction {

    /**
     * Starts at -1, which matches no case in run, but every constructor replaces it.
     */
    private int actionCode = -1;
    private File file;
    /**
     * Holds the open mode for database and random-access files and the key for WAL and temp files,
     * depending on the action.
     */
    private String name;
    private database database;
    /**
     * Page size in K, read only by the database-file action.
     */
    private int pageSize;
    private String path, propertyKey, propertyValue;
    private boolean append;
    private FilenameFilter filter;
    private File targetFile;
    private fileTempFile tempFile;
    private ServerSocket serverSocket;
    private InetAddress address;
    private int port;

    /**
     * Codes 1 to 20 are file actions, 31 and 32 are property actions and 41 to 43 are socket
     * actions; a code only does something if run has a case for it.
     */
    public static final int FILE_CREATE_RANDOMACCESSFILE	= 1;
    public static final int FILE_CREATE_WALFILE				= 2;
    public static final int FILE_CREATE_DATABASEFILE		= 3;
    public static final int FILE_TEST_FILE					= 4;
    public static final int FILE_CREATE_OUTPUTSTREAM		= 5;
    public static final int FILE_CREATE_INPUTSTREAM			= 6;
    public static final int FILE_CREATE_READER				= 7;
    public static final int FILE_CREATE_TEMPFILEINPUTSTREAM = 8;
    public static final int FILE_DELETE						= 9;
    public static final int FILE_MKDIRS						= 10;
    public static final int FILE_CANWRITE					= 11;
    public static final int FILE_LIST						= 12;
    public static final int FILE_LISTFILES					= 13;
    public static final int FILE_RENAME						= 14;
    public static final int FILE_EXISTS						= 15;
    public static final int FILE_ISDIRECTORY				= 16;
    public static final int FILE_CREATE_NEWFILE				= 17;
    public static final int FILE_CREATE_UTILFILEINPUTSTREAM = 18;
    public static final int FILE_LENGTH						= 19;
    public static final int FILE_CREATE_TEMPFILE			= 20;

    public static final int SYSTEM_SET_PROPERTY			    = 31;
    public static final int SYSTEM_GET_PROPERTY				= 32;

    public static final int NET_NEWSOCKET					= 41;
    public static final int NET_ACCEPT						= 42;
    public static final int NET_GETLOCALHOST				= 43;


    public privilegedAccess(int actionCode) {
	this.actionCode = actionCode;
    }

    public privilegedAccess(int actionCode, File file) {
	this.actionCode = actionCode;
        this.file = file;
    }

    public privilegedAccess(int actionCode, String path, boolean append) {
	this.actionCode = actionCode;
        this.path = path;
	this.append = append;
    }

    /**
     * Used by the WAL, random-access and temp-file requests; the database-file request uses the
     * five-argument form to add the database.
     */
    public privilegedAccess(int actionCode, File file, int PageSizeInK, String name) {
	this.actionCode = actionCode;
	this.file = file;
	this.pageSize = PageSizeInK;
	this.name = name;
    }

    public privilegedAccess(int actionCode, File file, int PageSizeInK, String name, database db) {
	this.actionCode = actionCode;
	this.file = file;
	this.pageSize = PageSizeInK;
	this.name = name;
	this.database = db;
    }

    public privilegedAccess(int actionCode, File file, FilenameFilter filter){
	this.actionCode = actionCode;
        this.file = file;
	this.filter = filter;
    }

    public privilegedAccess(int actionCode, File file, File targetFile){
	this.actionCode = actionCode;
        this.file = file;
	this.targetFile = targetFile;
    }

    public privilegedAccess(int actionCode, fileTempFile tempFile) {
	this.actionCode = actionCode;
	this.tempFile = tempFile;
    }

    /**
     * Serves both property actions; for a read, the value is null and never used.
     */
    public privilegedAccess(int actionCode, String key, String value) {
	this.actionCode = actionCode;
	this.propertyKey = key;
	this.propertyValue = value;
    }

    public privilegedAccess(int actionCode, ServerSocket socket) {
	this.actionCode = actionCode;
	this.serverSocket = socket;
    }

    public privilegedAccess(int actionCode, InetAddress address, int port) {
	this.actionCode = actionCode;
	this.address = address;
	this.port = port;
    }



    public Object run() throws IOException {

	Object retObj = null;
	// A code with no case leaves retObj null, so run returns null without error.
	switch(actionCode) {
	    case FILE_CREATE_RANDOMACCESSFILE: retObj = openRandomAccessFile(); break;
	    case FILE_CREATE_WALFILE: retObj = createWalLogFile(); break;
	    case FILE_CREATE_DATABASEFILE: retObj = createDatabaseFile(); break;
	    // These actions produce nothing, so the caller receives null.
	    case FILE_TEST_FILE: touchFile(); break;
	    case FILE_CREATE_OUTPUTSTREAM: retObj = openOutputStream(); break;
	    case FILE_CREATE_INPUTSTREAM: retObj = openInputStream(); break;
	    case FILE_CREATE_READER: retObj = openFileReader(); break;
	    case FILE_CREATE_TEMPFILEINPUTSTREAM: retObj = openTempFileInputStream(); break;
	    case FILE_DELETE: retObj = deleteFile(); break;
	    case FILE_MKDIRS: retObj = makeDirs(); break;
	    case FILE_CREATE_TEMPFILE: retObj = createTempFile(); break;
	    case FILE_CANWRITE: retObj = canWriteFile(); break;
	    case FILE_LIST: retObj = listNames(); break;
	    case FILE_LISTFILES: retObj = listFileArray(); break;
	    case FILE_RENAME: retObj = renameFile(); break;
	    case FILE_EXISTS: retObj = fileExists(); break;
	    case FILE_ISDIRECTORY: retObj = isDirectory(); break;
	    case FILE_CREATE_NEWFILE: retObj = createNewFile(); break;
	    case FILE_CREATE_UTILFILEINPUTSTREAM: retObj = openUtilFileInputStream(); break;
	    case FILE_LENGTH : retObj = fileLength(); break;
	    case SYSTEM_SET_PROPERTY: setSystemProperty(); break;
	    case SYSTEM_GET_PROPERTY: retObj = getSystemProperty(); break;
	    case NET_NEWSOCKET: retObj = newSocket(); break;
	    case NET_ACCEPT: retObj = acceptSocket(); break;
	    case NET_GETLOCALHOST: retObj = getLocalHost(); break;
	}

	return retObj;
    }

    private void touchFile() throws IOException
    {
	// The stream creates the file if it is absent and truncates it if present; closing it at once
	// leaves an empty file and releases the handle.
	new FileOutputStream(file).close();
    }

    private Object openOutputStream() throws IOException
    {
	// A non-null File takes precedence, so the path and append flag are used only when the request
	// was built from a path.
	if( file != null )
            return new FileOutputStream(file);
        else
	    return new FileOutputStream(path, append);
    }

    private Object openInputStream() throws IOException
    {
	FileInputStream f = new FileInputStream(file);

	return f;
    }

    private Boolean deleteFile() {
	// Boolean results are boxed because run must return an Object; the wrapper unboxes them with
	// booleanValue.
	return new Boolean(file.delete());
    }

    private Boolean makeDirs() {
	return new Boolean(file.mkdirs());
    }


    private walLogFile createWalLogFile() throws IOException
    {
	return new walLogFile(file, name);
    }

    private fileDatabaseFile createDatabaseFile() throws IOException
    {
	// Here name carries the open mode, passed as fileDatabaseFile's mode argument.
	return (new fileDatabaseFile(file, pageSize, name, database));
    }

    private RandomAccessFile openRandomAccessFile() throws IOException
    {
	return (new RandomAccessFile(file, name));
    }

    private fileTempFile createTempFile() throws IOException
    {
	return (new fileTempFile(file, name));
    }

    private Boolean canWriteFile() {
	return new Boolean(file.canWrite());
    }

    private String[] listNames() {
	// A null filter lists every entry.
	return file.list(filter);
    }

    private File[] listFileArray() {
	return file.listFiles(filter);
    }

    private Boolean renameFile() {
	return new Boolean(file.renameTo(targetFile));
    }

    private Boolean fileExists() {
	return new Boolean(file.exists());
    }

    private Boolean isDirectory() {
	return new Boolean(file.isDirectory());
    }

    private Object openFileReader() throws IOException {
	return new FileReader(file);
    }

    private Object openTempFileInputStream() throws IOException
    {
	return (new fileTempFileInputStream(tempFile));
    }

    private Object openUtilFileInputStream() throws IOException
    {
	return new utilFileInputStream(file);
    }

    private Object createNewFile() throws IOException
    {
	return new Boolean (file.createNewFile());
    }

    private Object fileLength() throws IOException {
	// Boxed as Long; the wrapper unboxes it with longValue.
	return new Long(file.length());
    }

    private void setSystemProperty() {
	// System.setProperty throws NullPointerException for a null key or value, and doPrivileged
	// passes that through unwrapped.
	System.setProperty(propertyKey, propertyValue);
    }

    private String getSystemProperty() {
	    // Returns null when the property is not set.
	    return System.getProperty(propertyKey);
    }

    private Socket newSocket() throws IOException {
	return new Socket(address, port);
    }

    private Socket acceptSocket() throws IOException {
	return serverSocket.accept();
    }

    private InetAddress getLocalHost() throws IOException {
	return InetAddress.getLocalHost();
    }

	    
}
