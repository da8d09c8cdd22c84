package app.chat;

import h3.a_2;
import h3.c_2;
import nd.l_2;
import yc.c0_2;

/**
 * Empties the whole favorite table; there is no filter, so every row goes.
 */
public final class DeleteAllFavorites implements l_2 {
    @Override // nd.l_2
    public final Object e(Object obj) {
        a_2 _connection = (a_2) obj;
        od.l_2.e(_connection, "_connection");
        String _sql = "DELETE FROM favorite";
        c_2 _stmt = _connection.G0(_sql);
        try {
            // One step runs the delete.
            _stmt.A0();
            return c0_2.a;
        } finally {
            _stmt.close();
        }
    }
}
