package app.chat;

import h3.a_2;
import h3.c_2;

/**
 * Deletes conversations whose lastUpdate is strictly before the given timestamp; a row equal to it
 * is kept.
 */
public final class ConversationDeleteOlder implements nd.l_2 {
    public final long timestamp;

    public ConversationDeleteOlder(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public final Object e(Object obj) {
        a_2 connection = (a_2) obj;
        od.l_2.e(connection, "_connection");
        c_2 statement = connection.G0("DELETE FROM conversation WHERE lastUpdate < ?");
        try {
            // Binding index 1 is the single placeholder, 1-based as in SQLite.
            statement.p(1, this.timestamp);
            statement.A0();
            return yc.c0_2.a;
        } finally {
            statement.close();
        }
    }
}
