/*
 * Loads every room row into RoomDataSource objects, resolving all column positions by name once
 * and then building one object per row through a single constructor call. The statement is closed
 * in a finally block whether the read completes or throws.
 */
package app.chat;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import static androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import java.util.ArrayList;
import java.util.List;

public final class RoomSelectAll implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection connection = (SQLiteConnection) obj;
        Intrinsics.checkNotNullParameter(connection, "_connection");
        SQLiteStatement statement = connection.prepare("SELECT * FROM room");
        try {
            // getColumnIndexOrThrow fails here if any listed column is absent, before any row is
            // read.
            int id = getColumnIndexOrThrow(statement, "id");
            int lastUpdate = getColumnIndexOrThrow(statement, "lastUpdate");
            int topic = getColumnIndexOrThrow(statement, "topic");
            int name = getColumnIndexOrThrow(statement, "name");
            int jid = getColumnIndexOrThrow(statement, "jid");
            int customData = getColumnIndexOrThrow(statement, "customData");
            int lastAvatarUpdateDate = getColumnIndexOrThrow(statement, "lastAvatarUpdateDate");
            int active = getColumnIndexOrThrow(statement, "active");
            int autoRegisterType = getColumnIndexOrThrow(statement, "autoRegisterType");
            int creatorId = getColumnIndexOrThrow(statement, "creatorId");
            int containerId = getColumnIndexOrThrow(statement, "containerId");
            int tags = getColumnIndexOrThrow(statement, "tags");
            int conferenceOptions = getColumnIndexOrThrow(statement, "conferenceOptions");
            int isOwnedByGroup = getColumnIndexOrThrow(statement, "isOwnedByGroup");
            int isOwnedByRoomAdmin = getColumnIndexOrThrow(statement, "isOwnedByRoomAdmin");
            List<RoomDataSource> result = new ArrayList<>();
            while (statement.step()) {
                // Arguments go to the constructor by position, in the order the indexes were
                // resolved. customData, autoRegisterType and containerId are the only columns
                // checked for NULL, and active, isOwnedByGroup and isOwnedByRoomAdmin become true
                // for any nonzero int value.
                RoomDataSource element = new RoomDataSource(statement.getText(id), statement.getLong(lastUpdate), statement.getText(topic), statement.getText(name), statement.getText(jid), statement.isNull(customData) ? null : statement.getText(customData), statement.getText(lastAvatarUpdateDate), ((int) statement.getLong(active)) != 0, statement.isNull(autoRegisterType) ? null : statement.getText(autoRegisterType), statement.getText(creatorId), statement.isNull(containerId) ? null : statement.getText(containerId), statement.getText(tags), statement.getText(conferenceOptions), ((int) statement.getLong(isOwnedByGroup)) != 0, ((int) statement.getLong(isOwnedByRoomAdmin)) != 0);
                result.add(element);
            }
            // With no ORDER BY, the list follows SQLite's row order, and an empty table gives an
            // empty list.
            return result;
        } finally {
            statement.close();
        }
    }
}
