package com.taldevex.crypto;

// Block cipher of the TEA family, keyed by a string.
public class cryptoTeaCipher implements cryptoBlockCipher
{
    public cryptoTeaCipher(String key)
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getBlockSize()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void encrypt(byte[] in, int inOffset, byte[] out, int outOffset)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void decrypt(byte[] in, int inOffset, byte[] out, int outOffset)
    {
        throw new UnsupportedOperationException("gap");
    }
}
