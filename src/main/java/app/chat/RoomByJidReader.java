package app.chat;

import androidx.datastore.preferences.protobuf.n1_2;
import app.sqlite.SqliteCursor;
import app.sqlite.SqliteStatement;
import nd.l_2;

/**
 * Looks up a single room by exact jid. It returns a RoomDataSource, or null when no row matches.
 */
public final class RoomByJidReader implements l_2 {
    public final String jid;

    public RoomByJidReader(String jid) {
        this.jid = jid;
    }

    @Override    // nd.l_2
    public final Object e(Object _connection) {
        String jid = this.jid;
        SqliteStatement sqliteStatement = (SqliteStatement) _connection;
        od.l_2.e(sqliteStatement, "_connection");
        String str = "SELECT * FROM room WHERE jid = ?";
        String str2 = str;
        SqliteCursor prepare = sqliteStatement.prepare(str2);
        try {
            // Bind indexes start at 1. The jid is bound as a parameter rather than put into the
            // SQL text, and it must be bound before the first step.
            prepare.bindText(1, jid);
            int columnIndexOf = n1_2.d(prepare, "id");
            int columnIndexOf2 = n1_2.d(prepare, "lastUpdate");
            int columnIndexOf3 = n1_2.d(prepare, "topic");
            int columnIndexOf4 = n1_2.d(prepare, "name");
            int columnIndexOf5 = n1_2.d(prepare, "jid");
            int columnIndexOf6 = n1_2.d(prepare, "customData");
            int columnIndexOf7 = n1_2.d(prepare, "lastAvatarUpdateDate");
            int columnIndexOf8 = n1_2.d(prepare, "active");
            int columnIndexOf9 = n1_2.d(prepare, "autoRegisterType");
            int columnIndexOf10 = n1_2.d(prepare, "creatorId");
            int columnIndexOf11 = n1_2.d(prepare, "containerId");
            int columnIndexOf12 = n1_2.d(prepare, "tags");
            int columnIndexOf13 = n1_2.d(prepare, "conferenceOptions");
            int columnIndexOf14 = n1_2.d(prepare, "isOwnedByGroup");
            int columnIndexOf15 = n1_2.d(prepare, "isOwnedByRoomAdmin");
            // Holds containerId. It stays null when that column is NULL or when no row is found.
            String str3 = null;
            Object room;
            // Only the first matching row is read. If several rows share the jid, the rest are
            // ignored.
            if (prepare.step()) {
                String text = prepare.getText(columnIndexOf);
                long j = prepare.getLong(columnIndexOf2);
                // Only customData, autoRegisterType and containerId are null-checked. Every other
                // text column is read directly and treated as non-null.
                String text2 = prepare.getText(columnIndexOf3);
                String text3 = prepare.getText(columnIndexOf4);
                String text4 = prepare.getText(columnIndexOf5);
                String text5 = prepare.isNull(columnIndexOf6) ? null : prepare.getText(columnIndexOf6);
                String text6 = prepare.getText(columnIndexOf7);
                boolean z = ((int) prepare.getLong(columnIndexOf8)) != 0 ? true : false;
                String text7 = prepare.isNull(columnIndexOf9) ? null : prepare.getText(columnIndexOf9);
                String text8 = prepare.getText(columnIndexOf10);
                if (!prepare.isNull(columnIndexOf11)) {
                    str3 = prepare.getText(columnIndexOf11);
                }
                String text9 = prepare.getText(columnIndexOf12);
                String text10 = prepare.getText(columnIndexOf13);
                boolean z2 = ((int) prepare.getLong(columnIndexOf14)) != 0 ? true : false;
                boolean z3 = ((int) prepare.getLong(columnIndexOf15)) != 0 ? true : false;
                room = new RoomDataSource(
                        text,
                        j,
                        text2,
                        text3,
                        text4,
                        text5,
                        text6,
                        z,
                        text7,
                        text8,
                        str3,
                        text9,
                        text10,
                        z2,
                        z3);
            } else {
                room = null;
            }
            return room;
        } finally {
            // The cursor is closed on every path: a found row, no row, or an exception.
            prepare.close();
        }
    }
}
