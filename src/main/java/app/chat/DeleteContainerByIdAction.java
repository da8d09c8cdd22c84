/*
 * Deletes the container row whose id equals the stored value, on the connection passed to invoke,
 * and returns Unit after closing the statement.
 */
package app.chat;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class DeleteContainerByIdAction implements Function1 {
    public final String id;

    public DeleteContainerByIdAction(String id) {
        this.id = id;
    }

    @Override
    public final Object invoke(Object value) {
        SQLiteConnection _connection = (SQLiteConnection) value;
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        SQLiteStatement _stmt = _connection.prepare("DELETE FROM container WHERE id = ?");
        try {
            _stmt.bindText(1, this.id);
            // An id that matches no row is not an error; the DELETE simply removes nothing.
            _stmt.step();
            return Unit.INSTANCE;
        } finally {
            _stmt.close();
        }
    }
}
