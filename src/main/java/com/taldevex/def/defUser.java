package com.taldevex.def;

import com.taldevex.parse.parseToken;

// Definition of a user: name, password and database.
public class defUser
{
    private defUserName userName;
    private parseToken password;
    private defDatabaseName databaseName;

    /**
     * All three fields stay null until set.
     */
    public defUser()
    {
    }

    /**
     * The database name is not set here and stays null until setDatabaseName.
     */
    public defUser(defUserName userName, parseToken password)
    {
        this.userName = userName;
        this.password = password;
    }

    public defUserName getUserName()
    {
        return userName;
    }

    public void setUserName(defUserName userName)
    {
        this.userName = userName;
    }

    public parseToken getPassword()
    {
        return password;
    }

    public void setPassword(parseToken password)
    {
        this.password = password;
    }

    public void setDatabaseName(defDatabaseName databaseName)
    {
        this.databaseName = databaseName;
    }
}
