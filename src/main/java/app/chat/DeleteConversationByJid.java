/*
 * Removes the conversation rows matching the jid given at construction when invoked with an open
 * SQLiteConnection, and returns Unit.
 */
package app.chat;

import kotlin.jvm.internal.Intrinsics;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class DeleteConversationByJid implements Function1 {
    public final String jid;

    public DeleteConversationByJid(String str) {
        this.jid = str;
    }


    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection _connection = (SQLiteConnection) obj;
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        String _sql = "DELETE FROM conversation WHERE jid = ?";
        SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
            // One step runs the delete, and if no row has this jid the table is unchanged; the
            // statement is closed either way.
            _stmt.bindText(1, this.jid);
            _stmt.step();
            return Unit.INSTANCE;
        } finally {
            _stmt.close();
        }
    }
}
