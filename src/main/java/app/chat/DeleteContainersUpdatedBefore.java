/*
 * Prunes container rows whose lastUpdate is below a cutoff fixed at construction, executed as a
 * Function1 on the supplied SQLiteConnection.
 */
package app.chat;

import kotlin.jvm.internal.Intrinsics;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class DeleteContainersUpdatedBefore implements Function1 {
    public final long cutoffTime;

    public DeleteContainersUpdatedBefore(long j) {
        this.cutoffTime = j;
    }

    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection _connection = (SQLiteConnection) obj;
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        String _sql = "DELETE FROM container WHERE lastUpdate < ?";
        SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
            // The comparison is strict: with cutoffTime 1000, a row at 999 is deleted and a row at
            // exactly 1000 stays.
            _stmt.bindLong(1, this.cutoffTime);
            _stmt.step();
            return Unit.INSTANCE;
        } finally {
            _stmt.close();
        }
    }
}
