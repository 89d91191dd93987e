package com.taldevex.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

// Looks up messages in resource bundles.
public class i18nManager
{
    // The message of the key in the bundle; the key itself if there is none.
    public static String getString(String bundleName, String key)
    {
        // A missing bundle and a missing key both raise MissingResourceException, so either one
        // shows the key itself instead of failing.
        try
        {
            return ResourceBundle.getBundle(bundleName).getString(key);
        }
        catch (MissingResourceException e)
        {
            return key;
        }
    }

    // The message of the key with {0}, {1}, ... replaced by the arguments.
    public static String getString(String bundleName, String key, Object[] args)
    {
        // A missing key is formatted as the pattern, so its {0}, {1}, ... still take the
        // arguments.
        return MessageFormat.format(getString(bundleName, key), args);
    }
}
