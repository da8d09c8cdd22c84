/*
 * Fetches the roomContact rows whose roomId equals the room id given at construction and turns
 * each into a RoomContactDataSource, returning them in a list. The id is bound as a parameter
 * before any row is stepped, and the statement is closed in a finally block.
 */
package app.chat;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import static androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import java.util.ArrayList;
import java.util.List;

public final class RoomContactSelectByRoom implements Function1 {
    public final String roomId;

    public RoomContactSelectByRoom(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection connection = (SQLiteConnection) obj;
        Intrinsics.checkNotNullParameter(connection, "_connection");
        SQLiteStatement statement = connection.prepare("SELECT * FROM roomContact WHERE roomId = ?");
        try {
            // Binding at index 1 fills the single ? placeholder, and because the value goes in as
            // a parameter rather than as SQL text, quotes in the id do not alter the query.
            statement.bindText(1, this.roomId);
            int id = getColumnIndexOrThrow(statement, "id");
            int jid = getColumnIndexOrThrow(statement, "jid");
            int lastUpdate = getColumnIndexOrThrow(statement, "lastUpdate");
            int status = getColumnIndexOrThrow(statement, "status");
            int role = getColumnIndexOrThrow(statement, "role");
            int invitingUserId = getColumnIndexOrThrow(statement, "invitingUserId");
            // This local int shadows the roomId field: the field was already used for binding
            // above, and from here on roomId names the column index.
            int roomId = getColumnIndexOrThrow(statement, "roomId");
            List<RoomContactDataSource> result = new ArrayList<>();
            while (statement.step()) {
                String element = statement.getText(id);
                String element2 = statement.getText(jid);
                long element3 = statement.getLong(lastUpdate);
                // status, role and invitingUserId may be NULL and become null, while id, jid and
                // roomId are read as text directly.
                String element4 = statement.isNull(status) ? null : statement.getText(status);
                String element5 = statement.isNull(role) ? null : statement.getText(role);
                String element6 = statement.isNull(invitingUserId) ? null : statement.getText(invitingUserId);
                String element7 = statement.getText(roomId);
                result.add(new RoomContactDataSource(element, element2, element3, element4, element5, element6, element7));
            }
            return result;
        } finally {
            statement.close();
        }
    }
}
