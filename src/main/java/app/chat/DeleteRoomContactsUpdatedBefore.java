/*
 * Prunes roomContact rows whose lastUpdate is below the cutoff passed to the constructor, executed
 * as a Function1 on a SQLiteConnection and returning Unit.
 */
package app.chat;

import kotlin.jvm.internal.Intrinsics;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class DeleteRoomContactsUpdatedBefore implements Function1 {
    public final long cutoffTime;

    public DeleteRoomContactsUpdatedBefore(long j) {
        this.cutoffTime = j;
    }

    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection _connection = (SQLiteConnection) obj;
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        String _sql = "DELETE FROM roomContact WHERE lastUpdate < ?";
        SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
            // The test is strict less-than: with cutoffTime 5000, a contact at 4999 is removed and
            // one at 5000 is kept; finally closes the statement.
            _stmt.bindLong(1, this.cutoffTime);
            _stmt.step();
            return Unit.INSTANCE;
        } finally {
            _stmt.close();
        }

    }
}
