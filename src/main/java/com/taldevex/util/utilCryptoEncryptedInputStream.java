package com.taldevex.util;

import java.io.IOException;
import java.io.InputStream;

import com.taldevex.crypto.cryptoBlockCipher;

// Input stream decrypting, block by block, what it reads from another stream.
public class utilCryptoEncryptedInputStream extends InputStream
{
    public utilCryptoEncryptedInputStream(cryptoBlockCipher cipher, InputStream in)
    {
        throw new UnsupportedOperationException("gap");
    }

    public int read() throws IOException
    {
        throw new UnsupportedOperationException("gap");
    }
}
