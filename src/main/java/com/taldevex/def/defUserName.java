package com.taldevex.def;

import com.taldevex.parse.parseToken;

// Name of a user (or role), with the name of its database.
public class defUserName
{
    private parseToken databaseName;
    private parseToken userName;

    public defUserName()
    {
    }

    /**
     * Both tokens are kept as given, and the no-argument constructor leaves them null.
     */
    public defUserName(parseToken databaseName, parseToken userName)
    {
        this.databaseName = databaseName;
        this.userName = userName;
    }

    public parseToken getUserName()
    {
        return userName;
    }
}
