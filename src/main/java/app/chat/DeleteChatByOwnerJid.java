package app.chat;

import h3.a_2;
import h3.c_2;
import nd.l_2;
import yc.c0_2;

/**
 * Deletes all chat rows belonging to ownerJid, so every message of that owner goes at once.
 */
public final class DeleteChatByOwnerJid implements l_2 {
    public final String ownerJid;

    public DeleteChatByOwnerJid(String str) {
        this.ownerJid = str;
    }

    @Override
    public final Object e(Object obj) {
        a_2 _connection = (a_2) obj;
        od.l_2.e(_connection, "_connection");
        String _sql = "DELETE FROM chat WHERE ownerJid = ?";
        c_2 _stmt = _connection.G0(_sql);
        try {
            _stmt.M(1, this.ownerJid);
            _stmt.A0();
            return c0_2.a;
        } finally {
            // Closed in finally whatever the outcome.
            _stmt.close();
        }
    }
}
