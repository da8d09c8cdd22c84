/*
 * Deletes every conversation row whose lastUpdate is strictly below the stored timestamp, as a
 * one-argument function that receives the SQLite connection and returns Unit.
 */
package app.chat;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

public final class ConversationDeleteOlder implements Function1 {
    public final long timestamp;

    public ConversationDeleteOlder(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection connection = (SQLiteConnection) obj;
        Intrinsics.checkNotNullParameter(connection, "_connection");
        SQLiteStatement statement = connection.prepare("DELETE FROM conversation WHERE lastUpdate < ?");
        try {
            // The comparison is strictly less-than, so with timestamp 1000 a row at 999 is removed
            // and a row at 1000 is kept.
            statement.bindLong(1, this.timestamp);
            statement.step();
            return Unit.INSTANCE;
        } finally {
            statement.close();
        }
    }
}
