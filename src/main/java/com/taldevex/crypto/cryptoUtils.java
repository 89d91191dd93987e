package com.taldevex.crypto;

// Helpers to obtain ciphers.
public class cryptoUtils
{
    // The cipher of the given name keyed by the second argument; null if there is no such cipher.
    public static cryptoBlockCipher getCipherFromName(String name, String key)
    {
        // The name is compared ignoring case, so "tea" also selects this cipher.
        if ("TEA".equalsIgnoreCase(name))
        {
            return new cryptoTeaCipher(key);
        }
        return null;
    }
}
