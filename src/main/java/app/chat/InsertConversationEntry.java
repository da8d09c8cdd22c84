/*
 * Holds a ChatDatabaseImpl and the FavoriteDataSource kept in the conversation field, and on
 * invoke with a SQLiteConnection hands that value to the database's favoriteAdapter, returning
 * Unit.
 */
package app.chat;

import kotlin.jvm.internal.Intrinsics;
import androidx.sqlite.SQLiteConnection;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

/**
 * Inserts one FavoriteDataSource through favoriteAdapter on the given connection.
 */
public final class InsertConversationEntry implements Function1 {
    public final FavoriteDataSource conversation;
    public final ChatDatabaseImpl database;

    public InsertConversationEntry(ChatDatabaseImpl chatDatabaseImpl, FavoriteDataSource favoriteData) {
        this.database = chatDatabaseImpl;
        this.conversation = favoriteData;
    }

    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection _connection = (SQLiteConnection) obj;
        Intrinsics.checkNotNullParameter(_connection, "_connection");


        // The write goes through favoriteAdapter, not a conversation adapter, and uses the
        // caller's connection; any key conflict is handled by the adapter.
        this.database.favoriteAdapter.insert(_connection, this.conversation);
        return Unit.INSTANCE;
    }
}
