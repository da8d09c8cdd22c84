package app.chat;

import h3.a_2;
import h3.c_2;
import nd.l_2;
import yc.c0_2;

/**
 * Removes roomContact rows with lastUpdate strictly below cutoffTime; rows stamped exactly at the
 * cutoff survive.
 */
public final class DeleteRoomContactsUpdatedBefore implements l_2 {
    public final long cutoffTime;

    public DeleteRoomContactsUpdatedBefore(long j) {
        this.cutoffTime = j;
    }

    @Override
    public final Object e(Object obj) {
        a_2 _connection = (a_2) obj;
        od.l_2.e(_connection, "_connection");
        String _sql = "DELETE FROM roomContact WHERE lastUpdate < ?";
        c_2 _stmt = _connection.G0(_sql);
        try {
            _stmt.p(1, this.cutoffTime);
            _stmt.A0();
            return c0_2.a;
        } finally {
            // The finally block closes the statement whether or not the delete succeeded.
            _stmt.close();
        }

    }
}
