package app.chat;

import h3.a_2;
import nd.l_2;
import yc.c0_2;

/**
 * Inserts one favorite through the database's shared chatInsertAdapter on the caller's connection.
 */
public final class InsertFavoriteEntry implements l_2 {
    public final ChatDatabaseImpl database;
    public final ChatDataSource favorite;

    public InsertFavoriteEntry(ChatDatabaseImpl chatDatabaseImpl, ChatDataSource chatDataSource) {
        this.database = chatDatabaseImpl;
        this.favorite = chatDataSource;
    }

    @Override
    public final Object e(Object obj) {
        a_2 _connection = (a_2) obj;
        od.l_2.e(_connection, "_connection");
        // Any conflict handling is decided by the adapter, not here.
        this.database.chatInsertAdapter.g(_connection, this.favorite);
        return c0_2.a;
    }
}
