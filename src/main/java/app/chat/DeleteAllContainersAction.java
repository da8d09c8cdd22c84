package app.chat;

import h3.SQLiteConnection;
import h3.SQLiteStatement;
import nd.Function1;
import od.Intrinsics;
import yc.Unit;

/**
 * Empties the container table completely, with no condition.
 */
public final class DeleteAllContainersAction implements Function1 {
    @Override
    public final Object e(Object value) {
        SQLiteConnection _connection = (SQLiteConnection) value;
        Intrinsics.e(_connection, "_connection");
        SQLiteStatement _stmt = _connection.G0("DELETE FROM container");
        try {
            // A single step runs the DELETE; no rows are returned.
            _stmt.A0();
            return Unit.a;
        } finally {
            _stmt.close();
        }
    }
}
