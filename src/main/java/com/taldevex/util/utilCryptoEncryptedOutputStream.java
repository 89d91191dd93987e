package com.taldevex.util;

import java.io.IOException;
import java.io.OutputStream;

import com.taldevex.crypto.cryptoBlockCipher;

// Output stream encrypting, block by block, what it writes to another stream.
public class utilCryptoEncryptedOutputStream extends OutputStream
{
    public utilCryptoEncryptedOutputStream(cryptoBlockCipher cipher, OutputStream out)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void write(int b) throws IOException
    {
        throw new UnsupportedOperationException("gap");
    }
}
