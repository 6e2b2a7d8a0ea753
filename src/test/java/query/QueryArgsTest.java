/*
 * Tests QueryArgs, which records SQL text and bound arguments and replays the binds onto a
 * SupportSQLiteProgram. Released instances go into a static pool keyed by capacity, which obtain
 * draws from. The pool is emptied before each test, and the tests check object reuse, picking the
 * smallest entry that fits, and the pool's size limit.
 */
package query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import androidx.sqlite.db.SupportSQLiteProgram;

public class QueryArgsTest {
    /** Program that records each bind it gets. */
    static final class Recorder implements SupportSQLiteProgram {
        final List<String> calls = new ArrayList<>();

        @Override public void bindLong(int i, long v) { calls.add(i + ":long " + v); }
        @Override public void bindDouble(int i, double v) { calls.add(i + ":double " + v); }
        @Override public void bindString(int i, String v) { calls.add(i + ":string " + v); }
        @Override public void bindBlob(int i, byte[] v) { calls.add(i + ":blob " + v.length); }
        @Override public void bindNull(int i) { calls.add(i + ":null"); }
        @Override public void clearBindings() {}
        @Override public void close() {}
    }

    @Before
    public void emptyPool() {
        // The pool is static, so without this, objects released in one test could be handed out in
        // another.
        QueryArgs.pool.clear();
    }

    @Test
    public void replaysBoundArguments() {
        QueryArgs args = QueryArgs.obtain("SELECT * FROM t WHERE a=? AND b=? AND c=? AND d=? AND e=?", 5);
        args.bindLong(1, 7L);
        args.bindDouble(2, 1.5);
        args.bindString(3, "rose");
        args.bindBlob(4, new byte[3]);
        args.bindNull(5);
        Recorder program = new Recorder();
        args.bindTo(program);
        // Each bind type is replayed with its own index and value; the recorder logs a blob by its
        // length.
        assertEquals(List.of("1:long 7", "2:double 1.5", "3:string rose", "4:blob 3", "5:null"), program.calls);

        args.release();
        QueryArgs reused = QueryArgs.obtain("SELECT ?", 1);
        // The released object is handed out again, now with the new SQL.
        assertSame(args, reused);
        assertEquals("SELECT ?", reused.getSql());
        Recorder second = new Recorder();
        reused.bindTo(second);
        // Only the new capacity's one slot is replayed, and it still holds the long bound before
        // release.
        assertEquals(List.of("1:long 7"), second.calls);
    }

    @Test
    public void poolTakesSmallestFitAndTrims() {
        QueryArgs two = QueryArgs.obtain("q", 2), five = QueryArgs.obtain("q", 5), eight = QueryArgs.obtain("q", 8);
        two.release();
        five.release();
        eight.release();
        // Capacity 3 takes the smallest pooled entry that fits, 5, and the 2 and 8 entries stay,
        // in ascending key order.
        assertSame(five, QueryArgs.obtain("q", 3));
        assertEquals(List.of(2, 8), new ArrayList<>(QueryArgs.pool.keySet()));

        QueryArgs.pool.clear();
        // Each obtain here finds no fitting entry and builds a new one, yet only capacities 1 to
        // 10 stay pooled.
        for (int capacity = 1; capacity <= 16; capacity++) QueryArgs.obtain("q", capacity).release();
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), new ArrayList<>(QueryArgs.pool.keySet()));
    }
}
