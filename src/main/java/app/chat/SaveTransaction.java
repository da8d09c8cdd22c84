/*
 * Inserts one room contact through the roomContactAdapter of the ChatDatabaseImpl it holds, using
 * the connection passed to invoke, and returns Unit.
 */
package app.chat;

import kotlin.jvm.internal.Intrinsics;
import androidx.sqlite.SQLiteConnection;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Callback that writes one room contact through the DAO's roomContactAdapter on the connection it is given.
 */
public final class SaveTransaction implements Function1 {

    public final ChatDatabaseImpl dao;
    public final RoomContactDataSource entity;

    public SaveTransaction(ChatDatabaseImpl chatDatabaseImpl, RoomContactDataSource roomContactDataSource) {
        this.dao = chatDatabaseImpl;
        this.entity = roomContactDataSource;
    }

    @Override
    public final Object invoke(Object argument) {
        SQLiteConnection connection = (SQLiteConnection) argument;
        Intrinsics.checkNotNullParameter(connection, "_connection");
        // Both fields are set once at construction, so each invoke call inserts the same entity
        // object again; exceptions from insert propagate to the caller.
        this.dao.roomContactAdapter.insert(connection, this.entity);
        return Unit.INSTANCE;
    }
}
