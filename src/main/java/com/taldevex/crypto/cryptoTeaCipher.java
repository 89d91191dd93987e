package com.taldevex.crypto;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

// Block cipher of the TEA family, keyed by a string.
public class cryptoTeaCipher implements cryptoBlockCipher
{
    private static final int DELTA = 0x9E3779B9;
    private static final int ROUNDS = 32;

    // the 128-bit key: the MD5 digest of the key string
    private int[] key = new int[4];

    /**
     * A null key string fails with a NullPointerException before any digest is taken.
     */
    public cryptoTeaCipher(String key)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            for (int i = 0; i < 4; i++)
            {
                // Digest bytes 0-3 become key[0], bytes 4-7 key[1], and so on, each read
                // big-endian.
                this.key[i] = word(digest, 4 * i);
            }
        }
        catch (GeneralSecurityException | UnsupportedEncodingException e)
        {
            // every Java platform has MD5 and UTF-8
            throw new IllegalStateException(e);
        }
    }

    public int getBlockSize()
    {
        return 8;
    }

    /**
     * Both words are read before any byte is written, so in and out may be the same array at the
     * same offset.
     */
    public void encrypt(byte[] in, int inOffset, byte[] out, int outOffset)
    {
        int v0 = word(in, inOffset);
        int v1 = word(in, inOffset + 4);
        int sum = 0;
        for (int i = 0; i < ROUNDS; i++)
        {
            // The sum is advanced before each round, so round one already uses DELTA and round 32
            // uses DELTA * 32.
            sum += DELTA;
            v0 += ((v1 << 4) + key[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + key[1]);
            // v1 is mixed with the v0 of this round, so decrypt must undo v1 before v0.
            v1 += ((v0 << 4) + key[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + key[3]);
        }
        put(v0, out, outOffset);
        put(v1, out, outOffset + 4);
    }

    public void decrypt(byte[] in, int inOffset, byte[] out, int outOffset)
    {
        int v0 = word(in, inOffset);
        int v1 = word(in, inOffset + 4);
        // The int multiplication wraps to 0xC6EF3720, the sum after the last encryption round.
        // Decryption then walks the sum back down to DELTA.
        int sum = DELTA * ROUNDS;
        for (int i = 0; i < ROUNDS; i++)
        {
            v1 -= ((v0 << 4) + key[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + key[3]);
            v0 -= ((v1 << 4) + key[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + key[1]);
            sum -= DELTA;
        }
        put(v0, out, outOffset);
        put(v1, out, outOffset + 4);
    }

    // the big-endian word at offset
    private static int word(byte[] b, int offset)
    {
        // The first byte needs no mask: its sign-extended bits are shifted out of the int.
        return (b[offset] << 24) | ((b[offset + 1] & 0xff) << 16) | ((b[offset + 2] & 0xff) << 8)
            | (b[offset + 3] & 0xff);
    }

    private static void put(int v, byte[] b, int offset)
    {
        b[offset] = (byte) (v >>> 24);
        b[offset + 1] = (byte) (v >>> 16);
        b[offset + 2] = (byte) (v >>> 8);
        b[offset + 3] = (byte) v;
    }
}
