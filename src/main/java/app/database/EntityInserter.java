package app.database;

import androidx.room.h_2;

import app.sqlite.SqlStatement;

/**
 * Inserts one entity per call, using a statement borrowed from the shared holder.
 */
public abstract class EntityInserter extends SharedStatement {
    public EntityInserter(h_2 database) {
        super(database);
    }

    public final void insert(Object entity) {
        SqlStatement statement = acquire();
        try {
            bind(statement, entity);
            statement.executeInsert();
        }
        finally {
            release(statement);
        }

    }

    /**
     * Subclasses fill the statement's parameters from entity before each insert.
     */
    protected abstract void bind(SqlStatement query, Object entity);
}
