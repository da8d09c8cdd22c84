/*
 * Deletes one telephony_keys row, matched by the entity's key id, on the connection passed to
 * invoke. It then queries SQLite's changes() count for that delete.
 */
package app.jalsavel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jdk7.AutoCloseableKt;
import kotlin.Unit;
import androidx.sqlite.SQLiteStatement;
import androidx.sqlite.SQLiteConnection;
import app.telephony2.GalnoLioEntity;

public final class DeleteKey implements Function1 {

    public final GalnoLioDaoImpl database;
    public final GalnoLioEntity key;

    public DeleteKey(GalnoLioDaoImpl database, GalnoLioEntity key) {
        this.database = database;
        this.key = key;
    }

    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection s = (SQLiteConnection) obj;
        Intrinsics.checkNotNull(s, "_connection");
        database.deleteAdapter.getClass();
        GalnoLioEntity e = key;
        // A null entity skips both statements and still returns Unit.
        if (e != null) {
            SQLiteStatement sqliteCursor = s.prepare("DELETE FROM `telephony_keys` WHERE `id` = ?");
            try {
                Intrinsics.checkNotNull(sqliteCursor, "statement");
                sqliteCursor.bindText(1, e.getKeyId());
                sqliteCursor.step();
            } catch (Throwable error) {
                try {
                    throw error;
                } finally {
                    AutoCloseableKt.closeFinally(sqliteCursor, error);
                }
            }
            // This line is reached only on success; it closes with no pending error, so a failure
            // to close is thrown on its own.
            AutoCloseableKt.closeFinally(sqliteCursor, null);
            // changes() reports the rows affected by the last statement on this connection, so it
            // must run right after the delete on the same connection.
            SQLiteStatement changesCursor = s.prepare("SELECT changes()");
            try {
                changesCursor.step();
                changesCursor.getLong(0);
            } catch (Throwable error) {
                try {
                    throw error;
                } finally {
                    AutoCloseableKt.closeFinally(changesCursor, error);
                }
            }
            AutoCloseableKt.closeFinally(changesCursor, null);
        }
        return Unit.INSTANCE;
    }
}
