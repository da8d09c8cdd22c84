/*
 * Deletes the room row with the id captured at construction, as a Function1 run on a
 * caller-supplied SQLiteConnection that returns Unit.
 */
package app.chat;

import kotlin.jvm.internal.Intrinsics;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class DeleteRoomById implements Function1 {
    public final String id;

    public DeleteRoomById(String str) {
        this.id = str;
    }

    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection _connection = (SQLiteConnection) obj;
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        String _sql = "DELETE FROM room WHERE id = ?";
        SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
            // One step executes the delete, so a missing id is simply a no-op; the statement is
            // released in finally even if step throws.
            _stmt.bindText(1, this.id);
            _stmt.step();
            return Unit.INSTANCE;
        } finally {
            _stmt.close();
        }
    }
}
