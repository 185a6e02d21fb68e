/*
 * Checks that an EntityInserter subclass takes its SQL from createQuery and its values from bind,
 * and that the rows land in a real SQLite table. MemoryDatabase answers Room's compileStatement
 * with statements compiled on an in-memory framework database and wrapped by SqliteStatements, so
 * the inserts actually run. The test creates the table on the raw database, inserts two rows
 * through the inserter, then reads back their total and their names.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteStatement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntityInserterTest {
    /** A Room database whose statements are compiled on an in-memory SQLite database. */
    static final class MemoryDatabase extends RoomDatabase {
        /**
         * create(null) opens an in-memory database with no cursor factory; its contents exist only
         * while this object holds it.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public SupportSQLiteStatement compileStatement(String sql) {
            // Each statement Room asks for is compiled here, so inserts made through
            // EntityInserter reach the same table the assertions query.
            return SqliteStatements.wrap(db.compileStatement(sql));
        }

        /**
         * Left empty so that calls made from the test's own thread are not rejected.
         */
        @Override
        public void assertNotMainThread() {
        }

        /**
         * Null because Room never opens this database itself; statements come only from
         * compileStatement above.
         */
        @Override
        protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
            return null;
        }

        @Override
        protected InvalidationTracker createInvalidationTracker() {
            return null;
        }

        @Override
        public void clearAllTables() {
        }
    }

    @Test
    public void insertsEachEntityThroughTheSharedStatement() {
        MemoryDatabase database = new MemoryDatabase();
        database.db.execSQL("CREATE TABLE player (name TEXT, score INTEGER)");
        EntityInserter inserter = new EntityInserter(database) {
            @Override
            protected String createQuery() {
                return "INSERT INTO player (name, score) VALUES (?, ?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object entity) {
                // The entity arrives as Object; here it is a name and score pair, and the score
                // text is parsed, so "12" is bound as the long 12.
                String[] row = (String[]) entity;
                statement.bindString(1, row[0]);
                statement.bindLong(2, Long.parseLong(row[1]));
            }
        };
        inserter.insert(new String[] {"ann", "12"});
        inserter.insert(new String[] {"bob", "30"});
        // The two scores give 12 + 30 = 42, and group_concat joins the two names with a comma.
        assertEquals(42, database.db.compileStatement("SELECT sum(score) FROM player").simpleQueryForLong());
        assertEquals("ann,bob", database.db.compileStatement("SELECT group_concat(name) FROM player").simpleQueryForString());
    }
}
