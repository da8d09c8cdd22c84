package app.chat;

import h3.a_2;
import h3.c_2;
import nd.l_2;
import yc.c0_2;

/**
 * Removes containers whose lastUpdate is strictly less than cutoffTime; a row equal to the cutoff
 * is kept.
 */
public final class DeleteContainersUpdatedBefore implements l_2 {
    public final long cutoffTime;

    public DeleteContainersUpdatedBefore(long j) {
        this.cutoffTime = j;
    }

    @Override
    public final Object e(Object obj) {
        a_2 _connection = (a_2) obj;
        od.l_2.e(_connection, "_connection");
        String _sql = "DELETE FROM container WHERE lastUpdate < ?";
        c_2 _stmt = _connection.G0(_sql);
        try {
            _stmt.p(1, this.cutoffTime);
            _stmt.A0();
            return c0_2.a;
        } finally {
            // Closed in finally so a failed step still frees the statement.
            _stmt.close();
        }
    }
}
