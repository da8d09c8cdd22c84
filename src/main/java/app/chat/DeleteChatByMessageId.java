package app.chat;

import h3.a_2;
import h3.c_2;
import nd.l_2;
import yc.c0_2;

/**
 * Deletes every chat row carrying this messageId; if several rows share it, all are removed.
 */
public final class DeleteChatByMessageId implements l_2 {
    public final String messageId;

    public DeleteChatByMessageId(String str) {
        this.messageId = str;
    }


    @Override
    public final Object e(Object obj) {
        a_2 _connection = (a_2) obj;
        od.l_2.e(_connection, "_connection");
        String _sql = "DELETE FROM chat WHERE messageId = ?";
        c_2 _stmt = _connection.G0(_sql);
        try {
            _stmt.M(1, this.messageId);
            _stmt.A0();
            return c0_2.a;
        } finally {
            // The finally block always releases the statement.
            _stmt.close();
        }
    }
}
