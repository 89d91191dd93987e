package com.taldevex.sp;

import java.security.BasicPermission;

// Permission to load the code of an external routine from the named location.
public class spPermission extends BasicPermission
{
    public spPermission(String name)
    {
        // The name follows BasicPermission rules: an exact name, or a trailing "*" wildcard.
        super(name);
    }
}
