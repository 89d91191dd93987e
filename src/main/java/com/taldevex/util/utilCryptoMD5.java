/*
 * Computes an MD5 digest incrementally and returns it as an upper-case hex string. Callers pass
 * bytes through either update overload, which copy them into a 64-byte buffer. Each time that
 * buffer fills, its bytes become sixteen little-endian words that processBlock folds into the
 * four-word state. digest pads the message, appends the 64-bit bit count, processes the last block
 * and writes the state back into the first 16 buffer bytes. It then formats those bytes and
 * resets, so one instance can hash several messages one after another. An instance holds mutable
 * state, so it should be used by one thread at a time.
 */
package com.taldevex.util;

public class utilCryptoMD5
{

    /**
     * Wraps the byte in a one-element array so single bytes take the same buffering path as
     * arrays.
     */
    public void update(byte myByte) {
        byte[] pb = new byte[1];
        pb[0] = myByte;
        update(pb, 0, pb.length);
    }

    public String digest()
    {
        padMessage();
        StringBuffer tempBuff = new StringBuffer();
        for(int i = 0; i < DIGEST_LENGTH; i++){
            tempBuff.append(Integer.toHexString(unsignedByte(buffer[i])));
        }
        // Without the reset, a second digest would continue from the finished state and bit count
        // instead of starting a new message.
        reset();
        return tempBuff.toString().toUpperCase();
    }

    /**
     * Maps a signed byte onto 0..255, so -1 (0xFF) becomes 255 and toHexString prints "ff" rather
     * than the sign-extended "ffffffff".
     */
    private short unsignedByte(byte b)
    {
        short val = (short)b;
        val &= 255;
        return val;
    }

    /**
     * Bitwise select: each bit comes from Y where X has a 1 and from Z where X has a 0.
     */
    private final static int mixF(int X, int Y, int Z)
    {
        return X & Y | ~X & Z;
    }

    /**
     * The same bitwise select, but with Z choosing between X (where Z is 1) and Y (where Z is 0).
     */
    private final static int mixG(int X, int Y, int Z)
    {
        return X & Z | Y & ~Z;
    }

    private final static int mixH(int X, int Y, int Z)
    {
        return X ^ Y ^ Z;
    }

    private final static int mixI(int X, int Y, int Z)
    {
        return Y ^ (X | ~Z);
    }

    /**
     * The unsigned shift >>> brings the top n bits in at the bottom with no sign fill; n must be
     * in 1..31, and the callers pass 4 to 23.
     */
    private final static int rotateLeft(int word, int n)
    {
        return word << n | word >>> 32 - n;
    }

    /**
     * Adds the mixed value of the other three words, the message word Mi and the constant Ti to A,
     * rotates by s, then adds B; int overflow wraps modulo 2^32 as the hash requires. stepG, stepH
     * and stepI differ only in the mix function.
     */
    private final static int stepF(int A, int B, int C, int D, int Mi, int s, int Ti)
    {
        return rotateLeft(A + (mixF(B, C, D) + Mi + Ti), s) + B;
    }

    private final static int stepG(int A, int B, int C, int D, int Mi, int s, int Ti)
    {
        return rotateLeft(A + (mixG(B, C, D) + Mi + Ti), s) + B;
    }

    private final static int stepH(int A, int B, int C, int D, int Mi, int s, int Ti)
    {
        return rotateLeft(A + (mixH(B, C, D) + Mi + Ti), s) + B;
    }

    private final static int stepI(int A, int B, int C, int D, int Mi, int s, int Ti)
    {
        return rotateLeft(A + (mixI(B, C, D) + Mi + Ti), s) + B;
    }

    /**
     * Called by the constructor and after every digest, so each message starts from the same
     * chaining values with a zero count and an empty buffer.
     */
    private void reset()
    {
        bitCount = 0L;
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        for(int i = 0; i < 64; i++)
            buffer[i] = 0;

    }

    public utilCryptoMD5()
    {
        // The arrays must exist before reset runs, since reset writes into both.
        state = new int[4];
        buffer = new byte[64];
        reset();
    }

    public void update(byte buffer[], int offset, int length)
    {
        // The fill position is the byte count mod 64: after 70 bytes bitCount is 560, 560 >> 3 =
        // 70, and 70 & 63 = 6.
        int bufferIndex = (int)((bitCount >> 3) & 63L);
        bitCount += (long)(length << 3);
        while(length-- != 0) 
        {
            // The parameter buffer hides the field of the same name, so this.buffer is needed to
            // reach the field.
            this.buffer[bufferIndex++] = buffer[offset++];
            if(bufferIndex == 64)
            {
                int block[] = new int[16];
                int j = 0;
                for(int i = 0; i < 16; j += 4)
                {
                    // Little-endian packing: byte j is the low byte and j + 3 the high one; & 0xff
                    // stops a negative byte from sign-extending into the upper bits.
                    block[i] = (this.buffer[j + 3] & 0xff) << 24 | (this.buffer[j + 2] & 0xff) << 16 | (this.buffer[j + 1] & 0xff) << 8 | this.buffer[j] & 0xff;
                    i++;
                }

                processBlock(block);
                // The old block bytes stay in the buffer and are overwritten as new input arrives.
                bufferIndex = 0;
            }
        }
    }

    private void padMessage()
    {
        int X[] = new int[16];
        // The length words are captured before padding because the update call below also counts
        // the padding bits.
        X[14] = (int)(bitCount & 4294967295L);
        X[15] = (int)(bitCount >>> 32 & 4294967295L);
        int index = (int)(bitCount >> 3 & 63L);
        // Pads to 56 mod 64, leaving 8 bytes for the length. Index 10 adds 46 bytes; index 60 adds
        // 60, which completes one block inside update and leaves 56 buffered. At least 1 and at
        // most 64 bytes are always added.
        int padLen = index < 56 ? 56 - index : 120 - index;
        update(PADDING, 0, padLen);
        int j = 0;
        // Only 14 words come from the buffer; words 14 and 15 are the bit-count words set above.
        for(int i = 0; i < 14; j += 4)
        {
            X[i] = (buffer[j + 3] & 0xff) << 24 | (buffer[j + 2] & 0xff) << 16 | (buffer[j + 1] & 0xff) << 8 | buffer[j] & 0xff;
            i++;
        }
        processBlock(X);
        j = 0;
        // Writes each state word back least significant byte first, giving the 16 bytes that
        // digest formats.
        for(int i = 0; i < 4; j += 4)
        {
            buffer[j] = (byte)(state[i] & 0xff);
            buffer[j + 1] = (byte)(state[i] >> 8 & 0xff);
            buffer[j + 2] = (byte)(state[i] >> 16 & 0xff);
            buffer[j + 3] = (byte)(state[i] >> 24 & 0xff);
            i++;
        }

    }

    /**
     * Four rounds of sixteen steps each, using a different mix function and message-word order per
     * round. The results are added into state so each block chains onto the blocks before it.
     */
    private void processBlock(int X[])
    {
        int A = state[0];
        int B = state[1];
        int C = state[2];
        int D = state[3];
        A = stepF(A, B, C, D, X[0], 7, 0xd76aa478);
        D = stepF(D, A, B, C, X[1], 12, 0xe8c7b756);
        C = stepF(C, D, A, B, X[2], 17, 0x242070db);
        B = stepF(B, C, D, A, X[3], 22, 0xc1bdceee);
        A = stepF(A, B, C, D, X[4], 7, 0xf57c0faf);
        D = stepF(D, A, B, C, X[5], 12, 0x4787c62a);
        C = stepF(C, D, A, B, X[6], 17, 0xa8304613);
        B = stepF(B, C, D, A, X[7], 22, 0xfd469501);
        A = stepF(A, B, C, D, X[8], 7, 0x698098d8);
        D = stepF(D, A, B, C, X[9], 12, 0x8b44f7af);
        C = stepF(C, D, A, B, X[10], 17, 0xffff5bb1);
        B = stepF(B, C, D, A, X[11], 22, 0x895cd7be);
        A = stepF(A, B, C, D, X[12], 7, 0x6b901122);
        D = stepF(D, A, B, C, X[13], 12, 0xfd987193);
        C = stepF(C, D, A, B, X[14], 17, 0xa679438e);
        B = stepF(B, C, D, A, X[15], 22, 0x49b40821);
        A = stepG(A, B, C, D, X[1], 5, 0xf61e2562);
        D = stepG(D, A, B, C, X[6], 9, 0xc040b340);
        C = stepG(C, D, A, B, X[11], 14, 0x265e5a51);
        B = stepG(B, C, D, A, X[0], 20, 0xe9b6c7aa);
        A = stepG(A, B, C, D, X[5], 5, 0xd62f105d);
        D = stepG(D, A, B, C, X[10], 9, 0x2441453);
        C = stepG(C, D, A, B, X[15], 14, 0xd8a1e681);
        B = stepG(B, C, D, A, X[4], 20, 0xe7d3fbc8);
        A = stepG(A, B, C, D, X[9], 5, 0x21e1cde6);
        D = stepG(D, A, B, C, X[14], 9, 0xc33707d6);
        C = stepG(C, D, A, B, X[3], 14, 0xf4d50d87);
        B = stepG(B, C, D, A, X[8], 20, 0x455a14ed);
        A = stepG(A, B, C, D, X[13], 5, 0xa9e3e905);
        D = stepG(D, A, B, C, X[2], 9, 0xfcefa3f8);
        C = stepG(C, D, A, B, X[7], 14, 0x676f02d9);
        B = stepG(B, C, D, A, X[12], 20, 0x8d2a4c8a);
        A = stepH(A, B, C, D, X[5], 4, 0xfffa3942);
        D = stepH(D, A, B, C, X[8], 11, 0x8771f681);
        C = stepH(C, D, A, B, X[11], 16, 0x6d9d6122);
        B = stepH(B, C, D, A, X[14], 23, 0xfde5380c);
        A = stepH(A, B, C, D, X[1], 4, 0xa4beea44);
        D = stepH(D, A, B, C, X[4], 11, 0x4bdecfa9);
        C = stepH(C, D, A, B, X[7], 16, 0xf6bb4b60);
        B = stepH(B, C, D, A, X[10], 23, 0xbebfbc70);
        A = stepH(A, B, C, D, X[13], 4, 0x289b7ec6);
        D = stepH(D, A, B, C, X[0], 11, 0xeaa127fa);
        C = stepH(C, D, A, B, X[3], 16, 0xd4ef3085);
        B = stepH(B, C, D, A, X[6], 23, 0x4881d05);
        A = stepH(A, B, C, D, X[9], 4, 0xd9d4d039);
        D = stepH(D, A, B, C, X[12], 11, 0xe6db99e5);
        C = stepH(C, D, A, B, X[15], 16, 0x1fa27cf8);
        B = stepH(B, C, D, A, X[2], 23, 0xc4ac5665);
        A = stepI(A, B, C, D, X[0], 6, 0xf4292244);
        D = stepI(D, A, B, C, X[7], 10, 0x432aff97);
        C = stepI(C, D, A, B, X[14], 15, 0xab9423a7);
        B = stepI(B, C, D, A, X[5], 21, 0xfc93a039);
        A = stepI(A, B, C, D, X[12], 6, 0x655b59c3);
        D = stepI(D, A, B, C, X[3], 10, 0x8f0ccc92);
        C = stepI(C, D, A, B, X[10], 15, 0xffeff47d);
        B = stepI(B, C, D, A, X[1], 21, 0x85845dd1);
        A = stepI(A, B, C, D, X[8], 6, 0x6fa87e4f);
        D = stepI(D, A, B, C, X[15], 10, 0xfe2ce6e0);
        C = stepI(C, D, A, B, X[6], 15, 0xa3014314);
        B = stepI(B, C, D, A, X[13], 21, 0x4e0811a1);
        A = stepI(A, B, C, D, X[4], 6, 0xf7537e82);
        D = stepI(D, A, B, C, X[11], 10, 0xbd3af235);
        C = stepI(C, D, A, B, X[2], 15, 0x2ad7d2bb);
        B = stepI(B, C, D, A, X[9], 21, 0xeb86d391);
        state[0] += A;
        state[1] += B;
        state[2] += C;
        state[3] += D;
    }

    /**
     * Hashes the platform-default encoding of the first argument and prints the digest; it throws
     * ArrayIndexOutOfBoundsException when no argument is given.
     */
    public static void main(String args[])
    {
        utilCryptoMD5 md5 = new utilCryptoMD5();
        md5.update(args[0].getBytes(), 0, args[0].getBytes().length);
        System.out.println(md5.digest());
    }

    private int state[];
    /**
     * Total input length in bits; its low bits also give the fill position within the buffer.
     */
    private long bitCount;
    /**
     * Holds the partial input block, and after padMessage the 16 digest bytes.
     */
    private byte buffer[];
    private static final int DIGEST_LENGTH = 16;
    /**
     * 64 bytes long because padMessage can take up to 64 bytes of padding; only the first byte is
     * nonzero.
     */
    private static final byte PADDING[] = {
        -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        0, 0, 0, 0
    };
    private static final int ROUND1_SHIFT_A = 7;
    private static final int ROUND1_SHIFT_B = 12;
    private static final int ROUND1_SHIFT_C = 17;
    private static final int ROUND1_SHIFT_D = 22;
    private static final int ROUND2_SHIFT_A = 5;
    private static final int ROUND2_SHIFT_B = 9;
    private static final int ROUND2_SHIFT_C = 14;
    private static final int ROUND2_SHIFT_D = 20;
    private static final int ROUND3_SHIFT_A = 4;
    private static final int ROUND3_SHIFT_B = 11;
    private static final int ROUND3_SHIFT_C = 16;
    private static final int ROUND3_SHIFT_D = 23;
    private static final int ROUND4_SHIFT_A = 6;
    private static final int ROUND4_SHIFT_B = 10;
    private static final int ROUND4_SHIFT_C = 15;
    private static final int ROUND4_SHIFT_D = 21;
}
