/*
 * Fetches the declared no-argument getThreadSession method of SQLiteDatabase by reflection and
 * makes it accessible; it returns null instead if the lookup or setAccessible throws.
 */
package app.sqlite2;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Method;

import nd.a_2;

public final class ThreadSessionMethodLookup implements a_2 {
    @Override // nd.a_2
    public final Object a() {
        try {
            Method declaredMethod = SQLiteDatabase.class.getDeclaredMethod("getThreadSession", new Class[0]);
            declaredMethod.setAccessible(true);
            return declaredMethod;
        } catch (Throwable unused) {
            return null;
        }
    }
}
