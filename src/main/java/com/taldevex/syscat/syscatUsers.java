package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtDateTime;

// Row of the users system catalog.
public class syscatUsers extends syscatCatalog
{
    private int userId;
    private String userName;
    private String password;
    private dtDateTime creation;
    private String defaultPath;
    private String defaultRoleName;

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

    public void putPassword(String password)
    {
        this.password = password;
    }

    public void putCreation(dtDateTime creation)
    {
        this.creation = creation;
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
        throw new UnsupportedOperationException("gap");
    }

    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void extractDataFromBuffer(bufferRange range) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public btreeKey constructKey() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getNumKeyFlds()
    {
        throw new UnsupportedOperationException("gap");
    }

    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public bufferRange constructData() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
