/*
 * Inserts one GalnoLioEntity through the dao's insertAdapter on the connection passed to invoke.
 */
package app.jalsavel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import androidx.sqlite.SQLiteConnection;
import app.telephony2.GalnoLioEntity;

public final class InsertKey implements Function1 {

    public final GalnoLioDaoImpl database;
    /**
     * Dao and entity are fixed at construction, so each invocation inserts this same entity.
     */
    public final GalnoLioEntity key;

    public InsertKey(GalnoLioDaoImpl dao, GalnoLioEntity key) {
        this.database = dao;
        this.key = key;
    }


    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection stmt = (SQLiteConnection) obj;
        // A null connection throws NullPointerException before the adapter is reached.
        Intrinsics.checkNotNull(stmt, "_connection");
        this.database.insertAdapter.insert(stmt, this.key);
        // Function1 must return a value, so Unit stands in for "no result".
        return Unit.INSTANCE;
    }
}
