package com.taldevex.dbga;

import java.util.Properties;

// Settings holder: key/value pairs, falling back to a parent holder for missing keys.
public class dbgaIniProps
{
    final Properties values;

    protected dbgaIniProps(dbgaIniProps parent)
    {
        // The parent is only read. Setting a key here never changes the parent.
        values = new Properties(parent == null ? null : parent.values);
    }

    void setValue(String key, String value)
    {
        values.setProperty(key, value);
    }

    // Returns the value of the key, or null if it has none.
    public String getStrValue(String key)
    {
        String value = values.getProperty(key);
        // Values are trimmed: " 10 " gives "10".
        return value == null ? null : value.trim();
    }

    // Returns the value of the key as an int; 0 if it has none or it is not a number.
    public int getIntValue(String key)
    {
        String value = getStrValue(key);
        if (value == null)
        {
            return 0;
        }
        try
        {
            // "abc" or an empty value gives 0, so 0 cannot be told from a missing key.
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    // Returns true only if the value of the key is "true" (any case).
    public boolean getBooleanValue(String key)
    {
        // A missing key gives false.
        return "true".equalsIgnoreCase(getStrValue(key));
    }
}
