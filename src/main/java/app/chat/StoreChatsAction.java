package app.chat;

import h3.SQLiteConnection;
import java.util.List;
import nd.Function1;
import od.Intrinsics;
import yc.Unit;

/**
 * Writes the given chats through the dao's container adapter on the connection it is handed.
 */
public final class StoreChatsAction implements Function1 {
    public final ChatDatabaseImpl dao;
    public final List chats;

    public StoreChatsAction(ChatDatabaseImpl dao, List chats) {
        this.dao = dao;
        this.chats = chats;
    }

    @Override
    public final Object e(Object value) {
        SQLiteConnection _connection = (SQLiteConnection) value;
        Intrinsics.e(_connection, "_connection");
        this.dao.containerAdapter.f(_connection, this.chats);
        // Returns Unit because the write produces no value.
        return Unit.a;
    }
}
