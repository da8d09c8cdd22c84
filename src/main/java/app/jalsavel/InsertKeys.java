/*
 * Inserts a whole list of entities in a single adapter call, through the dao's insertAdapter on
 * the connection passed to invoke.
 */
package app.jalsavel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import androidx.sqlite.SQLiteConnection;
import java.util.List;

public final class InsertKeys implements Function1 {

    public final GalnoLioDaoImpl database;
    public final List keys;

    public InsertKeys(GalnoLioDaoImpl database, List keys) {
        this.database = database;
        this.keys = keys;
    }

    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection s = (SQLiteConnection) obj;
        // A null connection throws NullPointerException before the adapter is reached.
        Intrinsics.checkNotNull(s, "_connection");
        this.database.insertAdapter.insert(s, this.keys);
        // Function1 must return a value, so Unit stands in for "no result".
        return Unit.INSTANCE;
    }
}
