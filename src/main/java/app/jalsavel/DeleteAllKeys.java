/*
 * Deletes every row of telephony_keys on the connection passed to invoke and returns Unit.
 */
package app.jalsavel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import androidx.sqlite.SQLiteStatement;
import androidx.sqlite.SQLiteConnection;

public final class DeleteAllKeys implements Function1 {

    @Override
    public final Object invoke(Object object) {
        try {
            SQLiteConnection statement = (SQLiteConnection) object;
            // A null connection fails here with NullPointerException before any SQL is prepared.
            Intrinsics.checkNotNull(statement, "_connection");
            SQLiteStatement cursor = statement.prepare("DELETE FROM telephony_keys");
            try {
                cursor.step();
                return Unit.INSTANCE;
            } finally {
                // Closing in finally releases the statement whether step succeeds or throws.
                cursor.close();
            }
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    // Rethrows any throwable without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
