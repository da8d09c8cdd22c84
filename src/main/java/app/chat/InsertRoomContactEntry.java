package app.chat;

import h3.a_2;
import nd.l_2;
import yc.c0_2;

/**
 * Inserts one contact through contactInsertAdapter on the given connection.
 */
public final class InsertRoomContactEntry implements l_2 {
    public final ContactDataSource contact;
    public final ChatDatabaseImpl database;

    public InsertRoomContactEntry(ChatDatabaseImpl chatDatabaseImpl, ContactDataSource contactDataSource) {
        this.database = chatDatabaseImpl;
        this.contact = contactDataSource;
    }

    @Override
    public final Object e(Object obj) {
        a_2 _connection = (a_2) obj;
        od.l_2.e(_connection, "_connection");
        // The adapter alone decides what happens when the row already exists.
        this.database.contactInsertAdapter.g(_connection, this.contact);
        return c0_2.a;
    }
}
