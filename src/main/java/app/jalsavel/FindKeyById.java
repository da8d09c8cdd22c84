package app.jalsavel;

import androidx.datastore.preferences.protobuf.n1_2;
import app.featurecode.KeyCategory;
import app.featurecode.KeyKind;
import app.featurecode.KeyType;
import app.functions.Func1;
import runtime.Intrinsics;
import app.sqlite.SqliteCursor;
import app.sqlite.SqliteStatement;
import app.telephony2.GalnoLioEntity;

/**
 * Loads one telephony key by id, or returns null when no row matches.
 */
public final class FindKeyById implements Func1 {

    public final String keyId;

    /**
     * The dao argument is accepted but not kept.
     */
    public FindKeyById(String keyId, GalnoLioDaoImpl dao) {
        this.keyId = keyId;
    }

    @Override
    public final Object apply(Object object) {
        try {
            SqliteStatement statement = (SqliteStatement) object;
            Intrinsics.checkNotNull(statement, "_connection");
            // Columns are looked up by name below, so the SELECT * column order does not matter.
            SqliteCursor cursor = statement.prepare("SELECT * FROM telephony_keys WHERE id = ? LIMIT 1");
            try {
                cursor.bindText(1, this.keyId);
                int idColumn = n1_2.d(cursor, "id");
                int nameColumn = n1_2.d(cursor, "name");
                int positionColumn = n1_2.d(cursor, "position");
                int originColumn = n1_2.d(cursor, "origin");
                int lockedColumn = n1_2.d(cursor, "locked");
                int typeColumn = n1_2.d(cursor, "type");
                int subTypeColumn = n1_2.d(cursor, "subType");
                int numberColumn = n1_2.d(cursor, "number");
                int activeColumn = n1_2.d(cursor, "active");
                // LIMIT 1 means at most one row is read; no row gives null.
                if (cursor.step()) {
                    String id = cursor.getText(idColumn);
                    String name = cursor.getText(nameColumn);
                    int position = (int) cursor.getLong(positionColumn);
                    KeyType access = GalnoLioDaoImpl.parseSharingType(cursor.getText(originColumn));
                    // locked and active are stored as integers; any non-zero value means true.
                    int locked = (int) cursor.getLong(lockedColumn);
                    KeyKind type = GalnoLioDaoImpl.parseFeatureType(cursor.getText(typeColumn));
                    // subType is the only column checked for NULL; it becomes a null category
                    // rather than being parsed.
                    KeyCategory subType = null;
                    if (!cursor.isNull(subTypeColumn)) {
                        subType = GalnoLioDaoImpl.parseDialMode(cursor.getText(subTypeColumn));
                    }
                    GalnoLioEntity key = new GalnoLioEntity(id, name, position, access, locked != 0, type, subType, cursor.getText(numberColumn), ((int) cursor.getLong(activeColumn)) != 0);
                    return key;
                }
                return null;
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
