/*
 * Keeps a dao and a list until invoke supplies a connection, then hands both the connection and
 * the list to the dao's adapter. No statement is prepared or closed here; that work belongs to the
 * adapter.
 */
package app.chat;

import androidx.sqlite.SQLiteConnection;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

/**
 * Writes the given containers through the dao's container adapter on the connection it is handed.
 */
public final class StoreChatsAction implements Function1 {
    public final ChatDatabaseImpl dao;
    public final List chats;

    public StoreChatsAction(ChatDatabaseImpl dao, List chats) {
        this.dao = dao;
        this.chats = chats;
    }

    @Override
    public final Object invoke(Object value) {
        SQLiteConnection _connection = (SQLiteConnection) value;
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        this.dao.containerAdapter.insert(_connection, this.chats);
        // Returns Unit because the write gives the caller no value.
        return Unit.INSTANCE;
    }
}
