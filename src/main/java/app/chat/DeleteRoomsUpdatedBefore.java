package app.chat;

import h3.a_2;
import h3.c_2;
import nd.l_2;
import yc.c0_2;

/**
 * Removes room rows with lastUpdate strictly less than cutoffTime; equal timestamps are kept.
 */
public final class DeleteRoomsUpdatedBefore implements l_2 {
    public final long cutoffTime;

    public DeleteRoomsUpdatedBefore(long cutoffTime) {
        this.cutoffTime = cutoffTime;
    }

    @Override
    public final Object e(Object stmt) {
        a_2 _connection = (a_2) stmt;
        od.l_2.e(_connection, "_connection");
        String _sql = "DELETE FROM room WHERE lastUpdate < ?";
        c_2 _stmt = _connection.G0(_sql);
        try {
            _stmt.p(1, this.cutoffTime);
            _stmt.A0();
            return c0_2.a;
        } finally {
            // Closing in finally frees the statement even if the step throws.
            _stmt.close();
        }

    }
}
