package app.chat;

import h3.a_2;
import h3.c_2;
import nd.l_2;
import yc.c0_2;

/**
 * Deletes conversation rows whose jid matches; no match leaves the table untouched.
 */
public final class DeleteConversationByJid implements l_2 {
    public final String jid;

    public DeleteConversationByJid(String str) {
        this.jid = str;
    }


    @Override
    public final Object e(Object obj) {
        a_2 _connection = (a_2) obj;
        od.l_2.e(_connection, "_connection");
        String _sql = "DELETE FROM conversation WHERE jid = ?";
        c_2 _stmt = _connection.G0(_sql);
        try {
            _stmt.M(1, this.jid);
            _stmt.A0();
            return c0_2.a;
        } finally {
            // The statement is closed in finally even after an error.
            _stmt.close();
        }
    }
}
