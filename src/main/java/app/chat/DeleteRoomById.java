package app.chat;

import h3.a_2;
import h3.c_2;
import nd.l_2;
import yc.c0_2;

/**
 * Deletes the room row with this id; a missing id changes nothing and returns normally.
 */
public final class DeleteRoomById implements l_2 {
    public final String id;

    public DeleteRoomById(String str) {
        this.id = str;
    }

    @Override
    public final Object e(Object obj) {
        a_2 _connection = (a_2) obj;
        od.l_2.e(_connection, "_connection");
        String _sql = "DELETE FROM room WHERE id = ?";
        c_2 _stmt = _connection.G0(_sql);
        try {
            _stmt.M(1, this.id);
            _stmt.A0();
            return c0_2.a;
        } finally {
            // Closed in finally on both success and failure.
            _stmt.close();
        }
    }
}
