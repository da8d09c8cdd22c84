package app.chat;

import static androidx.datastore.preferences.protobuf.n1_2.d;

import h3.a_2;
import h3.c_2;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads every room in table order, with no sorting applied.
 */
public final class RoomSelectAll implements nd.l_2 {
    @Override
    public final Object e(Object obj) {
        a_2 connection = (a_2) obj;
        od.l_2.e(connection, "_connection");
        c_2 statement = connection.G0("SELECT * FROM room");
        try {
            int id = d(statement, "id");
            int lastUpdate = d(statement, "lastUpdate");
            int topic = d(statement, "topic");
            int name = d(statement, "name");
            int jid = d(statement, "jid");
            int customData = d(statement, "customData");
            int lastAvatarUpdateDate = d(statement, "lastAvatarUpdateDate");
            int active = d(statement, "active");
            int autoRegisterType = d(statement, "autoRegisterType");
            int creatorId = d(statement, "creatorId");
            int containerId = d(statement, "containerId");
            int tags = d(statement, "tags");
            int conferenceOptions = d(statement, "conferenceOptions");
            int isOwnedByGroup = d(statement, "isOwnedByGroup");
            int isOwnedByRoomAdmin = d(statement, "isOwnedByRoomAdmin");
            List<RoomDataSource> result = new ArrayList<>();
            while (statement.A0()) {
                // Arguments follow the RoomDataSource constructor order, so adding or reordering a
                // column needs the same change here. Only customData, autoRegisterType and
                // containerId are read as nullable; active and both ownership flags become true
                // for any non-zero value.
                RoomDataSource element = new RoomDataSource(statement.h0(id), statement.getLong(lastUpdate), statement.h0(topic), statement.h0(name), statement.h0(jid), statement.isNull(customData) ? null : statement.h0(customData), statement.h0(lastAvatarUpdateDate), ((int) statement.getLong(active)) != 0, statement.isNull(autoRegisterType) ? null : statement.h0(autoRegisterType), statement.h0(creatorId), statement.isNull(containerId) ? null : statement.h0(containerId), statement.h0(tags), statement.h0(conferenceOptions), ((int) statement.getLong(isOwnedByGroup)) != 0, ((int) statement.getLong(isOwnedByRoomAdmin)) != 0);
                result.add(element);
            }
            return result;
        } finally {
            statement.close();
        }
    }
}
