/*
 * A cursor factory that reports each query it builds a cursor for to the QueryTracker in its
 * SessionHolder. It then returns an ordinary SQLiteCursor, so the tracking does not change how
 * rows are read.
 */
package app.sqlite2;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import runtime.l_2;

public final class TracingCursorFactory implements SQLiteDatabase.CursorFactory {
    public final SessionHolder holder;

    public TracingCursorFactory(SessionHolder holder) {
        this.holder = holder;
    }

    @Override // android.database.sqlite.SQLiteDatabase.CursorFactory
    public final Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
        SessionHolder sessionHolder = this.holder;
        l_2.b(query);
        // The query is tracked before the cursor exists, so it is recorded even if building the
        // cursor then fails.
        sessionHolder.session.track(new FetchDirectoryContactsCoroutine(query));
        return new SQLiteCursor(masterQuery, editTable, query);
    }
}
