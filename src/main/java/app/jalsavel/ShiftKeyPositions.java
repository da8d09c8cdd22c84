package app.jalsavel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import androidx.sqlite.SQLiteStatement;
import androidx.sqlite.SQLiteConnection;

/**
 * Moves every other key in the inclusive range between fromPosition and toPosition by one place,
 * leaving the key with keyId untouched.
 */
public final class ShiftKeyPositions implements Function1 {

    public final int fromPosition;
    public final int toPosition;
    public final String keyId;

    public ShiftKeyPositions(int fromPosition, int toPosition, String keyId) {
        this.fromPosition = fromPosition;
        this.toPosition = toPosition;
        this.keyId = keyId;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            SQLiteConnection sqliteStatement = (SQLiteConnection) obj;
            Intrinsics.checkNotNull(sqliteStatement, "_connection");
            // Seven placeholders bound in order: direction test, range bounds, excluded id.
            // MIN/MAX let the range work in either direction. With from=2, to=5 the other keys at
            // 3..5 become 2..4; with from=5, to=2 the other keys at 2..4 become 3..5.
            SQLiteStatement sqliteCursor = sqliteStatement.prepare("\n        UPDATE telephony_keys \n        SET position = position + CASE WHEN ? < ? THEN -1 ELSE 1 END \n        WHERE position BETWEEN MIN(?, ?) AND MAX(?, ?)\n        AND id != ?\n    ");
            try {
                sqliteCursor.bindLong(1, (long) this.fromPosition);
                sqliteCursor.bindLong(2, (long) this.toPosition);
                sqliteCursor.bindLong(3, (long) this.fromPosition);
                sqliteCursor.bindLong(4, (long) this.toPosition);
                sqliteCursor.bindLong(5, (long) this.fromPosition);
                sqliteCursor.bindLong(6, (long) this.toPosition);
                sqliteCursor.bindText(7, this.keyId);
                sqliteCursor.step();
                return Unit.INSTANCE;
            } finally {
                sqliteCursor.close();
            }
        } catch (Throwable error) {
            // Lets checked failures from the statement pass out of apply without a wrapper.
            throw rethrow(error);
        }
    }

    // Rethrows any throwable without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
