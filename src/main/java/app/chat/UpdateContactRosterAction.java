/*
 * Sets the isRoster flag of the contact row with a given id to a stored boolean on the connection
 * passed to invoke, then closes the statement and returns Unit.
 */
package app.chat;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class UpdateContactRosterAction implements Function1 {
    public final boolean roster;
    public final String contactId;

    /**
     * The constructor takes contactId first and roster second, the reverse of the field order.
     */
    public UpdateContactRosterAction(String contactId, boolean roster) {
        this.roster = roster;
        this.contactId = contactId;
    }

    @Override
    public final Object invoke(Object value) {
        SQLiteConnection _connection = (SQLiteConnection) value;
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        SQLiteStatement _stmt = _connection.prepare("UPDATE contact SET isRoster = ? WHERE id = ?");
        try {
            // SQLite has no boolean type, so true binds 1 and false binds 0 in the first
            // placeholder, while the id fills the second.
            _stmt.bindLong(1, this.roster ? (long) 1 : 0);
            _stmt.bindText(2, this.contactId);
            _stmt.step();
            return Unit.INSTANCE;
        } finally {
            _stmt.close();
        }
    }
}
