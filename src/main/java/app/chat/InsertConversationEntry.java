package app.chat;

import h3.a_2;
import nd.l_2;
import yc.c0_2;

/**
 * Inserts one FavoriteData through favoriteInsertAdapter on the given connection.
 */
public final class InsertConversationEntry implements l_2 {
    public final FavoriteData conversation;
    public final ChatDatabaseImpl database;

    public InsertConversationEntry(ChatDatabaseImpl chatDatabaseImpl, FavoriteData favoriteData) {
        this.database = chatDatabaseImpl;
        this.conversation = favoriteData;
    }

    @Override
    public final Object e(Object obj) {
        a_2 _connection = (a_2) obj;
        od.l_2.e(_connection, "_connection");


        // Conflict handling is left entirely to the adapter.
        this.database.favoriteInsertAdapter.g(_connection, this.conversation);
        return c0_2.a;
    }
}
