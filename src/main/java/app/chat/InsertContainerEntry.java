package app.chat;

import h3.a_2;
import nd.l_2;
import yc.c0_2;

/**
 * Inserts one container through containerInsertAdapter on the given connection.
 */
public final class InsertContainerEntry implements l_2 {
    public final ChatDatabaseImpl database;
    public final ContainerDataSource container;

    public InsertContainerEntry(ChatDatabaseImpl chatDatabaseImpl, ContainerDataSource containerDataSource) {
        this.database = chatDatabaseImpl;
        this.container = containerDataSource;
    }

    @Override
    public final Object e(Object obj) {
        a_2 _connection = (a_2) obj;
        od.l_2.e(_connection, "_connection");

        // What a duplicate id does is decided by the adapter.
        this.database.containerInsertAdapter.g(_connection, this.container);
        return c0_2.a;
    }
}
