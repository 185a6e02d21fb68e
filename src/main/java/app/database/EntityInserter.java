/*
 * Runs one insert through a shared Room statement: acquire it, let the subclass bind the entity,
 * execute, then release in finally so the statement goes back even when bind or insert throws.
 */
package app.database;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class EntityInserter extends SharedSQLiteStatement {
    public EntityInserter(RoomDatabase database) {
        super(database);
    }

    public final void insert(Object entity) {
        SupportSQLiteStatement statement = acquire();
        try {
            bind(statement, entity);
            statement.executeInsert();
        }
        finally {
            release(statement);
        }

    }

    protected abstract void bind(SupportSQLiteStatement query, Object entity);
}
