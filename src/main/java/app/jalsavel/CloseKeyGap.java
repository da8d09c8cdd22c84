/*
 * Closes the gap left by a removed key by moving every telephony_keys row above the removed
 * position down by one, on the connection passed to invoke.
 */
package app.jalsavel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import androidx.sqlite.SQLiteStatement;
import androidx.sqlite.SQLiteConnection;

public final class CloseKeyGap implements Function1 {

    public final int removedPosition;

    public CloseKeyGap(int removedPosition) {
        this.removedPosition = removedPosition;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            SQLiteConnection stmt = (SQLiteConnection) obj;
            Intrinsics.checkNotNull(stmt, "_connection");
            // With keys at 0..4 and position 2 removed, the rows at 3 and 4 become 2 and 3, while
            // rows at or below 2 stay put.
            SQLiteStatement sqliteCursor = stmt.prepare("UPDATE telephony_keys SET position = position - 1 WHERE position > ?");
            try {
                sqliteCursor.bindLong(1, (long)this.removedPosition);
                sqliteCursor.step();
                return Unit.INSTANCE;
            } finally {
                sqliteCursor.close();
            }
        } catch (Throwable error) {
            // By the time this runs, the inner finally has already closed the statement, if one
            // was prepared.
            throw rethrow(error);
        }
    }

    // Rethrows any throwable without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
