/*
 * Holds a query's SQL and bound arguments in memory so they can be replayed onto a real SQLite
 * program through bindTo. Instances come from a process-wide pool keyed by capacity. obtain takes
 * the smallest pooled instance whose capacity fits the argument count, or makes a new one. Callers
 * then bind values by 1-based index, and release puts the instance back and trims the pool.
 */
package app.database;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Arrays;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PooledStatement implements SupportSQLiteQuery, SupportSQLiteProgram {
    final int capacity;
    int bindCount;
    private volatile String sql;
    private final int[] types;
    final long[] longValues;
    final double[] doubleValues;
    final String[] stringValues;
    final byte[][] blobValues;
    /**
     * Maps capacity to one idle statement, so a second release with the same capacity replaces the
     * earlier entry. Every access synchronizes on this map.
     */
    static final TreeMap POOL = new TreeMap();

    private PooledStatement(int capacity) {
        this.capacity = capacity;
        // SQLite argument indices start at 1, so slot 0 stays unused and index capacity is still
        // in range.
        int length = capacity + 1;
        this.types = new int[length];
        this.longValues = new long[length];
        this.doubleValues = new double[length];
        this.stringValues = new String[length];
        this.blobValues = new byte[length][];
    }

    public static PooledStatement obtain(String query, int bindCount) {
        synchronized(POOL) {
            // ceilingEntry picks the smallest capacity at or above bindCount: with pooled
            // capacities 2 and 8, asking for 3 takes the 8.
            Map.Entry entry = POOL.ceilingEntry(bindCount);
            if (entry != null) {
                POOL.remove(entry.getKey());
                PooledStatement statement = (PooledStatement) entry.getValue();
                statement.init(query, bindCount);
                return statement;
            }
        }
        PooledStatement statement = new PooledStatement(bindCount);
        statement.init(query, bindCount);
        return statement;
    }

    @Override
    public void close() {
    }

    @Override
    public String getSql() {
        return this.sql;
    }

    @Override
    public int getArgCount() {
        return this.bindCount;
    }

    /**
     * Once the pool holds more than 15 entries, it drops the largest capacities until 10 remain;
     * with 16 entries, the 6 biggest go.
     */
    private static void trimPool() {
        if (POOL.size() > 15) {
            int amountToRemove = POOL.size() - 10;
            Iterator iterator = POOL.descendingKeySet().iterator();

            while(amountToRemove-- > 0) {
                iterator.next();
                iterator.remove();
            }
        }

    }

    void init(String query, int bindCount) {
        this.sql = query;
        this.bindCount = bindCount;
    }

    @Override
    public void bindTo(SupportSQLiteProgram otherStatement) {
        for(int index = 1; index <= this.bindCount; ++index) {
            // Type codes set by the bind methods are 1 null, 2 long, 3 double, 4 string and 5
            // blob; 0, written by clearBindings, matches no case and binds nothing.
            switch(this.types[index]) {
                case 1:
                    otherStatement.bindNull(index);
                    break;
                case 2:
                    otherStatement.bindLong(index, this.longValues[index]);
                    break;
                case 3:
                    otherStatement.bindDouble(index, this.doubleValues[index]);
                    break;
                case 4:
                    otherStatement.bindString(index, this.stringValues[index]);
                    break;
                case 5:
                    otherStatement.bindBlob(index, this.blobValues[index]);
            }
        }

    }

    @Override
    public void bindLong(int index, long value) {
        this.types[index] = 2;
        this.longValues[index] = value;
    }

    @Override
    public void bindNull(int index) {
        this.types[index] = 1;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        this.types[index] = 5;
        this.blobValues[index] = value;
    }

    @Override
    public void bindString(int index, String value) {
        this.types[index] = 4;
        this.stringValues[index] = value;
    }

    @Override
    public void bindDouble(int index, double value) {
        this.types[index] = 3;
        this.doubleValues[index] = value;
    }

    @Override
    public void clearBindings() {
        Arrays.fill(this.types, 0);
        Arrays.fill(this.stringValues, null);
        Arrays.fill(this.blobValues, null);
    }

    public void release() {
        synchronized(POOL) {
            POOL.put(this.capacity, this);
            trimPool();
        }
    }
}
