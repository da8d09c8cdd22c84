/*
 * Removes every contact row whose lastUpdate is lower than the cutoff given at construction, using
 * the connection passed to invoke. The statement is closed afterwards even if it throws.
 */
package app.chat;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class DeleteContactsBeforeAction implements Function1 {
    public final long lastUpdate;

    public DeleteContactsBeforeAction(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    @Override
    public final Object invoke(Object value) {
        SQLiteConnection _connection = (SQLiteConnection) value;
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        // Strict less-than: with a cutoff of 500, rows at 499 or below go and a row at exactly 500
        // stays.
        SQLiteStatement _stmt = _connection.prepare("DELETE FROM contact WHERE lastUpdate < ?");
        try {
            _stmt.bindLong(1, this.lastUpdate);
            _stmt.step();
            return Unit.INSTANCE;
        } finally {
            _stmt.close();
        }
    }
}
