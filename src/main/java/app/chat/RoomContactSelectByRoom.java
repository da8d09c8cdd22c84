package app.chat;

import static androidx.datastore.preferences.protobuf.n1_2.d;

import h3.a_2;
import h3.c_2;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the contacts of one room, filtered by roomId bound as a parameter instead of being
 * concatenated into the SQL.
 */
public final class RoomContactSelectByRoom implements nd.l_2 {
    public final String roomId;

    public RoomContactSelectByRoom(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public final Object e(Object obj) {
        a_2 connection = (a_2) obj;
        od.l_2.e(connection, "_connection");
        c_2 statement = connection.G0("SELECT * FROM roomContact WHERE roomId = ?");
        try {
            // Binding happens before the loop because the parameter must be set before the first
            // step executes the query.
            statement.M(1, this.roomId);
            int id = d(statement, "id");
            int jid = d(statement, "jid");
            int lastUpdate = d(statement, "lastUpdate");
            int status = d(statement, "status");
            int role = d(statement, "role");
            int invitingUserId = d(statement, "invitingUserId");
            int roomId = d(statement, "roomId");
            List<RoomContactDataSource> result = new ArrayList<>();
            while (statement.A0()) {
                // id, jid and roomId are read without a null test, so these columns are treated as
                // required; status, role and invitingUserId may be null.
                String element = statement.h0(id);
                String element2 = statement.h0(jid);
                long element3 = statement.getLong(lastUpdate);
                String element4 = statement.isNull(status) ? null : statement.h0(status);
                String element5 = statement.isNull(role) ? null : statement.h0(role);
                String element6 = statement.isNull(invitingUserId) ? null : statement.h0(invitingUserId);
                String element7 = statement.h0(roomId);
                result.add(new RoomContactDataSource(element, element2, element3, element4, element5, element6, element7));
            }
            return result;
        } finally {
            statement.close();
        }
    }
}
