/*
 * Prunes room rows whose lastUpdate is below a cutoff fixed at construction, executed as a
 * Function1 on the connection passed to invoke, returning Unit.
 */
package app.chat;

import kotlin.jvm.internal.Intrinsics;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class DeleteRoomsUpdatedBefore implements Function1 {
    public final long cutoffTime;

    public DeleteRoomsUpdatedBefore(long cutoffTime) {
        this.cutoffTime = cutoffTime;
    }

    @Override
    public final Object invoke(Object stmt) {
        SQLiteConnection _connection = (SQLiteConnection) stmt;
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        String _sql = "DELETE FROM room WHERE lastUpdate < ?";
        SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
            // With cutoffTime 2000, rooms at 1999 or earlier are deleted and a room at 2000
            // survives; one step runs the whole delete.
            _stmt.bindLong(1, this.cutoffTime);
            _stmt.step();
            return Unit.INSTANCE;
        } finally {
            _stmt.close();
        }

    }
}
