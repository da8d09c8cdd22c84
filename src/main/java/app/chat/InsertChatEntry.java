/*
 * Keeps a ChatDatabaseImpl and one RoomDataSource from construction, then on invoke casts the
 * argument to SQLiteConnection, checks it is not null and delegates the write to the database's
 * roomAdapter.
 */
package app.chat;

import kotlin.jvm.internal.Intrinsics;
import androidx.sqlite.SQLiteConnection;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

/**
 * Inserts one room entity through roomAdapter using the connection passed in.
 */
public final class InsertChatEntry implements Function1 {
    public final ChatDatabaseImpl database;
    public final RoomDataSource entity;

    public InsertChatEntry(ChatDatabaseImpl chatDatabaseImpl, RoomDataSource roomDataSource) {
        this.database = chatDatabaseImpl;
        this.entity = roomDataSource;
    }

    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection _connection = (SQLiteConnection) obj;
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        // Whatever happens on a duplicate key is decided inside roomAdapter; this step adds no
        // handling of its own and returns Unit afterwards.
        this.database.roomAdapter.insert(_connection, this.entity);
        return Unit.INSTANCE;
    }
}
