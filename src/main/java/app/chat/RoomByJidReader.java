/*
 * Looks up the room row whose jid column equals the jid given at construction and turns it into a
 * RoomDataSource, or returns null if there is none. The jid is stored in a field so the object can
 * be run later as a Function1 with a SQLiteConnection. invoke prepares the query, binds the jid,
 * maps the first matching row and closes the statement in a finally block.
 */
package app.chat;

import kotlin.jvm.internal.Intrinsics;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;
import androidx.sqlite.SQLiteConnection;
import kotlin.jvm.functions.Function1;

public final class RoomByJidReader implements Function1 {
    /**
     * Bound as the only query parameter; it is fixed per instance, so looking up a different jid
     * needs a new object.
     */
    public final String jid;

    public RoomByJidReader(String jid) {
        this.jid = jid;
    }

    @Override    // Function1
    public final Object invoke(Object _connection) {
        String jid = this.jid;
        SQLiteConnection sqliteStatement = (SQLiteConnection) _connection;
        Intrinsics.checkNotNullParameter(sqliteStatement, "_connection");
        String str = "SELECT * FROM room WHERE jid = ?";
        String str2 = str;
        SQLiteStatement prepare = sqliteStatement.prepare(str2);
        try {
            // Parameter indexes start at 1, matching the single ? in the query; binding the value
            // rather than pasting it into the SQL keeps the jid from being read as SQL.
            prepare.bindText(1, jid);
            int columnIndexOf = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "id");
            int columnIndexOf2 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "lastUpdate");
            int columnIndexOf3 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "topic");
            int columnIndexOf4 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "name");
            int columnIndexOf5 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "jid");
            int columnIndexOf6 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "customData");
            int columnIndexOf7 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "lastAvatarUpdateDate");
            int columnIndexOf8 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "active");
            int columnIndexOf9 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "autoRegisterType");
            int columnIndexOf10 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "creatorId");
            int columnIndexOf11 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "containerId");
            int columnIndexOf12 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "tags");
            int columnIndexOf13 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "conferenceOptions");
            int columnIndexOf14 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "isOwnedByGroup");
            int columnIndexOf15 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "isOwnedByRoomAdmin");
            // Holds containerId, which stays null unless the row has a non-null value there;
            // because it is declared outside the branch, it needs no ternary like the other
            // nullable columns.
            String str3 = null;
            Object room;
            // Only the first matching row is read, so if several rows share the jid the rest are
            // ignored; with no match the method returns null rather than throwing.
            if (prepare.step()) {
                String text = prepare.getText(columnIndexOf);
                long j = prepare.getLong(columnIndexOf2);
                // topic, name, jid, lastAvatarUpdateDate, creatorId, tags and conferenceOptions
                // are read without null checks, unlike customData, autoRegisterType and
                // containerId.
                String text2 = prepare.getText(columnIndexOf3);
                String text3 = prepare.getText(columnIndexOf4);
                String text4 = prepare.getText(columnIndexOf5);
                String text5 = prepare.isNull(columnIndexOf6) ? null : prepare.getText(columnIndexOf6);
                String text6 = prepare.getText(columnIndexOf7);
                // Flags are stored as integers: a stored 0 maps to false and 1 maps to true.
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
            prepare.close();
        }
    }
}
