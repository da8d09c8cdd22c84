package app.chat;

import static androidx.datastore.preferences.protobuf.n1_2.d;

import h3.a_2;
import h3.c_2;
import java.util.ArrayList;
import java.util.List;

/**
 * Returns favorites sorted ascending by position, so list order matches the stored position.
 */
public final class FavoriteSelectAll implements nd.l_2 {
    @Override
    public final Object e(Object obj) {
        a_2 connection = (a_2) obj;
        od.l_2.e(connection, "_connection");
        c_2 statement = connection.G0("SELECT * FROM favorite ORDER BY position");
        try {
            int id = d(statement, "id");
            int lastUpdate = d(statement, "lastUpdate");
            int peerId = d(statement, "peerId");
            int type = d(statement, "type");
            int position = d(statement, "position");
            List<FavoriteData> result = new ArrayList<>();
            while (statement.A0()) {
                // Position is read as a 64-bit value and narrowed to int; all text columns here
                // are treated as required.
                FavoriteData element = new FavoriteData(statement.h0(id), statement.getLong(lastUpdate), statement.h0(peerId), statement.h0(type), (int) statement.getLong(position));
                result.add(element);
            }
            return result;
        } finally {
            statement.close();
        }
    }
}
