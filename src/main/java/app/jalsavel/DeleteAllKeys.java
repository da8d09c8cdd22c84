package app.jalsavel;

import app.functions.Func1;
import runtime.Intrinsics;
import app.lang.Unit;
import app.sqlite.SqliteCursor;
import app.sqlite.SqliteStatement;

/**
 * Removes every row from telephony_keys in one statement.
 */
public final class DeleteAllKeys implements Func1 {

    @Override
    public final Object apply(Object object) {
        try {
            SqliteStatement statement = (SqliteStatement) object;
            Intrinsics.checkNotNull(statement, "_connection");
            SqliteCursor cursor = statement.prepare("DELETE FROM telephony_keys");
            try {
                // A single step runs the DELETE; the cursor is closed in finally even when it
                // fails.
                cursor.step();
                return Unit.INSTANCE;
            } finally {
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
