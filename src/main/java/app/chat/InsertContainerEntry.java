/*
 * Holds a ChatDatabaseImpl and one ContainerDataSource, and when invoked with a SQLiteConnection
 * passes both the connection and the container to the database's containerAdapter, then returns
 * Unit.
 */
package app.chat;

import kotlin.jvm.internal.Intrinsics;
import androidx.sqlite.SQLiteConnection;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

/**
 * Inserts one container through containerAdapter on the given connection.
 */
public final class InsertContainerEntry implements Function1 {
    public final ChatDatabaseImpl database;
    public final ContainerDataSource container;

    public InsertContainerEntry(ChatDatabaseImpl chatDatabaseImpl, ContainerDataSource containerDataSource) {
        this.database = chatDatabaseImpl;
        this.container = containerDataSource;
    }

    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection _connection = (SQLiteConnection) obj;
        Intrinsics.checkNotNullParameter(_connection, "_connection");

        // The insert runs on the connection the caller supplies, so it takes part in whatever
        // transaction that connection has open; conflict behavior lives in containerAdapter.
        this.database.containerAdapter.insert(_connection, this.container);
        return Unit.INSTANCE;
    }
}
