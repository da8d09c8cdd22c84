package app.chat;

import h3.SQLiteConnection;
import h3.SQLiteStatement;
import nd.Function1;
import od.Intrinsics;
import yc.Unit;

/**
 * Removes contacts whose lastUpdate is strictly older than the cutoff; rows equal to it are kept.
 */
public final class DeleteContactsBeforeAction implements Function1 {
    public final long lastUpdate;

    public DeleteContactsBeforeAction(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    @Override
    public final Object e(Object value) {
        SQLiteConnection _connection = (SQLiteConnection) value;
        Intrinsics.e(_connection, "_connection");
        SQLiteStatement _stmt = _connection.G0("DELETE FROM contact WHERE lastUpdate < ?");
        try {
            _stmt.p(1, this.lastUpdate);
            // A single step runs the DELETE; no rows are returned.
            _stmt.A0();
            return Unit.a;
        } finally {
            _stmt.close();
        }
    }
}
