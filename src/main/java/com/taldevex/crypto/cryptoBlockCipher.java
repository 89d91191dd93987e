package com.taldevex.crypto;

// A cipher that encrypts and decrypts fixed-size blocks of bytes.
public interface cryptoBlockCipher
{
    /**
     * Number of bytes that one encrypt or decrypt call reads from in and writes to out.
     */
    int getBlockSize();

    // Encrypts one block of in at inOffset into out at outOffset.
    void encrypt(byte[] in, int inOffset, byte[] out, int outOffset);

    // Decrypts one block of in at inOffset into out at outOffset.
    void decrypt(byte[] in, int inOffset, byte[] out, int outOffset);
}
