/*
 * Looks up one telephony_keys row by id on the connection passed to invoke and maps it to a
 * GalnoLioEntity. It returns null when no row matches.
 */
package app.jalsavel;

import androidx.room.util.SQLiteStatementUtil;
import app.telephony3.model.KeyCategory;
import app.telephony3.model.KeyKind;
import app.telephony3.model.KeyType;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import androidx.sqlite.SQLiteStatement;
import androidx.sqlite.SQLiteConnection;
import app.telephony2.GalnoLioEntity;

public final class FindKeyById implements Function1 {

    public final String keyId;

    public FindKeyById(String keyId, GalnoLioDaoImpl dao) {
        this.keyId = keyId;
    }

    @Override
    public final Object invoke(Object object) {
        try {
            SQLiteConnection statement = (SQLiteConnection) object;
            Intrinsics.checkNotNull(statement, "_connection");
            SQLiteStatement cursor = statement.prepare("SELECT * FROM telephony_keys WHERE id = ? LIMIT 1");
            try {
                cursor.bindText(1, this.keyId);
                // Column indexes are resolved by name before stepping, so a missing column throws
                // and the column order of the table does not matter.
                int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "id");
                int nameColumn = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "name");
                int positionColumn = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "position");
                int originColumn = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "origin");
                int lockedColumn = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "locked");
                int typeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "type");
                int subTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "subType");
                int numberColumn = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "number");
                int activeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "active");
                // With LIMIT 1, at most one step yields a row, and a false step means no match.
                if (cursor.step()) {
                    String id = cursor.getText(idColumn);
                    String name = cursor.getText(nameColumn);
                    // position is read as a long and narrowed to int.
                    int position = (int) cursor.getLong(positionColumn);
                    KeyType access = GalnoLioDaoImpl.parseSharingType(cursor.getText(originColumn));
                    // locked and active are stored as integers, and any nonzero value maps to
                    // true.
                    int locked = (int) cursor.getLong(lockedColumn);
                    KeyKind type = GalnoLioDaoImpl.parseFeatureType(cursor.getText(typeColumn));
                    // subType may be NULL in the table, which becomes a null category instead of
                    // being parsed.
                    KeyCategory subType = null;
                    if (!cursor.isNull(subTypeColumn)) {
                        subType = GalnoLioDaoImpl.parseDialMode(cursor.getText(subTypeColumn));
                    }
                    GalnoLioEntity key = new GalnoLioEntity(id, name, position, access, locked != 0, type, subType, cursor.getText(numberColumn), ((int) cursor.getLong(activeColumn)) != 0);
                    return key;
                }
                return null;
            } finally {
                // Runs after all column reads, whether a row was found, none matched, or reading
                // threw.
                cursor.close();
            }
        } catch (Throwable error) {
            // Any failure, checked or not, propagates unwrapped.
            throw rethrow(error);
        }
    }

    // Rethrows any throwable without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
