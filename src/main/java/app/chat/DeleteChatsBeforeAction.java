/*
 * Deletes chat rows whose lastUpdate is strictly below a stored cutoff on the connection passed to
 * invoke, then closes the statement and returns Unit.
 */
package app.chat;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class DeleteChatsBeforeAction implements Function1 {
    public final long lastUpdate;

    public DeleteChatsBeforeAction(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    @Override
    public final Object invoke(Object value) {
        SQLiteConnection _connection = (SQLiteConnection) value;
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        // The comparison is strict: with a cutoff of 100, a row at 99 is deleted and a row at 100
        // is kept.
        SQLiteStatement _stmt = _connection.prepare("DELETE FROM chat WHERE lastUpdate < ?");
        try {
            _stmt.bindLong(1, this.lastUpdate);
            _stmt.step();
            return Unit.INSTANCE;
        } finally {
            _stmt.close();
        }
    }
}
