package app.jalsavel;

import app.functions.Func1;
import runtime.Intrinsics;
import app.lang.Unit;
import app.sqlite.SqliteStatement;
import java.util.List;

/**
 * Inserts a list of keys through the dao's insert adapter on the given connection.
 */
public final class InsertKeys implements Func1 {

    public final GalnoLioDaoImpl database;
    public final List keys;

    public InsertKeys(GalnoLioDaoImpl database, List keys) {
        this.database = database;
        this.keys = keys;
    }

    @Override
    public final Object apply(Object obj) {
        SqliteStatement s = (SqliteStatement) obj;
        Intrinsics.checkNotNull(s, "_connection");
        this.database.insertAdapter.insertAll(s, this.keys);
        // Func1 must return a value, so Unit stands in for "no result".
        return Unit.INSTANCE;
    }
}
