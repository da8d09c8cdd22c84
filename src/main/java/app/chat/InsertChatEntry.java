package app.chat;

import h3.a_2;
import nd.l_2;
import yc.c0_2;

/**
 * Inserts one room entity through roomInsertAdapter using the connection passed in.
 */
public final class InsertChatEntry implements l_2 {
    public final ChatDatabaseImpl database;
    public final RoomDataSource entity;

    public InsertChatEntry(ChatDatabaseImpl chatDatabaseImpl, RoomDataSource roomDataSource) {
        this.database = chatDatabaseImpl;
        this.entity = roomDataSource;
    }

    @Override
    public final Object e(Object obj) {
        a_2 _connection = (a_2) obj;
        od.l_2.e(_connection, "_connection");
        // Conflict behaviour is whatever the adapter defines; this class adds none.
        this.database.roomInsertAdapter.g(_connection, this.entity);
        return c0_2.a;
    }
}
