/*
 * Lists all telephony_keys rows of one KeyKind on the connection passed to invoke, ordered by
 * ascending position. Each row is mapped to a GalnoLioEntity, and no matching rows give an empty
 * list.
 */
package app.jalsavel;

import androidx.room.util.SQLiteStatementUtil;
import app.telephony3.model.KeyCategory;
import app.telephony3.model.KeyKind;
import app.telephony3.model.KeyType;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.NoWhenBranchMatchedException;
import androidx.sqlite.SQLiteStatement;
import androidx.sqlite.SQLiteConnection;
import app.telephony2.GalnoLioEntity;
import java.util.ArrayList;

public final class FindKeysByType implements Function1 {

    public final KeyKind type;

    public FindKeysByType(GalnoLioDaoImpl dao, KeyKind type) {
        this.type = type;
    }

    @Override
    public final Object invoke(Object object) {
        try {
            SQLiteConnection statement = (SQLiteConnection) object;
            Intrinsics.checkNotNull(statement, "_connection");
            SQLiteStatement cursor = statement.prepare("SELECT * FROM telephony_keys WHERE type =? ORDER BY position ASC");
            try {
                String str;
                // Maps the kind to the text stored in the type column. Any other value throws
                // NoWhenBranchMatchedException, and a null type throws before the query runs.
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
                        throw new NoWhenBranchMatchedException();
                }
                // The mapped text fills the single placeholder in the WHERE clause.
                cursor.bindText(1, str);
                // Indexes are looked up by name once, before the loop, and reused for every row; a
                // missing column throws.
                int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "id");
                int nameColumn = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "name");
                int positionColumn = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "position");
                int originColumn = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "origin");
                int lockedColumn = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "locked");
                int typeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "type");
                int subTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "subType");
                int numberColumn = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "number");
                int activeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "active");
                ArrayList arrayList = new ArrayList();
                // Each step that returns true moves to the next row in position order, and the
                // first false ends the loop.
                while (cursor.step()) {
                    String id = cursor.getText(idColumn);
                    String name = cursor.getText(nameColumn);
                    // position is narrowed from long to int.
                    int position = (int)cursor.getLong(positionColumn);
                    KeyType access = GalnoLioDaoImpl.parseSharingType(cursor.getText(originColumn));
                    // locked and active are stored as integers, and any nonzero value becomes
                    // true.
                    int locked = (int) cursor.getLong(lockedColumn);
                    // This local type is parsed from the row and shadows the field used to build
                    // the query.
                    KeyKind type = GalnoLioDaoImpl.parseFeatureType(cursor.getText(typeColumn));
                    // A NULL subType stays null instead of being parsed.
                    KeyCategory subType = cursor.isNull(subTypeColumn) ? null : GalnoLioDaoImpl.parseDialMode(cursor.getText(subTypeColumn));
                    GalnoLioEntity key = new GalnoLioEntity(id, name, position, access, locked != 0, type, subType, cursor.getText(numberColumn), ((int) cursor.getLong(activeColumn)) != 0);
                    arrayList.add(key);
                }
                return arrayList;
            } finally {
                // The statement is closed after the loop or after any failure inside it.
                cursor.close();
            }
        } catch (Throwable error) {
            // Failures propagate unwrapped, and a partly built list is not returned.
            throw rethrow(error);
        }
    }

    // Rethrows any throwable without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
