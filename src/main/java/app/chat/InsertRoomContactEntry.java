/*
 * Holds a ChatDatabaseImpl and one ContactDataSource, and on invoke with a SQLiteConnection
 * inserts the contact through the database's contactAdapter, returning Unit when done.
 */
package app.chat;

import kotlin.jvm.internal.Intrinsics;
import androidx.sqlite.SQLiteConnection;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

/**
 * Inserts one contact through contactAdapter on the given connection.
 */
public final class InsertRoomContactEntry implements Function1 {
    public final ContactDataSource contact;
    public final ChatDatabaseImpl database;

    public InsertRoomContactEntry(ChatDatabaseImpl chatDatabaseImpl, ContactDataSource contactDataSource) {
        this.database = chatDatabaseImpl;
        this.contact = contactDataSource;
    }

    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection _connection = (SQLiteConnection) obj;
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        // Runs on the connection handed in rather than opening its own, and leaves conflict
        // handling to contactAdapter.
        this.database.contactAdapter.insert(_connection, this.contact);
        return Unit.INSTANCE;
    }
}
