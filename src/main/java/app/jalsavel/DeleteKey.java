package app.jalsavel;

import app.functions.Func1;
import runtime.Intrinsics;
import app.io.Closeables;
import app.lang.Unit;
import app.sqlite.SqliteCursor;
import app.sqlite.SqliteStatement;
import app.telephony2.GalnoLioEntity;

/**
 * Deletes one key by id; a null key makes this a no-op.
 */
public final class DeleteKey implements Func1 {

    public final GalnoLioDaoImpl database;
    public final GalnoLioEntity key;

    public DeleteKey(GalnoLioDaoImpl database, GalnoLioEntity key) {
        this.database = database;
        this.key = key;
    }

    @Override
    public final Object apply(Object obj) {
        SqliteStatement s = (SqliteStatement) obj;
        Intrinsics.checkNotNull(s, "_connection");
        // Fails with a NullPointerException if the dao has no delete adapter.
        database.deleteAdapter.getClass();
        GalnoLioEntity e = key;
        if (e != null) {
            SqliteCursor sqliteCursor = s.prepare("DELETE FROM `telephony_keys` WHERE `id` = ?");
            try {
                Intrinsics.checkNotNull(sqliteCursor, "statement");
                sqliteCursor.bindText(1, e.keyId);
                sqliteCursor.step();
            } catch (Throwable error) {
                try {
                    throw error;
                } finally {
                    // The cursor is closed with the failure attached, and the error is rethrown.
                    Closeables.closeQuietly(sqliteCursor, error);
                }
            }
            Closeables.closeQuietly(sqliteCursor, null);
            // changes() must run on the same connection right after the DELETE; its count is read
            // and discarded.
            SqliteCursor changesCursor = s.prepare("SELECT changes()");
            try {
                changesCursor.step();
                changesCursor.getLong(0);
            } catch (Throwable error) {
                try {
                    throw error;
                } finally {
                    Closeables.closeQuietly(changesCursor, error);
                }
            }
            Closeables.closeQuietly(changesCursor, null);
        }
        return Unit.INSTANCE;
    }
}
