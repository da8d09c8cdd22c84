/*
 * Deletes the favorite row with the id given at construction, as a Function1 that takes the
 * SQLiteConnection to use and returns Unit.
 */
package app.chat;

import kotlin.jvm.internal.Intrinsics;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class DeleteFavoriteById implements Function1 {
    public final String id;

    public DeleteFavoriteById(String str) {
        this.id = str;
    }

    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection _connection = (SQLiteConnection) obj;
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        String _sql = "DELETE FROM favorite WHERE id = ?";
        SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
            // Binding to placeholder 1 keeps the id out of the SQL text, and finally closes the
            // statement whether or not step succeeds.
            _stmt.bindText(1, this.id);
            _stmt.step();
            return Unit.INSTANCE;
        } finally {
            _stmt.close();
        }

    }
}
