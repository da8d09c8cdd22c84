package app.jalsavel;

import androidx.datastore.preferences.protobuf.n1_2;
import app.featurecode.KeyCategory;
import app.featurecode.KeyKind;
import app.featurecode.KeyType;
import app.functions.Func1;
import runtime.Intrinsics;
import app.lang.UnmatchedCaseException;
import app.sqlite.SqliteCursor;
import app.sqlite.SqliteStatement;
import app.telephony2.GalnoLioEntity;
import java.util.ArrayList;

/**
 * Lists all keys of one kind, ordered by position ascending; no match gives an empty list.
 */
public final class FindKeysByType implements Func1 {

    public final KeyKind type;

    public FindKeysByType(GalnoLioDaoImpl dao, KeyKind type) {
        this.type = type;
    }

    @Override
    public final Object apply(Object object) {
        try {
            SqliteStatement statement = (SqliteStatement) object;
            Intrinsics.checkNotNull(statement, "_connection");
            SqliteCursor cursor = statement.prepare("SELECT * FROM telephony_keys WHERE type =? ORDER BY position ASC");
            try {
                String str;
                // Maps the kind to the text stored in the type column. Any other value throws
                // UnmatchedCaseException, and a null type throws before the query runs.
                switch (type) {
                    case FEATURE_CODE: {
                        str = "FEATURE_CODE";
                        break;
                    }
                    case SPEED_DIAL: {
                        str = "SPEED_DIAL";
                        break;
                    }
                    default:
                        throw new UnmatchedCaseException();
                }
                cursor.bindText(1, str);
                // Column indices are taken by name once, before the row loop, so the SELECT *
                // column order does not matter.
                int idColumn = n1_2.d(cursor, "id");
                int nameColumn = n1_2.d(cursor, "name");
                int positionColumn = n1_2.d(cursor, "position");
                int originColumn = n1_2.d(cursor, "origin");
                int lockedColumn = n1_2.d(cursor, "locked");
                int typeColumn = n1_2.d(cursor, "type");
                int subTypeColumn = n1_2.d(cursor, "subType");
                int numberColumn = n1_2.d(cursor, "number");
                int activeColumn = n1_2.d(cursor, "active");
                ArrayList arrayList = new ArrayList();
                while (cursor.step()) {
                    String id = cursor.getText(idColumn);
                    String name = cursor.getText(nameColumn);
                    int position = (int)cursor.getLong(positionColumn);
                    KeyType access = GalnoLioDaoImpl.parseSharingType(cursor.getText(originColumn));
                    int locked = (int) cursor.getLong(lockedColumn);
                    // This local shadows the field. The field has already been bound above, so
                    // only the row's own type is meant here.
                    KeyKind type = GalnoLioDaoImpl.parseFeatureType(cursor.getText(typeColumn));
                    // A NULL subType becomes a null category instead of being parsed.
                    KeyCategory subType = cursor.isNull(subTypeColumn) ? null : GalnoLioDaoImpl.parseDialMode(cursor.getText(subTypeColumn));
                    GalnoLioEntity key = new GalnoLioEntity(id, name, position, access, locked != 0, type, subType, cursor.getText(numberColumn), ((int) cursor.getLong(activeColumn)) != 0);
                    arrayList.add(key);
                }
                return arrayList;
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
