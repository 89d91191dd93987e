package com.taldevex.replication;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.wal.walLSN;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.BufferedOutputStream;

// List of LSNs, filled first and then read back last first; entries past the memory size go to a
// temp file.
public class replicationLSNList
{
    private walLSN[] memory;
    private int count = 0;
    private File tempFile;
    private DataOutputStream spill;
    private RandomAccessFile spilled;
    private long spilledEnd = 0;

    public replicationLSNList(int memorySize, File tempFile) throws dbexcpException
    {
        memory = new walLSN[memorySize];
        this.tempFile = tempFile;
    }

    public void add(walLSN lsn) throws dbexcpException
    {
        if (count < memory.length)
        {
            memory[count++] = lsn;
            return;
        }
        try
        {
            if (spill == null)
                spill = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tempFile)));
            spill.writeInt(lsn.getFileNumber());
            spill.writeInt(lsn.getBytesOffset());
        }
        catch (IOException e)
        {
            throw new dbexcpException(75000, new Object[] { tempFile + ": " + e.getMessage() });
        }
    }

    public void stopAddStartEnumerate() throws dbexcpException
    {
        if (spill == null)
            return;
        try
        {
            spill.close();
            spill = null;
            spilled = new RandomAccessFile(tempFile, "r");
            spilledEnd = spilled.length();
        }
        catch (IOException e)
        {
            throw new dbexcpException(75000, new Object[] { tempFile + ": " + e.getMessage() });
        }
    }

    // The LSNs in the reverse of the order they were added (the spilled ones from the file's
    // end, then memory), so LSNs added walking the log backward come back ascending; null after
    // the first.
    public walLSN nextLSN() throws dbexcpException
    {
        if (spilledEnd == 0)
            return count > 0 ? memory[--count] : null;
        try
        {
            spilledEnd -= 8;
            spilled.seek(spilledEnd);
            return new walLSN(spilled.readInt(), spilled.readInt());
        }
        catch (IOException e)
        {
            throw new dbexcpException(75000, new Object[] { tempFile + ": " + e.getMessage() });
        }
    }

    public void close() throws dbexcpException
    {
        try
        {
            if (spill != null)
                spill.close();
            if (spilled != null)
                spilled.close();
        }
        catch (IOException e)
        {
            // the file goes anyway
        }
        spill = null;
        spilled = null;
        tempFile.delete();
    }
}
