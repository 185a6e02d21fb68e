package app.database;

import android.database.sqlite.SQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.lang.reflect.Proxy;

/** Test helper: a SupportSQLiteStatement over a framework SQLiteStatement, whose methods have the same names. */
final class SqliteStatements {
    static SupportSQLiteStatement wrap(SQLiteStatement statement) {
        return (SupportSQLiteStatement) Proxy.newProxyInstance(SqliteStatements.class.getClassLoader(),
                new Class<?>[] {SupportSQLiteStatement.class},
                (proxy, method, args) -> SQLiteStatement.class.getMethod(method.getName(), method.getParameterTypes())
                        .invoke(statement, args));
    }
}
