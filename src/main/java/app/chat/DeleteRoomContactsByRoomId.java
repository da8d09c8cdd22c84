package app.chat;

import h3.a_2;
import h3.c_2;
import nd.l_2;
import yc.c0_2;

/**
 * Deletes every roomContact row whose roomId matches; a roomId with no rows deletes nothing and
 * still returns normally.
 */
public final class DeleteRoomContactsByRoomId implements l_2 {
    public final String roomId;

    public DeleteRoomContactsByRoomId(String str) {
        this.roomId = str;
    }

    @Override
    public final Object e(Object obj) {
        a_2 _connection = (a_2) obj;
        od.l_2.e(_connection, "_connection");
        String _sql = "DELETE FROM roomContact WHERE roomId = ?";
        c_2 _stmt = _connection.G0(_sql);
        try {
            _stmt.M(1, this.roomId);
            _stmt.A0();
            return c0_2.a;
        } finally {
            // Closing in finally releases the statement even when binding or stepping throws.
            _stmt.close();
        }
    }
}
