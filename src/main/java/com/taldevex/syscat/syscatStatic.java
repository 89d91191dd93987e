package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandInterface;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtDateTime;
import com.taldevex.parse.parseTokenList;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.util.utilCryptoMD5;

// Static lookups and privilege checks over the system catalogs.
public class syscatStatic
implements syscatConstants
{
    ///////////////////////////////////////////////////////////////////////
    // Row encoding helpers shared by the catalog rows.
    //
    // Key fields are btree key elements: int and short fields as int and
    // short elements, strings as buffer elements holding the encoded
    // characters. The data part is a buffer of fields written one after
    // the other: int 4 bytes, short 2 bytes, byte 1 byte; strings, buffers
    // and date/times as a flag byte (0 null, 1 present) followed, when
    // present, by the value with its length in front.
    ///////////////////////////////////////////////////////////////////////

    // Adds a string key element; a null string is kept as an empty one.
    static void addKeyString(btreeKey key, String value)
    {
        // Null and empty give the same key, and both read back as the empty string.
        key.addBufferElement(new bufferRange(value == null ? "" : value));
    }

    static bufferRange getKeyElement(btreeKey key, int position)
    {
        // Every key element, ints included, comes back as a bufferRange that the readers below
        // decode.
        return (bufferRange) key.getKeyVector().elementAt(position);
    }

    static int getKeyInt(btreeKey key, int position)
    {
        return new bufferInputStream(getKeyElement(key, position)).getInt();
    }

    static short getKeyShort(btreeKey key, int position)
    {
        return new bufferInputStream(getKeyElement(key, position)).getShort();
    }

    static String getKeyString(btreeKey key, int position) throws dbexcpException
    {
        return getKeyElement(key, position).convertToString();
    }

    // Builds a data buffer from the field values: Integer, Short, Byte, String, bufferRange
    // or dtDateTime; a null entry is a null string/buffer/date.
    static bufferRange buildData(Object[] fields) throws dbexcpException
    {
        // Variable-length values are converted once here and reused in the writing pass.
        bufferRange[] values = new bufferRange[fields.length];
        int size = 0;
        for (int i = 0; i < fields.length; i++)
        {
            Object field = fields[i];
            if (field instanceof Integer)
            {
                size += 4;
            }
            else if (field instanceof Short)
            {
                size += 2;
            }
            else if (field instanceof Byte)
            {
                size += 1;
            }
            else
            {
                if (field instanceof String)
                {
                    values[i] = new bufferRange((String) field);
                }
                else if (field instanceof dtDateTime)
                {
                    values[i] = ((dtDateTime) field).getBufferRange();
                }
                else if (field != null)
                {
                    values[i] = (bufferRange) field;
                }
                // flag, length (at most 4 bytes) and value
                size += 5 + (values[i] == null ? 0 : values[i].getLength());
            }
        }

        // The size is an upper bound: each flagged field reserves 5 bytes for flag and length. For
        // {Integer, Byte, null}, 4 + 1 + 5 = 10 bytes are reserved, but only 4 + 1 + 1 = 6 are
        // written.
        bufferRange data = new bufferRange(new byte[size]);
        bufferOutputStream out = new bufferOutputStream(data);
        for (int i = 0; i < fields.length; i++)
        {
            Object field = fields[i];
            if (field instanceof Integer)
            {
                out.putInt(((Integer) field).intValue());
            }
            else if (field instanceof Short)
            {
                out.putShort(((Short) field).shortValue());
            }
            else if (field instanceof Byte)
            {
                out.putByte(((Byte) field).byteValue());
            }
            else if (values[i] == null || values[i].isNull())
            {
                // A value that is present but is a null buffer is written like a null field, as a
                // lone 0 flag.
                out.putByte((byte) 0);
            }
            else
            {
                out.putByte((byte) 1);
                out.putBufferWithLength(values[i]);
            }
        }
        // Trims to the bytes actually written (6 in the example above), so the unused reserve is
        // never stored.
        data.setLength(out.getPosition());
        return data;
    }

    // Reads a flagged buffer written by buildData; a copy, so it outlives the page.
    static bufferRange readBuffer(bufferInputStream in) throws dbexcpException
    {
        // A 0 flag has no length or value after it; any other flag means a value follows.
        if (in.getByte() == 0)
        {
            return null;
        }
        return in.getBufferWithLength().makeCopy();
    }

    static String readString(bufferInputStream in) throws dbexcpException
    {
        if (in.getByte() == 0)
        {
            return null;
        }
        return in.getBufferWithLength().convertToString();
    }

    static dtDateTime readDateTime(bufferInputStream in) throws dbexcpException
    {
        bufferRange value = readBuffer(in);
        if (value == null)
        {
            return null;
        }
        dtDateTime dateTime = new dtDateTime();
        dateTime.setBufferRange(value);
        return dateTime;
    }

    ///////////////////////////////////////////////////////////////////////
    // Catalog structure
    ///////////////////////////////////////////////////////////////////////

    // Number of key fields of an internal catalog; the header page creates each catalog
    // btree with it.
    public static int getSystemTableNumKeyCols(int catalogId) throws dbexcpException
    {
        // Id 0 is rejected along with out-of-range ids; error 40001 carries the id.
        if (catalogId <= 0 || catalogId >= SYSCAT_NUM_KEY_COLS.length)
        {
            throw new dbexcpException(40001, new Object[] {Integer.toString(catalogId)});
        }
        return SYSCAT_NUM_KEY_COLS[catalogId];
    }

    /**
     * Inserts the rows every new database holds: the database itself, the predefined
     * users (PUBLIC, the internal administrator, PBSYSADMIN and PBPUBLIC, the last two with
     * their default passwords), the DBA role and the system and PBPUBLIC schemata. Runs in
     * the caller's transaction, after the header page has created the catalogs.
     *
     * @param databaseName name of the new database (kept upper case).
     * @param systemSchemaName name of the system schema, owned by the internal administrator.
     */
    public static void createSystemCatalogRows(String databaseName, String systemSchemaName)
        throws dbexcpException
    {
        syscatDatabases db = new syscatDatabases();
        // Stored upper case whatever case the caller passes.
        db.putDatabaseName(databaseName.toUpperCase());
        db.putOwnerName("");
        db.putCreationMajorVersion(5);
        db.putCreationMinorVersion(4);
        db.insertRow(false);

        // All four users share one creation time and a default path that lists PBPUBLIC before the
        // system schema.
        dtDateTime now = dtDateTime.getCurrentTimestamp();
        String path = "PBPUBLIC, " + systemSchemaName;
        insertUser(USER_PUBLIC_ID, "PUBLIC", "", now, path);
        insertUser(USER_SYSTEM_ADMIN_ID, "INTERNAL_SYSTEM_ADMINISTRATOR", "", now, path);
        insertUser(USER_SYSADMIN_ID, "PBSYSADMIN", getHashedPassword("PBSYSADMIN"), now, path);
        insertUser(USER_PBPUBLIC_ID, "PBPUBLIC", getHashedPassword("PBPUBLIC"), now, path);

        syscatRoles role = new syscatRoles();
        role.putRoleName("DBA");
        role.putRoleId(ROLE_DBA_ID);
        role.insertRow(false);

        syscatSchemata schema = new syscatSchemata();
        schema.putSchemaName(systemSchemaName);
        schema.putSchemaId(SCHEMA_SYSTEM_ID);
        schema.putOwnerId(USER_SYSTEM_ADMIN_ID);
        schema.putCountryCode("");
        schema.putLanguageCode("");
        schema.insertRow(false);

        schema = new syscatSchemata();
        schema.putSchemaName("PBPUBLIC");
        schema.putSchemaId(SCHEMA_PUBLIC_ID);
        schema.putOwnerId(USER_PUBLIC_ID);
        schema.putCountryCode("");
        schema.putLanguageCode("");
        schema.insertRow(false);
    }

    private static void insertUser(int userId, String name, String password, dtDateTime creation,
                                   String path)
        throws dbexcpException
    {
        syscatUsers user = new syscatUsers();
        user.putUserId(userId);
        user.putUserName(name);
        user.putPassword(password);
        user.putCreation(creation);
        user.putDefaultPath(path);
        user.putDefaultRoleName("");
        user.insertRow(false);
    }

    ///////////////////////////////////////////////////////////////////////
    // Schemata
    ///////////////////////////////////////////////////////////////////////

    public static syscatSchemata getSchema(String schemaName) throws dbexcpException
    {
        syscatSchemata schema = new syscatSchemata();
        schema.putSchemaName(schemaName);
        // Selects on the name, the whole key; error 15013 carries the name.
        if (!schema.selectRow(1))
        {
            throw new dbexcpException(15013, new Object[] {schemaName});
        }
        return schema;
    }

    public static syscatSchemata getSchema(int schemaId) throws dbexcpException
    {
        // The id is not in the key, so every schema row is read and compared; error 15037 when no
        // row has it.
        collxnIEnumerator e = new syscatSchemata().selectRowArray(0).elements();
        while (e.hasMoreElements())
        {
            syscatSchemata schema = (syscatSchemata) e.nextElement();
            if (schema.getSchemaId() == schemaId)
            {
                return schema;
            }
        }
        throw new dbexcpException(15037, new Object[] {Integer.toString(schemaId)});
    }

    public static int getSchemaId(String schemaName) throws dbexcpException
    {
        return getSchema(schemaName).getSchemaId();
    }

    public static String getSchemaName(int schemaId) throws dbexcpException
    {
        return getSchema(schemaId).getSchemaName();
    }

    ///////////////////////////////////////////////////////////////////////
    // Columns
    ///////////////////////////////////////////////////////////////////////

    // Sets the nullability byte of a column row.
    public static void putNullByteInSysCol(syscatColumns column, boolean isNullable)
        throws dbexcpException
    {
        column.putNullable((byte) (isNullable ? 1 : 0));
    }

    public static boolean isSysColNullable(syscatColumns column) throws dbexcpException
    {
        return column.getNullable() != 0;
    }

    // Null when the table has no such column.
    public static syscatColumns getColumn(int tableId, String columnName) throws dbexcpException
    {
        syscatColumns column = new syscatColumns();
        column.putTableId(tableId);
        column.putColumnName(columnName);
        // Matches on the two fields set, table id and column name.
        if (!column.selectRow(2))
        {
            return null;
        }
        return column;
    }

    // -1 when the table has no such column.
    public static int getColumnId(int tableId, String columnName) throws dbexcpException
    {
        syscatColumns column = getColumn(tableId, columnName);
        return column == null ? -1 : column.getColumnId();
    }

    // Null when the table has no such column.
    public static String getColumnName(int tableId, int columnId) throws dbexcpException
    {
        // A linear scan of the table's columns, since the column id is not part of the lookup.
        collxnIEnumerator e = getColumns(tableId).elements();
        while (e.hasMoreElements())
        {
            syscatColumns column = (syscatColumns) e.nextElement();
            if (column.getColumnId() == columnId)
            {
                return column.getColumnName();
            }
        }
        return null;
    }

    // The column rows of a table, in name order.
    public static collxnVector getColumns(int tableId) throws dbexcpException
    {
        syscatColumns column = new syscatColumns();
        column.putTableId(tableId);
        return column.selectRowArray(1);
    }

    // The column rows of a table, in position order.
    public static collxnVector getColumnsByPos(int tableId) throws dbexcpException
    {
        collxnVector columns = getColumns(tableId);
        // Built by insertion: each column goes after every column whose position is not greater,
        // so columns with equal positions keep name order. Positions 3, 1, 2 in name order come
        // out as 1, 2, 3.
        collxnVector sorted = new collxnVector(columns.size() + 1);
        for (int i = 0; i < columns.size(); i++)
        {
            syscatColumns column = (syscatColumns) columns.elementAt(i);
            int at = sorted.size();
            while (at > 0
                   && ((syscatColumns) sorted.elementAt(at - 1)).getPosition() > column.getPosition())
            {
                at--;
            }
            sorted.insertElementAt(column, at);
        }
        return sorted;
    }

    // Whether the column is a key column of the primary index of the table.
    public static boolean isColInPrimaryKey(int tableId, int columnId) throws dbexcpException
    {
        collxnIEnumerator e = getIndexes(tableId).elements();
        while (e.hasMoreElements())
        {
            syscatIndexes index = (syscatIndexes) e.nextElement();
            // Every index of that type is checked, not only the first one found.
            if (index.getIndexType() == 1 && indexHasColumn(index, columnId))
            {
                return true;
            }
        }
        return false;
    }

    ///////////////////////////////////////////////////////////////////////
    // Indexes
    ///////////////////////////////////////////////////////////////////////

    // The index rows of a table, in name order.
    public static collxnVector getIndexes(int tableId) throws dbexcpException
    {
        syscatIndexes index = new syscatIndexes();
        index.putTableId(tableId);
        return index.selectRowArray(1);
    }

    // Null when the table has no index of that name.
    public static syscatIndexes getIndex(int tableId, String indexName) throws dbexcpException
    {
        syscatIndexes index = new syscatIndexes();
        index.putTableId(tableId);
        index.putIndexName(indexName);
        if (!index.selectRow(2))
        {
            return null;
        }
        return index;
    }

    // Ids (Integer) of the indexes of the table that have the column in their key.
    public static collxnIEnumerator getIndexIds(int tableId, int columnId) throws dbexcpException
    {
        collxnVector ids = new collxnVector();
        collxnIEnumerator e = getIndexes(tableId).elements();
        while (e.hasMoreElements())
        {
            syscatIndexes index = (syscatIndexes) e.nextElement();
            if (indexHasColumn(index, columnId))
            {
                ids.addElement(new Integer(index.getIndexId()));
            }
        }
        return ids.elements();
    }

    private static boolean indexHasColumn(syscatIndexes index, int columnId) throws dbexcpException
    {
        syscatIxColList list = new syscatIxColList();
        // Decodes the index's column list again on each call.
        list.extractData(index.getColListBuf());
        for (int i = 0; i < list.size(); i++)
        {
            if (list.getIndexColumn(i).getColId() == columnId)
            {
                return true;
            }
        }
        return false;
    }

    ///////////////////////////////////////////////////////////////////////
    // Privileges
    ///////////////////////////////////////////////////////////////////////

    // The internal administrator and PBSYSADMIN are database administrators, as is whoever
    // acts in the DBA role.
    public static boolean checkForDBA(int userId, int roleId) throws dbexcpException
    {
        // isAuthIdDBA also accepts the DBA role id when it is passed as the user id.
        return isAuthIdDBA(userId) || roleId == ROLE_DBA_ID;
    }

    /**
     * Whether the user, the role or PUBLIC holds the privilege (first letter code) on the
     * table, with grant option when asked. When missing and throwIfMissing is set, error
     * 15001 is raised.
     */
    public static boolean checkForTablePriv(int schemaId, int tableId, String privilege, int userId,
                                            int roleId, boolean grantOption, boolean throwIfMissing)
        throws dbexcpException
    {
        syscatTablePrivileges priv = new syscatTablePrivileges();
        priv.putSchemaId(schemaId);
        priv.putTableId(tableId);
        // Rows are selected on schema and table only; holdsPrivilege filters by grantee, type and
        // grant option.
        if (holdsPrivilege(priv, privilege, userId, roleId, grantOption))
        {
            return true;
        }
        if (throwIfMissing)
        {
            // Building the message looks up names, so an unknown schema or table raises 15037 or
            // 15038 instead of 15001.
            throw new dbexcpException(15001, new Object[] {authNameOrId(userId), privilege,
                getSchemaName(schemaId) + "." + getTableName(schemaId, tableId)});
        }
        return false;
    }

    // Whether a row of the privileges catalog, selected by the schema and object id set in
    // priv, gives the privilege to the user, the role or PUBLIC (with grant option when asked).
    private static boolean holdsPrivilege(syscatPrivileges priv, String privilege, int userId,
                                          int roleId, boolean grantOption)
        throws dbexcpException
    {
        // Two fields, schema and object id, the leading key fields of the shared privileges
        // layout.
        return holdsPrivilege(priv, 2, privilege, userId, roleId, grantOption);
    }

    // The same over the rows whose first numFields key fields match those set in priv.
    private static boolean holdsPrivilege(syscatPrivileges priv, int numFields, String privilege,
                                          int userId, int roleId, boolean grantOption)
        throws dbexcpException
    {
        collxnIEnumerator e = priv.selectRowArray(numFields).elements();
        while (e.hasMoreElements())
        {
            syscatPrivileges row = (syscatPrivileges) e.nextElement();
            int grantee = row.getGranteeId();
            // A grant from any grantor is enough; the grantor id is never consulted. Grants to
            // PUBLIC apply to everyone, and types compare exactly.
            if ((grantee == userId || grantee == roleId || grantee == USER_PUBLIC_ID)
                && row.getPrivilegeType().equals(privilege)
                && (!grantOption || row.getIsGrantable() != 0))
            {
                return true;
            }
        }
        return false;
    }

    public static boolean checkForColumnPriv(int schemaId, int tableId, int columnId,
                                             String privilege, int userId, int roleId,
                                             boolean grantOption, boolean throwIfMissing)
        throws dbexcpException
    {
        syscatColumnPrivileges priv = new syscatColumnPrivileges();
        priv.putSchemaId(schemaId);
        priv.putTableId(tableId);
        priv.putColumnId(columnId);
        // Three fields: schema, table and column, as set above.
        if (holdsPrivilege(priv, 3, privilege, userId, roleId, grantOption))
        {
            return true;
        }
        if (throwIfMissing)
        {
            // As for tables, a name lookup in the message can raise its own error first.
            throw new dbexcpException(15001, new Object[] {authNameOrId(userId), privilege,
                getSchemaName(schemaId) + "." + getTableName(schemaId, tableId) + "."
                + getColumnName(tableId, columnId)});
        }
        return false;
    }

    /**
     * Whether the user, the role or PUBLIC holds the privilege (first letter code) on the
     * routine, with grant option when asked. When missing and throwIfMissing is set, error
     * 15001 is raised.
     */
    public static boolean checkForRoutinePriv(int schemaId, int routineId, String privilege,
                                              int userId, int roleId, boolean grantOption,
                                              boolean throwIfMissing)
        throws dbexcpException
    {
        syscatRoutinePrivileges priv = new syscatRoutinePrivileges();
        priv.putSchemaId(schemaId);
        priv.putRoutineId(routineId);
        if (holdsPrivilege(priv, privilege, userId, roleId, grantOption))
        {
            return true;
        }
        if (throwIfMissing)
        {
            throw new dbexcpException(15001, new Object[] {authNameOrId(userId), privilege,
                getSchemaName(schemaId) + "." + getRoutineName(schemaId, routineId)});
        }
        return false;
    }

    public static boolean checkForRolePriv(int userId, int granteeRoleId, int roleId,
                                           boolean grantOption, boolean throwIfMissing)
        throws dbexcpException
    {
        // The user, the role and PUBLIC hold the roles granted to them and, in turn, the roles
        // granted to those roles; error 15079 when the role is not among them.
        collxnVector holders = new collxnVector();
        // The role passed in and PUBLIC are searched as holders too, before any role reached
        // through them.
        holders.addElement(new Integer(userId));
        holders.addElement(new Integer(granteeRoleId));
        holders.addElement(new Integer(USER_PUBLIC_ID));
        // holders grows while the loop runs, giving a breadth-first walk. Each role id is added
        // once, so cycles among role grants end. If user U holds R1 and R1 holds R2, asking for R2
        // reads U's rows, adds R1, then finds R2 among R1's rows.
        for (int i = 0; i < holders.size(); i++)
        {
            syscatRolePrivileges priv = new syscatRolePrivileges();
            priv.putGranteeId(((Integer) holders.elementAt(i)).intValue());
            collxnIEnumerator e = priv.selectRowArray(1).elements();
            while (e.hasMoreElements())
            {
                syscatRolePrivileges row = (syscatRolePrivileges) e.nextElement();
                // Grant option is required only on the row that grants the wanted role, not on the
                // grants leading to its holder.
                if (row.getRoleId() == roleId && (!grantOption || row.getIsGrantable() != 0))
                {
                    return true;
                }
                // A matching row without grant option still adds its role, so the walk goes on
                // through it.
                if (!holders.contains(new Integer(row.getRoleId())))
                {
                    holders.addElement(new Integer(row.getRoleId()));
                }
            }
        }
        if (throwIfMissing)
        {
            throw new dbexcpException(15079);
        }
        return false;
    }

    /**
     * Creating or dropping an object of a schema needs a database administrator or the owner
     * of the schema (or of its PUBLIC ownership); otherwise error 15087 when asked.
     */
    public static void checkForCreateOrDropPriv(String schemaName, String objectName,
                                                boolean throwIfMissing)
        throws dbexcpException
    {
        session current = sessionManager.getCurrentSession();
        int userId = current.getUserId();
        int roleId = current.getCurrentRoleId();
        // The DBA check comes first, so an administrator passes even for a schema that does not
        // exist. Others get 15013 from getSchema for an unknown schema, whatever throwIfMissing
        // says.
        if (checkForDBA(userId, roleId))
        {
            return;
        }
        if (checkIfSchemaOwner(schemaName, userId, roleId, false))
        {
            return;
        }
        if (throwIfMissing)
        {
            throw new dbexcpException(15087);
        }
    }

    public static boolean checkIfSchemaOwner(String schemaName, int userId, int roleId,
                                             boolean throwIfNotOwner)
        throws dbexcpException
    {
        return checkIfSchemaOwner(getSchema(schemaName).getOwnerId(), userId, roleId,
                                  throwIfNotOwner);
    }

    // The owner is the user, the current role, or PUBLIC (a schema everyone owns).
    public static boolean checkIfSchemaOwner(int ownerId, int userId, int roleId,
                                             boolean throwIfNotOwner)
        throws dbexcpException
    {
        // An owner of PUBLIC means every user owns the schema.
        if (ownerId == userId || ownerId == roleId || ownerId == USER_PUBLIC_ID)
        {
            return true;
        }
        if (throwIfNotOwner)
        {
            throw new dbexcpException(15087);
        }
        return false;
    }

    ///////////////////////////////////////////////////////////////////////
    // Users and roles
    ///////////////////////////////////////////////////////////////////////

    // Error 15072 for an unknown user, 15095 for a wrong password.
    public static void validateUserPassword(String userName, String password) throws dbexcpException
    {
        // An unknown user raises 15072 here, before any password comparison.
        syscatUsers user = getUser(userName);
        String stored = user.getPassword();
        // A user whose stored password is null is always rejected.
        if (stored == null || !stored.equals(getHashedPassword(password)))
        {
            throw new dbexcpException(15095);
        }
    }

    // The stored form of a password: its MD5 digest, upper case (as CREATE USER stores it).
    public static String getHashedPassword(String password) throws dbexcpException
    {
        utilCryptoMD5 algorithm = new utilCryptoMD5();
        byte[] temp = null;
        try
        {
            // Uses UTF-8 bytes, falling back to the platform default encoding if that charset is
            // refused.
            temp = password.getBytes("UTF8");
        }
        catch (Exception e)
        {
            temp = password.getBytes();
        }
        algorithm.update(temp, 0, temp.length);
        byte[] md5bytes = algorithm.digest().getBytes();
        // validateUserPassword compares with String.equals, so the stored form must be this same
        // upper case text.
        return new String(md5bytes).toUpperCase();
    }

    public static syscatUsers getUser(String userName) throws dbexcpException
    {
        syscatUsers user = new syscatUsers();
        user.putUserName(userName);
        if (!user.selectRow(1))
        {
            throw new dbexcpException(15072, new Object[] {userName});
        }
        return user;
    }

    public static int getUserId(String userName) throws dbexcpException
    {
        return getUser(userName).getUserId();
    }

    public static String getUserName(int userId) throws dbexcpException
    {
        // Users are keyed by name, so a lookup by id reads every user; 15072 carries the id.
        collxnIEnumerator e = new syscatUsers().selectRowArray(0).elements();
        while (e.hasMoreElements())
        {
            syscatUsers user = (syscatUsers) e.nextElement();
            if (user.getUserId() == userId)
            {
                return user.getUserName();
            }
        }
        throw new dbexcpException(15072, new Object[] {Integer.toString(userId)});
    }

    public static syscatRoles getRole(String roleName) throws dbexcpException
    {
        syscatRoles role = new syscatRoles();
        role.putRoleName(roleName);
        if (!role.selectRow(1))
        {
            // A missing role raises the same 15072 as a missing user.
            throw new dbexcpException(15072, new Object[] {roleName});
        }
        return role;
    }

    public static int getRoleId(String roleName) throws dbexcpException
    {
        return getRole(roleName).getRoleId();
    }

    public static String getRoleName(int roleId) throws dbexcpException
    {
        collxnIEnumerator e = new syscatRoles().selectRowArray(0).elements();
        while (e.hasMoreElements())
        {
            syscatRoles role = (syscatRoles) e.nextElement();
            if (role.getRoleId() == roleId)
            {
                return role.getRoleName();
            }
        }
        throw new dbexcpException(15072, new Object[] {Integer.toString(roleId)});
    }

    // Id of a user or role; isRole is set for roles and for PUBLIC.
    public static int getAuthId(String authName, dtBoolean isRole) throws dbexcpException
    {
        syscatRoles role = new syscatRoles();
        role.putRoleName(authName);
        // Roles are tried first, so a name that is both a role and a user resolves to the role.
        if (role.selectRow(1))
        {
            isRole.setBooleanValue(true);
            return role.getRoleId();
        }
        int id = getUserId(authName);
        // PUBLIC is a user row but is reported as a role; an unknown name raises 15072 from
        // getUserId.
        isRole.setBooleanValue(id == USER_PUBLIC_ID);
        return id;
    }

    public static boolean isAuthIdDBA(int authId) throws dbexcpException
    {
        return authId == USER_SYSTEM_ADMIN_ID || authId == USER_SYSADMIN_ID
            || authId == ROLE_DBA_ID;
    }

    // User or role name of an auth id, or the id itself when unknown (for messages).
    private static String authNameOrId(int authId)
    {
        // Only user names are tried, so a role id prints as a number. The lookup error is
        // swallowed so that building the message never replaces the privilege error.
        try
        {
            return getUserName(authId);
        }
        catch (dbexcpException e)
        {
            return Integer.toString(authId);
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // Databases
    ///////////////////////////////////////////////////////////////////////

    public static syscatDatabases getDatabase(String databaseName) throws dbexcpException
    {
        syscatDatabases db = new syscatDatabases();
        db.putDatabaseName(databaseName);
        if (!db.selectRow(1))
        {
            // 15021 carries no name.
            throw new dbexcpException(15021);
        }
        return db;
    }

    ///////////////////////////////////////////////////////////////////////
    // Tables
    ///////////////////////////////////////////////////////////////////////

    // Null when the schema has no such table.
    public static syscatTables getTable(String schemaName, String tableName) throws dbexcpException
    {
        // An unknown schema raises 15013 from getSchemaId rather than returning null.
        return getTable(getSchemaId(schemaName), tableName);
    }

    // Null when the schema has no such table.
    public static syscatTables getTable(int schemaId, String tableName) throws dbexcpException
    {
        syscatTables table = new syscatTables();
        table.putSchemaId(schemaId);
        table.putTableName(tableName);
        // Matches on the two fields set, schema id and table name.
        if (!table.selectRow(2))
        {
            return null;
        }
        return table;
    }

    // Null when the schema has no table with that id.
    public static syscatTables getTable(int schemaId, int tableId) throws dbexcpException
    {
        // Table ids are not in the key, so the schema's tables are scanned.
        collxnIEnumerator e = getTables(schemaId);
        while (e.hasMoreElements())
        {
            syscatTables table = (syscatTables) e.nextElement();
            if (table.getTableId() == tableId)
            {
                return table;
            }
        }
        return null;
    }

    // Error 15009 when the schema has no such table.
    public static int getTableId(String schemaName, String tableName) throws dbexcpException
    {
        syscatTables table = getTable(schemaName, tableName);
        if (table == null)
        {
            throw new dbexcpException(15009, new Object[] {schemaName, tableName});
        }
        return table.getTableId();
    }

    // Error 15038 when the schema has no table with that id.
    public static String getTableName(int schemaId, int tableId) throws dbexcpException
    {
        syscatTables table = getTable(schemaId, tableId);
        if (table == null)
        {
            // The message looks up the schema name, which raises 15037 first if the schema is
            // unknown too.
            throw new dbexcpException(15038, new Object[] {getSchemaName(schemaId),
                Integer.toString(tableId)});
        }
        return table.getTableName();
    }

    // The table rows (views included) of a schema, in name order.
    public static collxnIEnumerator getTables(int schemaId) throws dbexcpException
    {
        syscatTables table = new syscatTables();
        table.putSchemaId(schemaId);
        return table.selectRowArray(1).elements();
    }

    public static collxnIEnumerator getTempTables() throws dbexcpException
    {
        return new syscatTempTables().selectRowArray(0).elements();
    }

    public static syscatViews getView(int schemaId, int viewId) throws dbexcpException
    {
        syscatViews view = new syscatViews();
        view.putSchemaId(schemaId);
        view.putViewId(viewId);
        if (!view.selectRow(2))
        {
            return null;
        }
        return view;
    }

    ///////////////////////////////////////////////////////////////////////
    // Constraints
    ///////////////////////////////////////////////////////////////////////

    public static syscatTableConstraints getTableConstraint(int schemaId, int tableId,
                                                            String constraintName)
        throws dbexcpException
    {
        syscatTableConstraints constraint = new syscatTableConstraints();
        constraint.putSchemaId(schemaId);
        constraint.putTableId(tableId);
        constraint.putConstraintName(constraintName);
        // Matches on all three fields set: schema, table and constraint name.
        if (!constraint.selectRow(3))
        {
            return null;
        }
        return constraint;
    }

    public static syscatTableConstraints getTableConstraint(int schemaId, int tableId,
                                                            int constraintId)
        throws dbexcpException
    {
        collxnIEnumerator e = getTableConstraints(schemaId, tableId).elements();
        while (e.hasMoreElements())
        {
            syscatTableConstraints constraint = (syscatTableConstraints) e.nextElement();
            if (constraint.getConstraintId() == constraintId)
            {
                return constraint;
            }
        }
        return null;
    }

    public static collxnVector getTableConstraints(int schemaId, int tableId) throws dbexcpException
    {
        syscatTableConstraints constraint = new syscatTableConstraints();
        constraint.putSchemaId(schemaId);
        constraint.putTableId(tableId);
        return constraint.selectRowArray(2);
    }

    public static collxnIEnumerator getTablePKeysConstraints(int schemaId, int tableId)
        throws dbexcpException
    {
        collxnVector keys = new collxnVector();
        collxnIEnumerator e = getTableConstraints(schemaId, tableId).elements();
        while (e.hasMoreElements())
        {
            syscatTableConstraints constraint = (syscatTableConstraints) e.nextElement();
            // Primary key and unique constraints, with the type compared ignoring case.
            if (constraint.getType().equalsIgnoreCase("P") || constraint.getType().equalsIgnoreCase("U"))
            {
                keys.addElement(constraint);
            }
        }
        return keys.elements();
    }

    // The constraints of the table that use the column: a primary key or unique constraint
    // whose index has it, a foreign key of which it is a column, a check whose condition names
    // it.
    public static collxnIEnumerator getConstraintColumnDependencies(int schemaId, int tableId,
                                                                    int columnId)
        throws dbexcpException
    {
        String column = getColumnName(tableId, columnId);
        collxnVector dependent = new collxnVector();
        collxnIEnumerator e = getTableConstraints(schemaId, tableId).elements();
        while (e.hasMoreElements())
        {
            syscatTableConstraints constraint = (syscatTableConstraints) e.nextElement();
            String type = constraint.getType();
            boolean uses;
            // Primary key and unique constraints are checked through the index that bears the
            // constraint's name; every other type through its stored text at sequence 0.
            if (type.equals("P") || type.equals("U"))
            {
                syscatIndexes index = getIndex(tableId, constraint.getConstraintName());
                // When no index has that name, the constraint is not counted.
                uses = index != null && indexHasColumn(index, columnId);
            }
            else
            {
                uses = namesColumn(getConstraintText(type, constraint.getConstraintId(), 0), column);
            }
            if (uses)
            {
                dependent.addElement(constraint);
            }
        }
        return dependent.elements();
    }

    // Whether the column is a column of a foreign key of the table, or one that a foreign key
    // refers to.
    public static boolean checkReferentialContraints(int schemaId, int tableId, int columnId)
        throws dbexcpException
    {
        String column = getColumnName(tableId, columnId);
        // Every referential row is read: the referencing side is matched on schema and table, the
        // referenced side on table id only.
        collxnIEnumerator e = new syscatReferentialConstraints().selectRowArray(0).elements();
        while (e.hasMoreElements())
        {
            syscatReferentialConstraints key = (syscatReferentialConstraints) e.nextElement();
            if ((key.getConstraintSchemaId() == schemaId && key.getConstraintTableId() == tableId
                 && namesColumn(getConstraintText("R", key.getConstraintId(), 0), column))
                || (key.getReferenceTableId() == tableId
                    && namesColumn(getConstraintText("R", key.getConstraintId(), 1), column)))
            {
                return true;
            }
        }
        return false;
    }

    // The stored text of a check (C: its condition) or foreign key (R: sequence 0 its columns,
    // 1 the referenced columns, separated by commas); empty when there is none.
    // A foreign key keeps its delete rule with its columns, its update rule with the referenced
    // columns, as statement type.
    public static String getConstraintText(String type, int constraintId, int sequence)
        throws dbexcpException
    {
        syscatSQLStatements text = getConstraintStatement(type, constraintId, sequence);
        // A missing statement reads as empty text, which names no column.
        return (text == null) ? "" : text.getSQLText();
    }

    public static syscatSQLStatements getConstraintStatement(String type, int constraintId,
                                                             int sequence)
        throws dbexcpException
    {
        syscatSQLStatements text = new syscatSQLStatements();
        text.putObjectType(type);
        text.putObjectId(constraintId);
        text.putSequence(sequence);
        // All three key fields are set, so at most one row matches.
        return text.selectRow(3) ? text : null;
    }

    // Whether a name of the text (an identifier or a delimited identifier) is the column's.
    private static boolean namesColumn(String text, String column) throws dbexcpException
    {
        parseTokenList tokens = new parseTokenList(text);
        while (!tokens.atEnd())
        {
            // Whole token values compare exactly, so column A is not found in the text AB > 0.
            if (column.equals(tokens.next().getStringValue()))
            {
                return true;
            }
        }
        return false;
    }

    ///////////////////////////////////////////////////////////////////////
    // Routines
    ///////////////////////////////////////////////////////////////////////

    public static syscatRoutines getRoutine(int schemaId, String routineName) throws dbexcpException
    {
        syscatRoutines routine = new syscatRoutines();
        routine.putSchemaId(schemaId);
        routine.putRoutineName(routineName);
        // The first two key fields: schema and routine name.
        if (!routine.selectRow(2))
        {
            return null;
        }
        return routine;
    }

    public static syscatRoutines getSpecificRoutine(int schemaId, String specificName)
        throws dbexcpException
    {
        // The specific name follows the routine name in the key, so it cannot be used as a prefix;
        // the schema's routines are scanned.
        collxnIEnumerator e = getRoutines(schemaId);
        while (e.hasMoreElements())
        {
            syscatRoutines routine = (syscatRoutines) e.nextElement();
            if (routine.getSpecificName().equals(specificName))
            {
                return routine;
            }
        }
        return null;
    }

    public static String getRoutineName(int schemaId, int routineId) throws dbexcpException
    {
        collxnIEnumerator e = getRoutines(schemaId);
        while (e.hasMoreElements())
        {
            syscatRoutines routine = (syscatRoutines) e.nextElement();
            if (routine.getRoutineId() == routineId)
            {
                return routine.getRoutineName();
            }
        }
        // 15023 carries no arguments.
        throw new dbexcpException(15023);
    }

    public static collxnIEnumerator getRoutines(int schemaId) throws dbexcpException
    {
        syscatRoutines routine = new syscatRoutines();
        routine.putSchemaId(schemaId);
        return routine.selectRowArray(1).elements();
    }

    public static int getParameterCount(int schemaId, int routineId) throws dbexcpException
    {
        // Counts only the 232 rows; returns and casts are left out.
        return getParametersOfType(schemaId, routineId, 232).size();
    }

    public static collxnIEnumerator getParametersAll(int schemaId, int routineId)
        throws dbexcpException
    {
        syscatParameters parameter = new syscatParameters();
        parameter.putSchemaId(schemaId);
        parameter.putRoutineId(routineId);
        // Two fields select parameter rows of every kind.
        return parameter.selectRowArray(2).elements();
    }

    public static collxnVector getParametersOnly(int schemaId, int routineId) throws dbexcpException
    {
        return getParametersOfType(schemaId, routineId, 232);
    }

    public static collxnIEnumerator getParametersReturns(int schemaId, int routineId)
        throws dbexcpException
    {
        return getParametersOfType(schemaId, routineId, 234).elements();
    }

    public static collxnIEnumerator getParametersCasts(int schemaId, int routineId)
        throws dbexcpException
    {
        return getParametersOfType(schemaId, routineId, 26).elements();
    }

    // The parameter rows of one kind (232 parameters, 234 returns, 26 casts), in ordinal
    // order.
    private static collxnVector getParametersOfType(int schemaId, int routineId, int parameterType)
        throws dbexcpException
    {
        syscatParameters parameter = new syscatParameters();
        parameter.putSchemaId(schemaId);
        parameter.putRoutineId(routineId);
        parameter.putParameterType(parameterType);
        // Three fields: schema, routine and parameter type, as set above.
        return parameter.selectRowArray(3);
    }

    ///////////////////////////////////////////////////////////////////////
    // Triggers
    ///////////////////////////////////////////////////////////////////////

    public static syscatTriggers getTrigger(int schemaId, String triggerName) throws dbexcpException
    {
        syscatTriggers trigger = new syscatTriggers();
        trigger.putTriggerSchemaId(schemaId);
        trigger.putTriggerName(triggerName);
        if (!trigger.selectRow(2))
        {
            return null;
        }
        return trigger;
    }

    public static collxnIEnumerator getTriggers(int schemaId) throws dbexcpException
    {
        syscatTriggers trigger = new syscatTriggers();
        trigger.putTriggerSchemaId(schemaId);
        return trigger.selectRowArray(1).elements();
    }

    public static collxnIEnumerator getTableTriggers(int tableId) throws dbexcpException
    {
        collxnVector triggers = new collxnVector();
        // The table id is not a key prefix, so every trigger row is read.
        collxnIEnumerator e = new syscatTriggers().selectRowArray(0).elements();
        while (e.hasMoreElements())
        {
            syscatTriggers trigger = (syscatTriggers) e.nextElement();
            if (trigger.getTableId() == tableId)
            {
                triggers.addElement(trigger);
            }
        }
        return triggers.elements();
    }

    public static collxnIEnumerator getTableTriggersConstraints(int tableId, String granularity,
                                                                String time,
                                                                commandInterface command)
        throws dbexcpException
    {
        // The event of the command: INSERT (command id 2) "I", UPDATE (4) "U", DELETE (3) "D".
        String event = null;
        // A null command, or a command with any other id, leaves event null, so triggers of every
        // event are accepted.
        if (command != null)
        {
            switch (command.getCommandId())
            {
                case 2:
                    event = "I";
                    break;
                case 3:
                    event = "D";
                    break;
                case 4:
                    event = "U";
                    break;
                default:
                    break;
            }
        }
        collxnVector triggers = new collxnVector();
        collxnIEnumerator e = getTableTriggers(tableId);
        while (e.hasMoreElements())
        {
            syscatTriggers trigger = (syscatTriggers) e.nextElement();
            // Granularity and time must equal the trigger's values exactly.
            if (granularity.equals(trigger.getGranularity()) && time.equals(trigger.getTime())
                && (event == null || event.equals(trigger.getEvent())))
            {
                triggers.addElement(trigger);
            }
        }
        return triggers.elements();
    }

    public static collxnIEnumerator getTriggersByRoutineId(int routineId) throws dbexcpException
    {
        syscatTriggerRoutineDepend depend = new syscatTriggerRoutineDepend();
        depend.putRoutineId(routineId);
        // The routine's dependency rows are read once, then every trigger is checked against them.
        collxnVector depends = depend.selectRowArray(1);
        collxnVector triggers = new collxnVector();
        collxnIEnumerator e = new syscatTriggers().selectRowArray(0).elements();
        while (e.hasMoreElements())
        {
            syscatTriggers trigger = (syscatTriggers) e.nextElement();
            for (int i = 0; i < depends.size(); i++)
            {
                if (((syscatTriggerRoutineDepend) depends.elementAt(i)).getTriggerId()
                    == trigger.getTriggerId())
                {
                    triggers.addElement(trigger);
                    // Stops at the first match, so a trigger is added at most once even when it
                    // has several dependency rows.
                    break;
                }
            }
        }
        return triggers.elements();
    }

    public static collxnVector getTriggerColumns(int tableId, int triggerId) throws dbexcpException
    {
        syscatTriggerColumns column = new syscatTriggerColumns();
        column.putTableId(tableId);
        column.putTriggerId(triggerId);
        return column.selectRowArray(2);
    }

    public static collxnIEnumerator getTriggerBodyStatements(int triggerId) throws dbexcpException
    {
        syscatSQLStatements statement = new syscatSQLStatements();
        statement.putObjectType("T");
        statement.putObjectId(triggerId);
        // Two fields, object type "T" and the trigger id, select every statement of the trigger's
        // body.
        return statement.selectRowArray(2).elements();
    }

    public static collxnIEnumerator getTableColumnTriggerDepends(int tableId, int columnId)
        throws dbexcpException
    {
        collxnVector depends = new collxnVector();
        syscatTriggerColumns column = new syscatTriggerColumns();
        column.putTableId(tableId);
        // Selects all trigger column rows of the table; the column filter is applied below.
        collxnIEnumerator e = column.selectRowArray(1).elements();
        while (e.hasMoreElements())
        {
            column = (syscatTriggerColumns) e.nextElement();
            if (column.getColumnId() == columnId)
            {
                depends.addElement(column);
            }
        }
        return depends.elements();
    }
}
