/*
 * Empties the container table when given an open connection, then closes the statement and returns
 * Unit.
 */
package app.chat;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class DeleteAllContainersAction implements Function1 {
    @Override
    public final Object invoke(Object value) {
        SQLiteConnection _connection = (SQLiteConnection) value;
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        SQLiteStatement _stmt = _connection.prepare("DELETE FROM container");
        try {
            // A single step runs the DELETE. The statement yields no rows, so its boolean result
            // is not used.
            _stmt.step();
            return Unit.INSTANCE;
        } finally {
            _stmt.close();
        }
    }
}
