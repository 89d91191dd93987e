package com.taldevex.sort;

import com.taldevex.btree.btreeKey;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;

// Quicksort of btree keys in memory, in the order btreeKey.compareTo gives (descending columns
// are held complemented or flagged in the keys themselves).
//
// Every key is kept in memory: nothing is spilled to external storage yet, whatever the size
// estimate says.
public class sortQuickExternal implements sortISpecification
{
    // Partitions this small are sorted by insertion.
    private static final int INSERTION_LIMIT = 8;

    // Initial room is bounded, the estimates may be far off.
    private static final int MAX_INITIAL_KEYS = 4096;

    /**
     * Holds keys[0..count). A slot is cleared once its key has been read back.
     */
    private btreeKey[] keys;
    private int count = 0;
    /**
     * Index of the next key sortGetNextKey hands out.
     */
    private int next = 0;
    private boolean sorted = false;

    /**
     * Initial room is clamped to 16..4096 and doubles as keys are added.
     */
    private sortQuickExternal(int initialKeys)
    {
        if (initialKeys < 16)
            initialKeys = 16;
        if (initialKeys > MAX_INITIAL_KEYS)
            initialKeys = MAX_INITIAL_KEYS;
        keys = new btreeKey[initialKeys];
    }

    /**
     * A sorter for keys built from an expression list: exprs holds the expressions whose values
     * make up each key, rowSize the estimated bytes per row, numRows the estimated row count.
     * The directions are carried by the keys.
     */
    public static sortISpecification setupExprListSorter(collxnVector exprs, int rowSize,
                                                         double numRows) throws dbexcpException
    {
        // Examples: numRows 1e9 gives 4096; 3.7 truncates to 3 and the constructor raises it to
        // 16. Negative estimates also end at 16.
        int initial = (numRows > MAX_INITIAL_KEYS) ? MAX_INITIAL_KEYS : (int) numRows;
        return new sortQuickExternal(initial);
    }

    // The key is made independent of the row buffers it points into.
    public void sortAddKey(btreeKey key) throws dbexcpException
    {
        if (sorted)
            throw new dbexcpException(dbexcpConstants.dbexcpInternalError,
                " Key added to a sort already done ");
        key.extractKey();
        if (count == keys.length)
        {
            // Doubles the room, e.g. 16 slots become 32 when the 17th key arrives.
            btreeKey[] bigger = new btreeKey[keys.length * 2];
            System.arraycopy(keys, 0, bigger, 0, count);
            keys = bigger;
        }
        keys[count++] = key;
    }

    public void sortGo() throws dbexcpException
    {
        // With no keys this is quickSort(0, -1), which sorts nothing.
        quickSort(0, count - 1);
        sorted = true;
        next = 0;
    }

    public btreeKey sortGetNextKey() throws dbexcpException
    {
        if (!sorted)
            throw new dbexcpException(dbexcpConstants.dbexcpInternalError,
                " Sorted keys read before the sort ");
        // keys is null after sortRelease.
        if (keys == null || next >= count)
            return null;
        btreeKey key = keys[next];
        // Each key is handed out once. The slot is cleared so the array no longer holds the key.
        keys[next++] = null;
        return key;
    }

    public void sortRelease() throws dbexcpException
    {
        keys = null;
        count = 0;
        next = 0;
        // Marked sorted so reads return null instead of throwing, and any later sortAddKey throws.
        sorted = true;
    }

    // Sorts keys[lo..hi]; recursion goes to the smaller part, so the depth stays logarithmic.
    private void quickSort(int lo, int hi) throws dbexcpException
    {
        // Partitions of 9 or more keys are split. Those of 8 or fewer go to insertion sort.
        while (hi - lo >= INSERTION_LIMIT)
        {
            int mid = lo + (hi - lo) / 2;
            // median of three to keys[mid]
            if (keys[mid].compareTo(keys[lo]) < 0)
                swap(mid, lo);
            if (keys[hi].compareTo(keys[lo]) < 0)
                swap(hi, lo);
            if (keys[hi].compareTo(keys[mid]) < 0)
                swap(hi, mid);
            // After the three swaps keys[lo] <= keys[mid] <= keys[hi]. The ends stop both scans
            // inside lo..hi.
            btreeKey pivot = keys[mid];
            int i = lo;
            int j = hi;
            while (i <= j)
            {
                // Strict comparisons stop both scans on keys equal to the pivot, so runs of equal
                // keys are swapped and split evenly.
                while (keys[i].compareTo(pivot) < 0)
                    i++;
                while (pivot.compareTo(keys[j]) < 0)
                    j--;
                if (i <= j)
                {
                    swap(i, j);
                    i++;
                    j--;
                }
            }
            if (j - lo < hi - i)
            {
                quickSort(lo, j);
                lo = i;
            }
            else
            {
                quickSort(i, hi);
                hi = j;
            }
        }
        insertionSort(lo, hi);
    }

    private void insertionSort(int lo, int hi) throws dbexcpException
    {
        for (int i = lo + 1; i <= hi; i++)
        {
            btreeKey k = keys[i];
            int j = i - 1;
            // The strict > keeps equal keys in place during insertion. The partition swaps still
            // make the whole sort unstable.
            while (j >= lo && keys[j].compareTo(k) > 0)
            {
                keys[j + 1] = keys[j];
                j--;
            }
            keys[j + 1] = k;
        }
    }

    private void swap(int a, int b)
    {
        btreeKey t = keys[a];
        keys[a] = keys[b];
        keys[b] = t;
    }
}
