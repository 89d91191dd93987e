package com.taldevex.transxn;

import com.taldevex.dbexcp.dbexcpException;

// A global XA transaction id (format id, global id, branch qualifier), and its conversion to and
// from bytes.
//
// Byte form of an array of xids, big-endian: int count, then per xid: int format id, short length
// and bytes of the global id, short length and bytes of the branch qualifier.
public class transxnXid
{
    private int formatId;
    private byte[] globalTransactionId;
    private byte[] branchQualifier;

    public transxnXid(int formatId, byte[] globalTransactionId, byte[] branchQualifier)
    {
        this.formatId = formatId;
        this.globalTransactionId = globalTransactionId;
        this.branchQualifier = branchQualifier;
    }

    public int getFormatId()
    {
        return formatId;
    }

    public byte[] getGlobalTransactionId()
    {
        return globalTransactionId;
    }

    public byte[] getBranchQualifier()
    {
        return branchQualifier;
    }

    // Two xids are the same branch when the format and both ids are equal.
    public boolean equals(Object other)
    {
        if (!(other instanceof transxnXid))
            return false;
        transxnXid xid = (transxnXid) other;
        return formatId == xid.formatId
            && java.util.Arrays.equals(globalTransactionId, xid.globalTransactionId)
            && java.util.Arrays.equals(branchQualifier, xid.branchQualifier);
    }

    public int hashCode()
    {
        // The branch qualifier is left out. Xids equal by equals still hash alike, because equals
        // compares all three parts.
        return formatId ^ java.util.Arrays.hashCode(globalTransactionId);
    }

    public static byte[] xidArrayToBytes(Object[] xids) throws dbexcpException
    {
        // A null array is written as count 0, which is 4 bytes.
        int count = (xids == null) ? 0 : xids.length;
        int size = 4;
        for (int i = 0; i < count; i++)
        {
            transxnXid xid = (transxnXid) xids[i];
            // Example: one xid with a 3-byte global id and a 2-byte qualifier gives 4 + 4 + 2 + 3
            // + 2 + 2 = 17 bytes.
            size += 4 + 2 + lengthOf(xid.globalTransactionId) + 2 + lengthOf(xid.branchQualifier);
        }
        byte[] bytes = new byte[size];
        int pos = putInt(bytes, 0, count);
        for (int i = 0; i < count; i++)
        {
            transxnXid xid = (transxnXid) xids[i];
            pos = putInt(bytes, pos, xid.formatId);
            pos = putBytes(bytes, pos, xid.globalTransactionId);
            pos = putBytes(bytes, pos, xid.branchQualifier);
        }
        return bytes;
    }

    public static transxnXid[] bytesToXidArray(byte[] bytes) throws dbexcpException
    {
        // Fewer than 4 bytes read as no xids, not as an error.
        if (bytes == null || bytes.length < 4)
            return new transxnXid[0];
        try
        {
            int count = getInt(bytes, 0);
            int pos = 4;
            // A negative count, or a length running past the array, fails here or in arraycopy.
            // That failure is reported as error 25000.
            transxnXid[] xids = new transxnXid[count];
            for (int i = 0; i < count; i++)
            {
                int formatId = getInt(bytes, pos);
                pos += 4;
                // Lengths are read unsigned, 0 to 65535.
                int gLength = getShort(bytes, pos);
                byte[] gid = new byte[gLength];
                System.arraycopy(bytes, pos + 2, gid, 0, gLength);
                pos += 2 + gLength;
                int bLength = getShort(bytes, pos);
                byte[] bqual = new byte[bLength];
                System.arraycopy(bytes, pos + 2, bqual, 0, bLength);
                pos += 2 + bLength;
                xids[i] = new transxnXid(formatId, gid, bqual);
            }
            return xids;
        }
        catch (RuntimeException e)
        {
            throw new dbexcpException(25000, "invalid xid list");
        }
    }

    private static int lengthOf(byte[] b)
    {
        // A null id is written as length 0 and read back as an empty array, not null.
        return (b == null) ? 0 : b.length;
    }

    private static int putInt(byte[] b, int pos, int value)
    {
        b[pos] = (byte) (value >>> 24);
        b[pos + 1] = (byte) (value >>> 16);
        b[pos + 2] = (byte) (value >>> 8);
        b[pos + 3] = (byte) value;
        return pos + 4;
    }

    private static int putBytes(byte[] b, int pos, byte[] value)
    {
        int length = lengthOf(value);
        // The length takes two bytes, high byte first, matching getShort.
        b[pos] = (byte) (length >>> 8);
        b[pos + 1] = (byte) length;
        if (length > 0)
            System.arraycopy(value, 0, b, pos + 2, length);
        return pos + 2 + length;
    }

    private static int getInt(byte[] b, int pos)
    {
        return ((b[pos] & 0xff) << 24) | ((b[pos + 1] & 0xff) << 16)
            | ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
    }

    private static int getShort(byte[] b, int pos)
    {
        return ((b[pos] & 0xff) << 8) | (b[pos + 1] & 0xff);
    }
}
