/*
 * Clears every roomContact row that carries one roomId in a single statement, run as a Function1
 * on the supplied SQLiteConnection and returning Unit.
 */
package app.chat;

import kotlin.jvm.internal.Intrinsics;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class DeleteRoomContactsByRoomId implements Function1 {
    public final String roomId;

    public DeleteRoomContactsByRoomId(String str) {
        this.roomId = str;
    }

    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection _connection = (SQLiteConnection) obj;
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        String _sql = "DELETE FROM roomContact WHERE roomId = ?";
        SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
            // All matching rows go in this one step, however many there are, and the statement is
            // closed in finally even if the step throws.
            _stmt.bindText(1, this.roomId);
            _stmt.step();
            return Unit.INSTANCE;
        } finally {
            _stmt.close();
        }
    }
}
