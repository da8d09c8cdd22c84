/*
 * Reads all favorite rows, sorted by position, into FavoriteDataSource objects and returns them as
 * a list; the statement is closed in a finally block on success or failure.
 */
package app.chat;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import static androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import java.util.ArrayList;
import java.util.List;

public final class FavoriteSelectAll implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection connection = (SQLiteConnection) obj;
        Intrinsics.checkNotNullParameter(connection, "_connection");
        // ORDER BY position makes the list order follow the stored position values, so rows with
        // positions 2, 0 and 1 come back as 0, 1, 2.
        SQLiteStatement statement = connection.prepare("SELECT * FROM favorite ORDER BY position");
        try {
            int id = getColumnIndexOrThrow(statement, "id");
            int lastUpdate = getColumnIndexOrThrow(statement, "lastUpdate");
            int peerId = getColumnIndexOrThrow(statement, "peerId");
            int type = getColumnIndexOrThrow(statement, "type");
            int position = getColumnIndexOrThrow(statement, "position");
            List<FavoriteDataSource> result = new ArrayList<>();
            while (statement.step()) {
                // Every column is read without an isNull check, and position is narrowed from long
                // to int before being passed to the constructor.
                FavoriteDataSource element = new FavoriteDataSource(statement.getText(id), statement.getLong(lastUpdate), statement.getText(peerId), statement.getText(type), (int) statement.getLong(position));
                result.add(element);
            }
            return result;
        } finally {
            statement.close();
        }
    }
}
