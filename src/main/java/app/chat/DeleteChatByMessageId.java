/*
 * Deletes the chat rows whose messageId equals the value captured at construction, run as a
 * Function1 over a SQLiteConnection that returns Unit.
 */
package app.chat;

import kotlin.jvm.internal.Intrinsics;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class DeleteChatByMessageId implements Function1 {
    public final String messageId;

    public DeleteChatByMessageId(String str) {
        this.messageId = str;
    }


    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection _connection = (SQLiteConnection) obj;
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        String _sql = "DELETE FROM chat WHERE messageId = ?";
        SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
            // Index 1 is the single ? placeholder, and one step executes the delete; if no row
            // matches, nothing changes and no error is raised.
            _stmt.bindText(1, this.messageId);
            _stmt.step();
            return Unit.INSTANCE;
        } finally {
            _stmt.close();
        }
    }
}
