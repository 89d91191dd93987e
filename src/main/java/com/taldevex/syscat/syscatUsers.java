package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtDateTime;

// Row of the users system catalog.
// Key: user name. Data: user id, password (stored hash), creation time, default path,
// default role name ("" for none).
public class syscatUsers extends syscatCatalog
{
    private int userId;
    private String userName;
    private String password;
    private dtDateTime creation;
    private String defaultPath;
    /**
     * This starts as "" so a row written before putDefaultRoleName is called stores an empty
     * string rather than null.
     */
    private String defaultRoleName = "";

    public syscatUsers()
    {
    }

    public void putUserId(int userId)
    {
        this.userId = userId;
    }

    public int getUserId()
    {
        return userId;
    }

    public void putUserName(String userName)
    {
        this.userName = userName;
    }

    public String getUserName()
    {
        return userName;
    }

    public void putPassword(String password)
    {
        this.password = password;
    }

    public String getPassword()
    {
        return password;
    }

    public void putCreation(dtDateTime creation)
    {
        this.creation = creation;
    }

    public dtDateTime getCreation()
    {
        return creation;
    }

    public void putDefaultPath(String defaultPath)
    {
        this.defaultPath = defaultPath;
    }

    public String getDefaultPath()
    {
        return defaultPath;
    }

    public void putDefaultRoleName(String defaultRoleName)
    {
        this.defaultRoleName = defaultRoleName;
    }

    public String getDefaultRoleName()
    {
        return defaultRoleName;
    }

    public int getInternalPageId() throws dbexcpException
    {
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(syscatConstants.SYSCAT_USERS);
    }

    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        // userName is the only key field; userId lives in the data part, so key lookups are by
        // name.
        userName = syscatStatic.getKeyString(btreeKey, 0);
    }

    public void extractDataFromBuffer(bufferRange range) throws dbexcpException
    {
        // The read order must mirror constructData: userId, password, creation, defaultPath,
        // defaultRoleName.
        bufferInputStream in = new bufferInputStream(range);
        userId = in.getInt();
        password = syscatStatic.readString(in);
        creation = syscatStatic.readDateTime(in);
        defaultPath = syscatStatic.readString(in);
        defaultRoleName = syscatStatic.readString(in);
        // A null read is turned into "", so a row read from storage never yields a null role name.
        // defaultPath gets no such treatment.
        if (defaultRoleName == null)
        {
            defaultRoleName = "";
        }
    }

    public btreeKey constructKey() throws dbexcpException
    {
        return constructKey(getNumKeyFlds());
    }

    public int getNumKeyFlds()
    {
        return syscatConstants.SYSCAT_NUM_KEY_COLS[syscatConstants.SYSCAT_USERS];
    }

    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        // Any numKeyFlds above 0 adds userName; 0 gives an empty key.
        btreeKey key = new btreeKey();
        if (numKeyFlds > 0)
        {
            syscatStatic.addKeyString(key, userName);
        }
        return key;
    }

    public bufferRange constructData() throws dbexcpException
    {
        // Element order here is the stored layout and must match extractDataFromBuffer field for
        // field.
        return syscatStatic.buildData(new Object[] {
            new Integer(userId), password, creation, defaultPath, defaultRoleName});
    }
}
