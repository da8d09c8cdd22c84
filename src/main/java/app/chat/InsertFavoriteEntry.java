/*
 * Holds a ChatDatabaseImpl and the ChatDataSource kept in the favorite field, and when invoked
 * with a SQLiteConnection inserts that value through the database's chatAdapter, then returns
 * Unit.
 */
package app.chat;

import kotlin.jvm.internal.Intrinsics;
import androidx.sqlite.SQLiteConnection;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

/**
 * Inserts one chat message through the database's chatAdapter on the caller's connection.
 */
public final class InsertFavoriteEntry implements Function1 {
    public final ChatDatabaseImpl database;
    public final ChatDataSource favorite;

    public InsertFavoriteEntry(ChatDatabaseImpl chatDatabaseImpl, ChatDataSource chatDataSource) {
        this.database = chatDatabaseImpl;
        this.favorite = chatDataSource;
    }

    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection _connection = (SQLiteConnection) obj;
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        // The write goes through chatAdapter on the connection the caller provides, and any
        // duplicate-key outcome is left to the adapter.
        this.database.chatAdapter.insert(_connection, this.favorite);
        return Unit.INSTANCE;
    }
}
