/*
 * Holds one SQL string with its arguments, so a query can be built once and bound onto a statement
 * later. Instances are recycled through a static pool keyed by capacity. obtain takes the smallest
 * pooled instance whose capacity covers the argument count, or allocates one of exactly that size.
 * The bind methods record a type and value at a one-based index, and bindTo replays indices 1 to
 * bindCount onto the program. release puts the instance back and trims the pool.
 */
package query;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * Pooled query that records its bound arguments and replays them onto a program.
 */
public class QueryArgs implements SupportSQLiteQuery, SupportSQLiteProgram {

    /**
     * Keyed by capacity, so releasing an instance whose capacity is already present replaces the
     * pooled one; access is synchronized on this map.
     */
    static final TreeMap<Integer, QueryArgs> pool = new TreeMap<>();

    final int capacity;
    private volatile String sql;
    /** Number of arguments of the current query; bind indices are one-based. */
    int bindCount;

    private final int[] bindTypes;
    final long[] longValues;
    final double[] doubleValues;
    final String[] stringValues;
    final byte[][] blobValues;

    private static final int TYPE_NULL = 1;
    private static final int TYPE_LONG = 2;
    private static final int TYPE_DOUBLE = 3;
    private static final int TYPE_STRING = 4;
    private static final int TYPE_BLOB = 5;

    /**
     * The arrays have one extra slot so one-based indices 1 to size fit; slot 0 goes unused.
     */
    private QueryArgs(final int size) {
        capacity = size;
        bindTypes = new int[size + 1];
        longValues = new long[size + 1];
        doubleValues = new double[size + 1];
        stringValues = new String[size + 1];
        blobValues = new byte[size + 1][];
    }

    /**
     * Obtains a pooled instance with room for at least the given argument count, or allocates a new one.
     *
     * @param sql query text
     * @param requiredCount number of arguments of the query
     * @return instance not yet released
     */
    public static QueryArgs obtain(final String sql, final int requiredCount) {
        synchronized (pool) {
            // ceilingEntry gives the smallest capacity not below requiredCount: with 4 and 8
            // pooled, a request for 5 takes the 8 and a request for 9 allocates.
            final Map.Entry<Integer, QueryArgs> entry = pool.ceilingEntry(requiredCount);
            if (entry != null) {
                pool.remove(entry.getKey());
                final QueryArgs result = entry.getValue();
                result.init(sql, requiredCount);
                return result;
            }
        }
        // Allocation happens outside the lock, and the new instance joins the pool only when
        // released.
        final QueryArgs result = new QueryArgs(requiredCount);
        result.init(sql, requiredCount);
        return result;
    }

    /**
     * Called under the pool lock from release. Once more than 15 instances are pooled, it drops
     * the largest capacities until 10 remain, so 16 entries lose their 6 largest.
     */
    private static void trimPool() {
        if (pool.size() <= 15) return;
        int toRemove = pool.size() - 10;
        Iterator<Integer> it = pool.descendingKeySet().iterator();
        while (toRemove-- > 0) {
            it.next();
            it.remove();
        }
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public int getArgCount() {
        return bindCount;
    }

    @Override
    public void clearBindings() {
        // Marks every slot as null, so bindTo binds NULL for each argument until it is bound
        // again.
        Arrays.fill(bindTypes, TYPE_NULL);
    }

    @Override
    public void close() {
        // Nothing to release; instances go back to the pool through release().
    }

    /**
     * An index whose type is still 0, as on a new instance never bound there, matches no case and
     * is skipped.
     */
    @Override
    public void bindTo(final SupportSQLiteProgram stmt) {
        for (int i = 1; i <= bindCount; i++) {
            switch (bindTypes[i]) {
                case TYPE_LONG:
                    stmt.bindLong(i, longValues[i]);
                    break;
                case TYPE_DOUBLE:
                    stmt.bindDouble(i, doubleValues[i]);
                    break;
                case TYPE_STRING:
                    stmt.bindString(i, stringValues[i]);
                    break;
                case TYPE_BLOB:
                    stmt.bindBlob(i, blobValues[i]);
                    break;
                case TYPE_NULL:
                    stmt.bindNull(i);
                    break;
            }
        }
    }

    @Override
    public void bindLong(final int index, final long value) {
        // Indices above capacity throw ArrayIndexOutOfBoundsException.
        bindTypes[index] = TYPE_LONG;
        longValues[index] = value;
    }

    /**
     * Only the SQL and count change; types and values from an earlier use stay, so callers should
     * bind every index up to the count or call clearBindings.
     */
    void init(final String sql, final int capacity) {
        this.sql = sql;
        this.bindCount = capacity;
    }

    @Override
    public void bindBlob(final int index, final byte[] value) {
        bindTypes[index] = TYPE_BLOB;
        blobValues[index] = value;
    }

    @Override
    public void bindString(final int index, final String value) {
        bindTypes[index] = TYPE_STRING;
        stringValues[index] = value;
    }

    /**
     * Returns this instance to the pool and trims the pool.
     */
    public void release() {
        synchronized (pool) {
            pool.put(capacity, this);
            trimPool();
        }
    }

    @Override
    public void bindNull(final int index) {
        bindTypes[index] = TYPE_NULL;
    }

    @Override
    public void bindDouble(final int index, final double value) {
        bindTypes[index] = TYPE_DOUBLE;
        doubleValues[index] = value;
    }
}
