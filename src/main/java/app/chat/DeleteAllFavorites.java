/*
 * Removes every row of the favorite table in one Function1 call that takes an open
 * SQLiteConnection and returns Unit.
 */
package app.chat;

import kotlin.jvm.internal.Intrinsics;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class DeleteAllFavorites implements Function1 {
    @Override // Function1
    public final Object invoke(Object obj) {
        SQLiteConnection _connection = (SQLiteConnection) obj;
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        String _sql = "DELETE FROM favorite";
        SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
            // With no WHERE clause, one step runs the whole delete, and the finally block still
            // closes the statement if step throws.
            _stmt.step();
            return Unit.INSTANCE;
        } finally {
            _stmt.close();
        }
    }
}
