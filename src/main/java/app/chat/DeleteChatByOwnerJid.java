/*
 * Deletes every chat row whose ownerJid equals the stored value when invoked with a
 * SQLiteConnection, and returns Unit without reporting a count.
 */
package app.chat;

import kotlin.jvm.internal.Intrinsics;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class DeleteChatByOwnerJid implements Function1 {
    public final String ownerJid;

    public DeleteChatByOwnerJid(String str) {
        this.ownerJid = str;
    }

    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection _connection = (SQLiteConnection) obj;
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        String _sql = "DELETE FROM chat WHERE ownerJid = ?";
        SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
            // The value is bound rather than concatenated into the SQL, and the close in finally
            // releases the statement on failure too.
            _stmt.bindText(1, this.ownerJid);
            _stmt.step();
            return Unit.INSTANCE;
        } finally {
            _stmt.close();
        }
    }
}
