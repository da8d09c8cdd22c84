/*
 * Finds, by reflection, a beginTransaction method taking (int, SQLiteTransactionListener, int,
 * CancellationSignal). It looks for that method on the return type of the method held in
 * FrameworkDatabase.beginTransactionMethod, and returns null when that method is absent or any
 * step throws.
 */
package app.sqlite2;

import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;

import java.lang.reflect.Method;

import nd.a_2;

public final class BeginTransactionMethodLookup implements a_2 {
    @Override    // nd.a_2
    public final Object a() {
        try {
            Method method = (Method) ((yc.h) FrameworkDatabase.beginTransactionMethod).getValue();
            // beginTransaction is looked up on the type returned by the resolved method
            Class<?> cls = method != null ? method.getReturnType() : null;
            return cls != null ? cls.getDeclaredMethod("beginTransaction", Integer.TYPE, SQLiteTransactionListener.class, Integer.TYPE, CancellationSignal.class) : null;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
