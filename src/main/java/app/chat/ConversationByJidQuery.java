package app.chat;

import androidx.datastore.preferences.protobuf.n1_2;
import h3.SQLiteConnection;
import h3.SQLiteStatement;
import nd.Function1;
import od.Intrinsics;

/**
 * Looks up one conversation by jid and returns it as a MessageMapper, or null when no row matches.
 */
public final class ConversationByJidQuery implements Function1 {
    public final String jid;

    public ConversationByJidQuery(String jid) {
        this.jid = jid;
    }

    @Override
    public final Object e(Object value) {
        SQLiteConnection _connection = (SQLiteConnection) value;
        Intrinsics.e(_connection, "_connection");
        // Columns are found by name below, so the SELECT * result does not depend on column order.
        SQLiteStatement _stmt = _connection.G0("SELECT * FROM conversation WHERE jid = ?");
        try {
            _stmt.M(1, this.jid);
            int jidIndex = n1_2.d(_stmt, "jid");
            int peerIdIndex = n1_2.d(_stmt, "peerId");
            int idIndex = n1_2.d(_stmt, "id");
            int lastUpdateIndex = n1_2.d(_stmt, "lastUpdate");
            int unreadMsgNbIndex = n1_2.d(_stmt, "unreadMsgNb");
            int nameIndex = n1_2.d(_stmt, "name");
            int topicIndex = n1_2.d(_stmt, "topic");
            int typeIndex = n1_2.d(_stmt, "type");
            int mutedIndex = n1_2.d(_stmt, "muted");
            int creationTimestampIndex = n1_2.d(_stmt, "creationTimestamp");
            int lastMessageContentIndex = n1_2.d(_stmt, "lastMessageContent");
            int lastMessageSenderJidIndex = n1_2.d(_stmt, "lastMessageSenderJid");
            int lastMessageTimestampIndex = n1_2.d(_stmt, "lastMessageTimestamp");
            int lastMessageSentIndex = n1_2.d(_stmt, "lastMessageSent");
            int lastMessageIsAudioMessageIndex = n1_2.d(_stmt, "lastMessageIsAudioMessage");
            int lastMessageIsLocationIndex = n1_2.d(_stmt, "lastMessageIsLocation");
            int lastMessageReplaceIndex = n1_2.d(_stmt, "lastMessageReplace");
            int lastMessageEventNameIndex = n1_2.d(_stmt, "lastMessageEventName");
            int lastMessageForwardFromIndex = n1_2.d(_stmt, "lastMessageForwardFrom");
            int lastMessageIsImageTypeIndex = n1_2.d(_stmt, "lastMessageIsImageType");
            int lastMessageCallStateIndex = n1_2.d(_stmt, "lastMessageCallState");
            int lastMessageCallDurationIndex = n1_2.d(_stmt, "lastMessageCallDuration");
            int isWebinarIndex = n1_2.d(_stmt, "isWebinar");
            int isLastMessagePinCreateEventIndex = n1_2.d(_stmt, "isLastMessagePinCreateEvent");
            MessageMapper messageMapper = null;
            // Only the first row is read; jid is used as the lookup key, and further matching rows
            // would be ignored.
            if (_stmt.A0()) {
                MessageMapper _entity = new MessageMapper();
                String rowJid = _stmt.h0(jidIndex);
                // jid and id must be non-null; the check fails fast if the column value is
                // missing.
                Intrinsics.e(rowJid, "<set-?>");
                _entity.jid = rowJid;
                _entity.peerId = _stmt.isNull(peerIdIndex) ? null : _stmt.h0(peerIdIndex);
                String id = _stmt.h0(idIndex);
                Intrinsics.e(id, "<set-?>");
                _entity.id = id;
                _entity.lastUpdate = _stmt.getLong(lastUpdateIndex);
                // The stored count is read as a long and narrowed to int.
                _entity.unreadMsgNb = (int) _stmt.getLong(unreadMsgNbIndex);
                _entity.name = _stmt.isNull(nameIndex) ? null : _stmt.h0(nameIndex);
                _entity.topic = _stmt.isNull(topicIndex) ? null : _stmt.h0(topicIndex);
                _entity.type = _stmt.isNull(typeIndex) ? null : _stmt.h0(typeIndex);
                _entity.muted = ((int) _stmt.getLong(mutedIndex)) != 0;
                _entity.creationTimestamp = _stmt.getLong(creationTimestampIndex);
                _entity.lastMessageContent = _stmt.isNull(lastMessageContentIndex) ? null : _stmt.h0(lastMessageContentIndex);
                _entity.lastMessageSenderJid = _stmt.isNull(lastMessageSenderJidIndex) ? null : _stmt.h0(lastMessageSenderJidIndex);
                _entity.lastMessageTimestamp = _stmt.getLong(lastMessageTimestampIndex);
                _entity.lastMessageSent = ((int) _stmt.getLong(lastMessageSentIndex)) != 0;
                _entity.lastMessageIsAudioMessage = ((int) _stmt.getLong(lastMessageIsAudioMessageIndex)) != 0;
                _entity.lastMessageIsLocation = ((int) _stmt.getLong(lastMessageIsLocationIndex)) != 0;
                _entity.lastMessageReplace = _stmt.isNull(lastMessageReplaceIndex) ? null : _stmt.h0(lastMessageReplaceIndex);
                _entity.lastMessageEventName = _stmt.isNull(lastMessageEventNameIndex) ? null : _stmt.h0(lastMessageEventNameIndex);
                _entity.lastMessageForwardFrom = _stmt.isNull(lastMessageForwardFromIndex) ? null : _stmt.h0(lastMessageForwardFromIndex);
                _entity.lastMessageIsImageType = ((int) _stmt.getLong(lastMessageIsImageTypeIndex)) != 0;
                _entity.lastMessageCallState = _stmt.isNull(lastMessageCallStateIndex) ? null : _stmt.h0(lastMessageCallStateIndex);
                // lastMessageCallDuration is read as a plain long, so a NULL value comes back as
                // 0.
                _entity.lastMessageCallDuration = _stmt.getLong(lastMessageCallDurationIndex);
                _entity.isWebinar = ((int) _stmt.getLong(isWebinarIndex)) != 0;
                _entity.isLastMessagePinCreateEvent = ((int) _stmt.getLong(isLastMessagePinCreateEventIndex)) != 0;
                messageMapper = _entity;
            }
            return messageMapper;
        } finally {
            // The statement is closed on every path, including when no row is found.
            _stmt.close();
        }
    }
}
