package app.chat;

import h3.SQLiteConnection;
import h3.SQLiteStatement;
import nd.Function1;
import od.Intrinsics;
import yc.Unit;

/**
 * Deletes the container row with the given id; an id with no matching row changes nothing.
 */
public final class DeleteContainerByIdAction implements Function1 {
    public final String id;

    public DeleteContainerByIdAction(String id) {
        this.id = id;
    }

    @Override
    public final Object e(Object value) {
        SQLiteConnection _connection = (SQLiteConnection) value;
        Intrinsics.e(_connection, "_connection");
        SQLiteStatement _stmt = _connection.G0("DELETE FROM container WHERE id = ?");
        try {
            _stmt.M(1, this.id);
            // A single step runs the DELETE; this statement returns no rows.
            _stmt.A0();
            return Unit.a;
        } finally {
            _stmt.close();
        }
    }
}
