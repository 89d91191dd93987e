/*
 * Sets up a database connection for one user and password: the fields are filled either one by one
 * through the setters or from a cdbaseCommand, with names optionally upper-cased. execute adds a
 * new session through the session manager, checks the password unless the database was just
 * created, and gives the session its first schema and path; if any of this fails, the session is
 * deleted again. logon does the same work on a session the caller supplies, then runs
 * createUserAndSchema and setSchemaNameAndPath in that order. setSchemaNameAndPath reads the
 * user's catalog row to set the session's schema, path, user id, database owner and default role.
 */
package com.taldevex.connect;

import com.taldevex.cache.cacheManager;
import com.taldevex.cdbase.cdbaseCommand;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDDL;
import com.taldevex.cschema.cschemaCommand;
import com.taldevex.cuser.cuserCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.def.defDatabaseName;
import com.taldevex.def.defSchemaName;
import com.taldevex.def.defUser;
import com.taldevex.def.defUserName;
import com.taldevex.parse.parseToken;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatSchemata;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatUsers;
import com.taldevex.transxn.transxnCommit;
import com.taldevex.transxn.transxnManager;

import java.util.StringTokenizer;

/**
 * Command Executer used to execute a connect.
 */
public class connectCommand extends commandDDL {

    private defDatabaseName databaseName;
    private defUser user;
    private session session;
    /**
     * Copied from cdbaseCommand.isNewDBCreated(); when true, the password check is skipped and
     * createUserAndSchema writes to the catalog.
     */
    private boolean newDbCreated;
    /**
     * When true, applyUserSchemaAndPath ends by requiring DBA rights for the user and current
     * role, and throws 15088 without them.
     */
    private boolean isDBA = false;
    /**
     * Only read by createUserAndSchema, which hands it to cuserCommand along with the password.
     */
    private boolean isPasswordEncrypted = false;
    //------------------------------------------------------------------------------
    /**
     * constructor
     */
    public connectCommand() {
        this.databaseName = new defDatabaseName();
        this.user = new defUser();
        this.session = null;
        this.newDbCreated = false;
    }

    //------------------------------------------------------------------------------
    /**
     * constructor
     */
    public connectCommand(
        cdbaseCommand command,
        String username,
        String password
    ) throws dbexcpException {
        parseToken databaseToken = new parseToken();
        parseToken userToken = new parseToken();
        parseToken passwordToken = new parseToken();
        // Upper-casing applies when the process property is set or when the user name is PBPUBLIC
        // in any case; both name and password change, so "pbpublic"/"secret" becomes
        // "PBPUBLIC"/"SECRET", while the database name at 656 is always upper-cased.
        if ((dbgaMain.getProcessIniProps().getBooleanValue("connection.convertUserInfoToUppercase")) ||
            (username.toUpperCase().equals("PBPUBLIC"))) {
            username = username.toUpperCase();
            password = password.toUpperCase();
        }
        databaseToken.setStringValue(command.getDatabaseName().toUpperCase());
        userToken.setStringValue(username);
        passwordToken.setStringValue(password);
        this.databaseName = new defDatabaseName(databaseToken);
        // The user name pairs the database token with the user token.
        this.user =
                new defUser(new defUserName(databaseToken, userToken), passwordToken);
        this.session = null;
        this.newDbCreated = command.isNewDBCreated();
    } // public connectCommand(command, username, password)

    //------------------------------------------------------------------------------
    /**
     * executes the command
     */
    public void execute() throws dbexcpException {
        String name = (user.getUserName()).getUserName().getStringValue();
        String password = (user.getPassword()).getStringValue();
        String database = (
                        (databaseName.getDatabaseName()).getStringValue()).
                        toUpperCase();
        // The session is added before the password check so that the catch below has a session to
        // delete if the check or the schema setup fails.
        this.session = sessionManager.getSessionManager().addSession(name, password, database);
        try {
            // For a database this connect has just created, the check is skipped; in logon the
            // user row may only come into being later, through createUserAndSchema.
            if (newDbCreated == false) { // call normally
                syscatStatic.validateUserPassword(name, password);
            }
            // setting up the session first time so current schema = user login schema
            session.setSchemaName("PBPUBLIC");
            // Here the path is replaced outright with PBPUBLIC followed by POINTBASE, whereas
            // logon adds PBPUBLIC to the path the session already has.
            collxnVector currentPath = new collxnVector(); // set the current path
            currentPath.addElement("PBPUBLIC");
            currentPath.addElement("POINTBASE");
            session.setCurrentPath(currentPath);
        } catch (dbexcpException e) {
            // deleteSession undoes the addSession above before the same exception is rethrown, so
            // a failed connect leaves no session behind.
            sessionManager.getSessionManager().deleteSession();
            throw e;
        }

    }

    //------------------------------------------------------------------------------
    /**
     * Logs the user on in a session the caller has already added (the embedded connect): the
     * password check and first schema and path of execute, the user and schema of a database
     * the connect created, then the user's own schema, path and role.
     */
    public void logon(session existing) throws dbexcpException {
        String name = (user.getUserName()).getUserName().getStringValue();
        String password = (user.getPassword()).getStringValue();
        this.session = existing;
        // the session carries the names as converted by the constructor
        session.setUserName(name);
        session.setPassword(password);
        if (newDbCreated == false) {
            syscatStatic.validateUserPassword(name, password);
        }
        // the session starts with the system schema alone on its path; as in execute the
        // public schema becomes the current schema and goes in front of the path
        session.setSchemaName("PBPUBLIC");
        session.addCurrentPath("PBPUBLIC");
        // createUserAndSchema has to run first: setSchemaNameAndPath looks up the user's catalog
        // row, and for a new database that row is only made by createUserAndSchema.
        createUserAndSchema();
        setSchemaNameAndPath();
    }

    //------------------------------------------------------------------------------
    public void setIsPasswordEnc(boolean isPasswordEnc) {
        isPasswordEncrypted = isPasswordEnc;
    }

    //------------------------------------------------------------------------------
    public void setIsDBA(boolean isDBA) {
        this.isDBA = isDBA;
    }

    //------------------------------------------------------------------------------
    public int getCommandId() {
        return 10;
    }

    //------------------------------------------------------------------------------
    public parseToken getDatabaseName() {
        return (databaseName.getDatabaseName());
    }

    //------------------------------------------------------------------------------
    public parseToken getPassword() {
        return (user.getPassword());
    }

    //------------------------------------------------------------------------------
    public session getSession() {
        return (this.session);
    }

    //------------------------------------------------------------------------------
    public defUserName getUserName() {
        return (user.getUserName());
    }

    //------------------------------------------------------------------------------
    public void setDatabaseName(defDatabaseName name) {
        this.databaseName = name;
    }

    //------------------------------------------------------------------------------
    public void setPassword(parseToken name) {
        user.setPassword(name);
    }

    //------------------------------------------------------------------------------
    public void setUserName(defUserName name) {
        user.setUserName(name);
        // The user also takes the current databaseName object, so setDatabaseName should be called
        // before setUserName, or the user keeps the earlier database name.
        user.setDatabaseName(databaseName);
    }

    //------------------------------------------------------------------------------
    public void setSchemaNameAndPath() throws dbexcpException {
        // The database name is upper-cased here, while the user name is passed exactly as stored.
        applyUserSchemaAndPath((
                        this.databaseName.getDatabaseName()).getStringValue().
                        toUpperCase(),
                        (user.getUserName()).getUserName().getStringValue());
    }

    //------------------------------------------------------------------------------
    /**
     * creates the user and schema if the database has been created through a inital
     * connect
     */
    public void createUserAndSchema() throws dbexcpException {
        if (newDbCreated) { // if the database was just created by initial connect
            // don't create the reserved users
            String name = user.getUserName().getUserName().getStringValue();
            // Reserved names never get a new user or schema; of these, only PBSYSADMIN and
            // PBPUBLIC may have their password stored.
            if (name.equals("INTERNAL_SYSTEM_ADMINISTRATOR")
                || name.equals("PBSYSADMIN")
                || name.equals("PUBLIC")
                || name.equals("PBPUBLIC")) {
                // store the given password when it differs from the default one
                if ((name.equals("PBSYSADMIN"))
                    && (!user.getPassword().getStringValue().equalsIgnoreCase("PBSYSADMIN"))
                    ||
                    (name.equals("PBPUBLIC"))
                    && (!user.getPassword().getStringValue().equalsIgnoreCase("PBPUBLIC"))) {
                    transxnManager.getTxnManager().startTransaction();
                    syscatUsers row = syscatStatic.getUser(name);
                    row.putPassword(syscatStatic.getHashedPassword((user.
                            getPassword()).getStringValue()));
                    row.updateRow();
                    new transxnCommit().execute();
                    cacheManager.getCacheManager().writeAllBuffers();
                }
                return;
            }
            // Any other name gets a user from cuserCommand and a schema named after the user in
            // this database, with the user as authorization; both run in one transaction, which is
            // committed and then followed by writeAllBuffers.
            transxnManager.getTxnManager().startTransaction();
            cuserCommand command = new cuserCommand();
            command.setUserName(this.user.getUserName());
            command.setIsPasswordEncrypted(isPasswordEncrypted);
            command.setPassword(this.user.getPassword());
            command.execute();
            cschemaCommand createSchema = new cschemaCommand();
            createSchema.setSchemaName(new defSchemaName(this.
                    databaseName.getDatabaseName(),
                    this.user.
                    getUserName().
                    getUserName()));
            createSchema.setAuthorization(this.user.getUserName());
            createSchema.execute();
            new transxnCommit().execute();
            cacheManager.getCacheManager().writeAllBuffers();
        } // if (newDbCreated)
    } // public void createUserAndSchema() throws dbexcpException

    //------------------------------------------------------------------------------
    private void applyUserSchemaAndPath(
        String database,
        String name
    ) throws dbexcpException {
        // The default path is a comma-separated list of names; for example, user BOB with
        // "PBPUBLIC, BOB, GONE", where GONE raises 15013, gives the path [PBPUBLIC, BOB] and the
        // schema BOB.
        syscatUsers row = syscatStatic.getUser(name);
        String pathValue = row.getDefaultPath();
        String schemaName = null;
        syscatSchemata schemaRow = null;
        // built path array as vector. Push only existing schemas on list
        collxnVector currentPath = new collxnVector();
        // With no default path, the session ends up with an empty path and PBPUBLIC as its schema.
        if (pathValue != null) {
            StringTokenizer tokenizer = new StringTokenizer(pathValue, ",");
            while (tokenizer.hasMoreTokens()) {
                String schemaValue = tokenizer.nextToken();
                boolean skip = false;
                try {
                    schemaRow =
                            syscatStatic.getSchema(schemaValue.trim());
                } catch (dbexcpException e) {
                    // Only error code 15013 makes a token be skipped; any other lookup error stops
                    // the logon.
                    if (e.getErrorCode() == 15013) {
                        skip = true;
                    } else {
                        throw e; // some other error!!
                    }
                }
                if (!skip) {
                    String resolvedSchemaName = schemaRow.getSchemaName();
                    // first path schema named like the user becomes the default schema
                    if ((schemaName == null)
                        && (resolvedSchemaName.equalsIgnoreCase(name))) {
                        schemaName = resolvedSchemaName;
                    }
                    // Every schema found goes on the path in the order given, whether or not it
                    // became the default schema, and uses the name from the catalog row rather
                    // than the trimmed token.
                    currentPath.addElement(resolvedSchemaName);
                } // if (!skip)
            } // for each token
        } // if path is defined
        if (schemaName == null) {
            schemaName = "PBPUBLIC";
        }
        session.setSchemaName(schemaName);
        // This replaces the whole path, including the PBPUBLIC that logon added earlier.
        session.setCurrentPath(currentPath);
        session.setUserId(row.getUserId());
        String owner = syscatStatic.getDatabase(database).getOwnerName();
        // The owner name and id are set only when the database row names an owner.
        if (!owner.equals("")) {
            session.setDBOwnerName(owner);
            int ownerId = syscatStatic.getUserId(owner);
            session.setDBOwnerId(ownerId);
        } // endif DBOwnerName specified
        String roleName = row.getDefaultRoleName();
        if (!roleName.equals("")) {
            int roleId = syscatStatic.getRoleId(roleName);
            // The default role becomes current only for a DBA user or one that checkForRolePriv
            // approves; otherwise warning 1024 names the user and role, and the session's current
            // role is left as it was.
            if (syscatStatic.isAuthIdDBA(row.getUserId())
                || syscatStatic.checkForRolePriv(row.getUserId(), -1, roleId, false, false)) {
                session.setCurrentRoleName(roleName);
                session.setCurrentRoleId(roleId);
            } else {
                Object val[] = {name, roleName};
                session.addSQLStatementWarning(new dbexcpException(
                        1024, val));
            } // endif has role privilege
        } // endif RoleName specified
        // This check comes after the role is set, so DBA rights held through the default role
        // count through getCurrentRoleId.
        if (isDBA) {
            if (!syscatStatic.checkForDBA(session.getUserId(), session.getCurrentRoleId()))
                throw new dbexcpException(15088);
        } // endif DBA
    } // private void applyUserSchemaAndPath(String database, String name) throws dbexcpException


} // public class connectCommand extends commandDDL
