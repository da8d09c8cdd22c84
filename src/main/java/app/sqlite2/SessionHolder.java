/*
 * Wraps a QueryTracker so TracingCursorFactory can report each cursor's query to it.
 */
package app.sqlite2;

import app.sqlitedb.QueryTracker;
import nd.r_2;

public final class SessionHolder implements r_2 {
    public final QueryTracker session;

    public SessionHolder(QueryTracker session) {
        this.session = session;
    }
}
