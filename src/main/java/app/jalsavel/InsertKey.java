package app.jalsavel;

import app.functions.Func1;
import runtime.Intrinsics;
import app.lang.Unit;
import app.sqlite.SqliteStatement;
import app.telephony2.GalnoLioEntity;

/**
 * Inserts a single key through the dao's insert adapter on the given connection.
 */
public final class InsertKey implements Func1 {

    public final GalnoLioDaoImpl database;
    public final GalnoLioEntity key;

    public InsertKey(GalnoLioDaoImpl dao, GalnoLioEntity key) {
        this.database = dao;
        this.key = key;
    }


    @Override
    public final Object apply(Object obj) {
        SqliteStatement stmt = (SqliteStatement) obj;
        Intrinsics.checkNotNull(stmt, "_connection");
        this.database.insertAdapter.insert(stmt, this.key);
        // Func1 must return a value, so Unit stands in for "no result".
        return Unit.INSTANCE;
    }
}
