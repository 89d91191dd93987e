package com.taldevex.lock;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Lock manager of a database: table, row and page locks held by transactions.
//
// Lock modes: 1 intent share, 2 intent exclusive, 3 share, 4 update, 5 exclusive key (taken on
// index keys around an insert or delete), 6 exclusive. Row locks use 3 to 6, table locks 1 to 6.
// Locks of one transaction never conflict with each other. A transaction holds a count per mode
// on each lock; every grant (result 1) is matched by one releaseLock of the same mode, and all
// locks go when the transaction ends (releaseAllLocks).
//
// Results of getTableLock and getRowLock: 1 granted, 2 already held in a mode covering the request
// (or no open transaction to hold it; nothing to release), 5 not granted because another transaction
// holds a conflicting lock and the caller did not wait. A wait that would close a cycle of waiting
// transactions fails with 84005.
public class lockManager
{
    // lock kinds
    private static final byte TABLE_LOCK = 1;
    private static final byte ROW_LOCK = 2;
    private static final byte PAGE_LOCK = 3;

    // results
    private static final int LOCK_GRANTED = 1;
    private static final int LOCK_HELD = 2;
    private static final int LOCK_NOT_GRANTED = 5;

    // how long one wait lasts before the request is checked again (ms)
    private static final long WAIT_SLICE = 1000;

    // compatible[held][requested], for two different transactions
    private static final boolean[][] compatible = {
        //         0      1      2      3      4      5      6
        /* 0 */ { true,  true,  true,  true,  true,  true,  true  },
        /* 1 */ { true,  true,  true,  true,  true,  true,  false },
        /* 2 */ { true,  true,  true,  false, false, false, false },
        /* 3 */ { true,  true,  false, true,  true,  false, false },
        /* 4 */ { true,  true,  false, true,  false, false, false },
        /* 5 */ { true,  true,  false, false, false, false, false },
        /* 6 */ { true,  false, false, false, false, false, false },
    };

    // lockName -> lockEntry
    private Hashtable locks = new Hashtable();

    // transxnBase -> Vector of the lockEntry objects it holds
    private Hashtable heldByTxn = new Hashtable();

    // transxnBase -> lockRequest it waits for
    private Hashtable waiting = new Hashtable();

    public static lockManager getLockManager()
    {
        return sessionManager.getCurrentDatabase().getLockManager();
    }

    public int getTableLock(transxnBase txn, lockKey key, byte mode, boolean wait,
        boolean instant) throws dbexcpException
    {
        return getLock(txn, new lockName(TABLE_LOCK, key.getId(), null), mode, wait, instant);
    }

    public int getRowLock(transxnBase txn, lockKey key, byte mode, boolean wait,
        boolean instant) throws dbexcpException
    {
        return getLock(txn, nameOf(key), mode, wait, instant);
    }

    public synchronized void releaseLock(transxnBase txn, lockKey key, byte mode)
    {
        txn = resolve(txn);
        if (txn == null)
            return;
        lockEntry entry = (lockEntry) locks.get(nameOf(key));
        if (entry == null)
            return;
        lockHolder holder = entry.find(txn);
        if (holder == null || mode < 0 || mode > 6 || holder.counts[mode] == 0)
            return;
        --holder.counts[mode];
        if (holder.isEmpty())
            dropHolder(entry, holder);
        notifyAll();
    }

    public synchronized void downGradeLock(transxnBase txn, lockKey key, byte mode, byte newMode)
    {
        txn = resolve(txn);
        if (txn == null)
            return;
        lockEntry entry = (lockEntry) locks.get(nameOf(key));
        if (entry == null)
            return;
        lockHolder holder = entry.find(txn);
        if (holder == null || mode < 0 || mode > 6 || holder.counts[mode] == 0
            || newMode < 0 || newMode > 6)
            return;
        --holder.counts[mode];
        ++holder.counts[newMode];
        notifyAll();
    }

    /**
     * True when a transaction other than the given one holds a lock on the key.
     */
    public synchronized boolean isKeyLocked(transxnBase txn, lockKey key) throws dbexcpException
    {
        txn = resolve(txn);
        lockEntry entry = (lockEntry) locks.get(nameOf(key));
        if (entry == null)
            return false;
        for (int i = 0; i < entry.holders.size(); i++)
        {
            if (((lockHolder) entry.holders.elementAt(i)).txn != txn)
                return true;
        }
        return false;
    }

    /**
     * True when any transaction holds a lock on the key.
     */
    public synchronized boolean isRowLocked(lockKey key) throws dbexcpException
    {
        lockEntry entry = (lockEntry) locks.get(nameOf(key));
        return entry != null && entry.holders.size() > 0;
    }

    /**
     * The strongest mode the transaction holds on the table, 0 if none.
     */
    public synchronized byte getTableLockMode(transxnBase txn, int tableId)
    {
        txn = resolve(txn);
        if (txn == null)
            return 0;
        lockEntry entry = (lockEntry) locks.get(new lockName(TABLE_LOCK, tableId, null));
        if (entry == null)
            return 0;
        lockHolder holder = entry.find(txn);
        return holder == null ? 0 : holder.strongestMode();
    }

    /**
     * True when a table lock held in heldMode makes a row lock of the given mode unnecessary.
     */
    public boolean checkHoldingHigherTableLock(byte mode, byte heldMode)
    {
        switch (heldMode)
        {
            case 6:
                return true;
            case 5:
            case 4:
                // others may still hold intent share, and so share locks on rows
                return mode == 3 || mode == 4;
            case 3:
                return mode == 3;
            default:
                return false;
        }
    }

    /**
     * Records an exclusive lock of the transaction on a page of the table named by the key.
     */
    public synchronized void putPageLock(lockKey key, int pageId, transxnBase txn)
        throws dbexcpException
    {
        txn = resolve(txn);
        if (txn == null || txn.getTRNState() == 3)
            return;
        lockName name = new lockName(PAGE_LOCK, pageId, intBytes(key.getId()));
        lockEntry entry = entryFor(name);
        lockHolder holder = entry.find(txn);
        if (holder == null)
            holder = addHolder(entry, txn);
        ++holder.counts[6];
    }

    /**
     * Releases every lock of the transaction; called when it ends.
     */
    public synchronized void releaseAllLocks(transxnBase txn)
    {
        if (txn == null)
            return;
        Vector held = (Vector) heldByTxn.remove(txn);
        if (held != null)
        {
            for (int i = 0; i < held.size(); i++)
            {
                lockEntry entry = (lockEntry) held.elementAt(i);
                lockHolder holder = entry.find(txn);
                if (holder != null)
                {
                    entry.holders.removeElement(holder);
                    if (entry.holders.size() == 0)
                        locks.remove(entry.name);
                }
            }
        }
        waiting.remove(txn);
        notifyAll();
    }

    public synchronized String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Locks: ").append(locks.size()).append("\n");
        Enumeration e = locks.elements();
        while (e.hasMoreElements())
        {
            lockEntry entry = (lockEntry) e.nextElement();
            sb.append("  ").append(entry.name.toString()).append(":");
            for (int i = 0; i < entry.holders.size(); i++)
            {
                lockHolder holder = (lockHolder) entry.holders.elementAt(i);
                sb.append(" txn ").append(holder.txn.getTransactionId()).append(" mode");
                for (int m = 1; m <= 6; m++)
                {
                    if (holder.counts[m] > 0)
                        sb.append(' ').append(m).append('x').append(holder.counts[m]);
                }
            }
            sb.append("\n");
        }
        Enumeration w = waiting.keys();
        while (w.hasMoreElements())
        {
            transxnBase txn = (transxnBase) w.nextElement();
            lockRequest req = (lockRequest) waiting.get(txn);
            sb.append("  txn ").append(txn.getTransactionId()).append(" waits for mode ")
                .append(req.mode).append(" on ").append(req.name.toString()).append("\n");
        }
        return sb.toString();
    }

    ////////////// helpers //////////////

    private synchronized int getLock(transxnBase txn, lockName name, byte mode, boolean wait,
        boolean instant) throws dbexcpException
    {
        txn = resolve(txn);
        // an ended transaction could never release the lock
        if (txn == null || txn.getTRNState() == 3 || mode <= 0 || mode > 6)
            return LOCK_HELD;
        while (true)
        {
            lockEntry entry = (lockEntry) locks.get(name);
            lockHolder holder = (entry == null) ? null : entry.find(txn);
            if (holder != null && holder.covers(mode))
                return LOCK_HELD;
            if (entry == null || blockers(entry, txn, mode).size() == 0)
            {
                if (instant)
                    return LOCK_GRANTED;
                if (entry == null)
                    entry = entryFor(name);
                if (holder == null)
                    holder = addHolder(entry, txn);
                ++holder.counts[mode];
                return LOCK_GRANTED;
            }
            if (!wait)
                return LOCK_NOT_GRANTED;

            waiting.put(txn, new lockRequest(name, mode));
            try
            {
                if (closesCycle(txn))
                    throw new dbexcpException(84005);
                try
                {
                    wait(WAIT_SLICE);
                }
                catch (InterruptedException ie)
                {
                    throw new dbexcpException(84000);
                }
                // a cancelled or timed out statement stops waiting
                session sess = sessionManager.getCurrentSession();
                if (sess != null)
                    sess.validateStatement();
            }
            finally
            {
                waiting.remove(txn);
            }
        }
    }

    // Transactions other than txn holding a mode on the entry that conflicts with mode.
    private Vector blockers(lockEntry entry, transxnBase txn, byte mode)
    {
        Vector result = new Vector();
        for (int i = 0; i < entry.holders.size(); i++)
        {
            lockHolder other = (lockHolder) entry.holders.elementAt(i);
            if (other.txn == txn)
                continue;
            for (int m = 1; m <= 6; m++)
            {
                if (other.counts[m] > 0 && !compatible[m][mode])
                {
                    result.addElement(other.txn);
                    break;
                }
            }
        }
        return result;
    }

    // True when txn, through the transactions it waits for, waits for itself.
    private boolean closesCycle(transxnBase txn)
    {
        Vector visited = new Vector();
        Vector pending = new Vector();
        pending.addElement(txn);
        while (pending.size() > 0)
        {
            transxnBase t = (transxnBase) pending.elementAt(pending.size() - 1);
            pending.removeElementAt(pending.size() - 1);
            lockRequest req = (lockRequest) waiting.get(t);
            if (req == null)
                continue;
            lockEntry entry = (lockEntry) locks.get(req.name);
            if (entry == null)
                continue;
            Vector b = blockers(entry, t, req.mode);
            for (int i = 0; i < b.size(); i++)
            {
                Object blocker = b.elementAt(i);
                if (blocker == txn)
                    return true;
                if (!visited.contains(blocker))
                {
                    visited.addElement(blocker);
                    pending.addElement(blocker);
                }
            }
        }
        return false;
    }

    private lockEntry entryFor(lockName name)
    {
        lockEntry entry = (lockEntry) locks.get(name);
        if (entry == null)
        {
            entry = new lockEntry(name);
            locks.put(name, entry);
        }
        return entry;
    }

    private lockHolder addHolder(lockEntry entry, transxnBase txn)
    {
        lockHolder holder = new lockHolder(txn);
        entry.holders.addElement(holder);
        Vector held = (Vector) heldByTxn.get(txn);
        if (held == null)
        {
            held = new Vector();
            heldByTxn.put(txn, held);
        }
        held.addElement(entry);
        return holder;
    }

    private void dropHolder(lockEntry entry, lockHolder holder)
    {
        entry.holders.removeElement(holder);
        if (entry.holders.size() == 0)
            locks.remove(entry.name);
        Vector held = (Vector) heldByTxn.get(holder.txn);
        if (held != null)
        {
            held.removeElement(entry);
            if (held.size() == 0)
                heldByTxn.remove(holder.txn);
        }
    }

    // A lock request without a transaction is made for the current transaction.
    private static transxnBase resolve(transxnBase txn)
    {
        if (txn != null)
            return txn;
        if (sessionManager.getCurrentSession() == null)
            return null;
        return transxnManager.getTxnManager().getCurrentTransaction();
    }

    private static lockName nameOf(lockKey key)
    {
        if (key.isRowKey())
            return new lockName(ROW_LOCK, key.getId(), key.getKeyBytes());
        return new lockName(TABLE_LOCK, key.getId(), null);
    }

    private static byte[] intBytes(int value)
    {
        return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8),
            (byte) value };
    }

    // Identity of a lock: kind, id and the bytes naming the row (copied).
    private static final class lockName
    {
        final byte kind;
        final int id;
        final byte[] bytes;
        final int hash;

        lockName(byte kind, int id, byte[] bytes)
        {
            this.kind = kind;
            this.id = id;
            this.bytes = bytes;
            int h = kind * 31 + id;
            if (bytes != null)
            {
                for (int i = 0; i < bytes.length; i++)
                    h = h * 31 + bytes[i];
            }
            hash = h;
        }

        public boolean equals(Object obj)
        {
            if (!(obj instanceof lockName))
                return false;
            lockName other = (lockName) obj;
            return kind == other.kind && id == other.id
                && java.util.Arrays.equals(bytes, other.bytes);
        }

        public int hashCode()
        {
            return hash;
        }

        public String toString()
        {
            StringBuffer sb = new StringBuffer();
            sb.append(kind == TABLE_LOCK ? "table " : (kind == ROW_LOCK ? "row " : "page "));
            sb.append(id);
            if (bytes != null)
            {
                sb.append(" [");
                for (int i = 0; i < bytes.length; i++)
                {
                    int b = bytes[i] & 0xFF;
                    sb.append(Character.forDigit(b >> 4, 16)).append(Character.forDigit(b & 15, 16));
                }
                sb.append(']');
            }
            return sb.toString();
        }
    }

    // A lock and the transactions holding it.
    private static final class lockEntry
    {
        final lockName name;
        final Vector holders = new Vector();

        lockEntry(lockName name)
        {
            this.name = name;
        }

        lockHolder find(transxnBase txn)
        {
            for (int i = 0; i < holders.size(); i++)
            {
                lockHolder holder = (lockHolder) holders.elementAt(i);
                if (holder.txn == txn)
                    return holder;
            }
            return null;
        }
    }

    // The modes one transaction holds on one lock, with a count per mode.
    private static final class lockHolder
    {
        final transxnBase txn;
        final int[] counts = new int[7];

        lockHolder(transxnBase txn)
        {
            this.txn = txn;
        }

        boolean isEmpty()
        {
            for (int m = 1; m <= 6; m++)
            {
                if (counts[m] > 0)
                    return false;
            }
            return true;
        }

        byte strongestMode()
        {
            for (int m = 6; m >= 1; m--)
            {
                if (counts[m] > 0)
                    return (byte) m;
            }
            return 0;
        }

        // A held mode covers a request when it allows at least as much to this transaction and
        // as little to others.
        boolean covers(byte mode)
        {
            if (counts[mode] > 0 || counts[6] > 0)
                return true;
            switch (mode)
            {
                case 1:
                    return counts[2] > 0 || counts[3] > 0 || counts[4] > 0 || counts[5] > 0;
                case 3:
                    return counts[4] > 0 || counts[5] > 0;
                case 4:
                    return counts[5] > 0;
                default:
                    return false;
            }
        }
    }

    // What a waiting transaction asked for.
    private static final class lockRequest
    {
        final lockName name;
        final byte mode;

        lockRequest(lockName name, byte mode)
        {
            this.name = name;
            this.mode = mode;
        }
    }
}
