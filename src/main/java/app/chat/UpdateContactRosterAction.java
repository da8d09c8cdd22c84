package app.chat;

import h3.SQLiteConnection;
import h3.SQLiteStatement;
import nd.Function1;
import od.Intrinsics;
import yc.Unit;

/**
 * Sets the isRoster flag for the contact with the given id, leaving other contacts untouched.
 */
public final class UpdateContactRosterAction implements Function1 {
    public final boolean roster;
    public final String contactId;

    public UpdateContactRosterAction(String contactId, boolean roster) {
        this.roster = roster;
        this.contactId = contactId;
    }

    @Override
    public final Object e(Object value) {
        SQLiteConnection _connection = (SQLiteConnection) value;
        Intrinsics.e(_connection, "_connection");
        SQLiteStatement _stmt = _connection.G0("UPDATE contact SET isRoster = ? WHERE id = ?");
        try {
            // The boolean is stored as an integer, 1 for true and 0 for false, matching how flags
            // are read back.
            _stmt.p(1, this.roster ? (long) 1 : 0);
            // Parameter order must match the SQL: flag first, id second.
            _stmt.M(2, this.contactId);
            _stmt.A0();
            return Unit.a;
        } finally {
            _stmt.close();
        }
    }
}
