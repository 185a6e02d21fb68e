/*
 * Checks that a PooledStatement records values bound by index and copies them onto a compiled
 * statement with bindTo. It also checks that a released instance of capacity 4 is returned by
 * obtain for a 2-argument request, with its SQL replaced by the new text.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PooledStatementTest {
    @Test
    public void bindsValuesByIndexAndIsReusedFromThePool() {
        PooledStatement query = PooledStatement.obtain("SELECT ? || '/' || ? || '/' || ? || '/' || ifnull(?, 'null')", 4);
        query.bindString(1, "a");
        query.bindLong(2, 7);
        query.bindDouble(3, 1.5);
        query.bindNull(4);

        SQLiteDatabase db = SQLiteDatabase.create(null);
        androidx.sqlite.db.SupportSQLiteStatement statement =
                SqliteStatements.wrap(db.compileStatement(query.getSql()));
        // bindTo copies the recorded string, long, double and null; ifnull turns the null into
        // 'null', giving "a/7/1.5/null".
        query.bindTo(statement);
        assertEquals("a/7/1.5/null", statement.simpleQueryForString());
        db.close();

        // Releasing returns the instance to the pool, so the next obtain below can hand it out
        // again.
        query.release();
        // the pooled statement of capacity 4 serves a smaller request
        PooledStatement again = PooledStatement.obtain("SELECT ?", 2);
        assertSame(query, again);
        assertEquals("SELECT ?", again.getSql());
        again.release();
    }
}
