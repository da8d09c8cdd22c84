/*
 * Fetches at most one row from the conversation table whose jid equals a stored value and copies
 * it field by field into a new ConversationDataSource. invoke takes an open connection, prepares
 * and binds the statement, and resolves each column by name. It then steps once, so only the first
 * matching row is ever read. The statement is closed in a finally block on every path.
 */
package app.chat;

import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Looks up one conversation by jid and returns it as a ConversationDataSource, or null when no row matches.
 */
public final class ConversationByJidQuery implements Function1 {
    /**
     * The only bound parameter, compared with the jid column by equality.
     */
    public final String jid;

    public ConversationByJidQuery(String jid) {
        this.jid = jid;
    }

    @Override
    public final Object invoke(Object value) {
        SQLiteConnection _connection = (SQLiteConnection) value;
        // Rejects a null connection with a message naming the parameter before any statement is
        // prepared.
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        SQLiteStatement _stmt = _connection.prepare("SELECT * FROM conversation WHERE jid = ?");
        try {
            _stmt.bindText(1, this.jid);
            // All positions are resolved before stepping, so a missing column throws before any
            // entity is built.
            int jidIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "jid");
            int peerIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "peerId");
            int idIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int lastUpdateIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdate");
            int unreadMsgNbIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unreadMsgNb");
            int nameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
            int topicIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "topic");
            int typeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
            int mutedIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "muted");
            int creationTimestampIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "creationTimestamp");
            int lastMessageContentIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMessageContent");
            int lastMessageSenderJidIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMessageSenderJid");
            int lastMessageTimestampIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMessageTimestamp");
            int lastMessageSentIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMessageSent");
            int lastMessageIsAudioMessageIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMessageIsAudioMessage");
            int lastMessageIsLocationIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMessageIsLocation");
            int lastMessageReplaceIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMessageReplace");
            int lastMessageEventNameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMessageEventName");
            int lastMessageForwardFromIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMessageForwardFrom");
            int lastMessageIsImageTypeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMessageIsImageType");
            int lastMessageCallStateIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMessageCallState");
            int lastMessageCallDurationIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastMessageCallDuration");
            int isWebinarIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isWebinar");
            int isLastMessagePinCreateEventIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isLastMessagePinCreateEvent");
            // Holds the result; it is assigned only inside the branch below and is returned
            // unchanged when that branch is skipped.
            ConversationDataSource messageMapper = null;
            // A single step, not a loop. If several rows share this jid, only the first one SQLite
            // returns is used and the rest are ignored.
            if (_stmt.step()) {
                // Built with the no-argument constructor and filled through its public fields,
                // unlike the chat list query, which passes every value to a constructor.
                ConversationDataSource _entity = new ConversationDataSource();
                String rowJid = _stmt.getText(jidIndex);
                // jid and id are read without an isNull test and then checked for null, so a null
                // coming back from getText throws here instead of being stored in the entity.
                Intrinsics.checkNotNullParameter(rowJid, "<set-?>");
                _entity.jid = rowJid;
                _entity.peerId = _stmt.isNull(peerIdIndex) ? null : _stmt.getText(peerIdIndex);
                String id = _stmt.getText(idIndex);
                Intrinsics.checkNotNullParameter(id, "<set-?>");
                _entity.id = id;
                _entity.lastUpdate = _stmt.getLong(lastUpdateIndex);
                // Read as a long and cast to int, so only counts within int range come through
                // unchanged.
                _entity.unreadMsgNb = (int) _stmt.getLong(unreadMsgNbIndex);
                _entity.name = _stmt.isNull(nameIndex) ? null : _stmt.getText(nameIndex);
                _entity.topic = _stmt.isNull(topicIndex) ? null : _stmt.getText(topicIndex);
                _entity.type = _stmt.isNull(typeIndex) ? null : _stmt.getText(typeIndex);
                // Flags are stored as integers; any nonzero value reads as true.
                _entity.muted = ((int) _stmt.getLong(mutedIndex)) != 0;
                _entity.creationTimestamp = _stmt.getLong(creationTimestampIndex);
                _entity.lastMessageContent = _stmt.isNull(lastMessageContentIndex) ? null : _stmt.getText(lastMessageContentIndex);
                _entity.lastMessageSenderJid = _stmt.isNull(lastMessageSenderJidIndex) ? null : _stmt.getText(lastMessageSenderJidIndex);
                // Like creationTimestamp and lastMessageCallDuration, this is read without an
                // isNull test, so the field never holds null.
                _entity.lastMessageTimestamp = _stmt.getLong(lastMessageTimestampIndex);
                _entity.lastMessageSent = ((int) _stmt.getLong(lastMessageSentIndex)) != 0;
                _entity.lastMessageIsAudioMessage = ((int) _stmt.getLong(lastMessageIsAudioMessageIndex)) != 0;
                _entity.lastMessageIsLocation = ((int) _stmt.getLong(lastMessageIsLocationIndex)) != 0;
                _entity.lastMessageReplace = _stmt.isNull(lastMessageReplaceIndex) ? null : _stmt.getText(lastMessageReplaceIndex);
                _entity.lastMessageEventName = _stmt.isNull(lastMessageEventNameIndex) ? null : _stmt.getText(lastMessageEventNameIndex);
                _entity.lastMessageForwardFrom = _stmt.isNull(lastMessageForwardFromIndex) ? null : _stmt.getText(lastMessageForwardFromIndex);
                _entity.lastMessageIsImageType = ((int) _stmt.getLong(lastMessageIsImageTypeIndex)) != 0;
                _entity.lastMessageCallState = _stmt.isNull(lastMessageCallStateIndex) ? null : _stmt.getText(lastMessageCallStateIndex);
                _entity.lastMessageCallDuration = _stmt.getLong(lastMessageCallDurationIndex);
                _entity.isWebinar = ((int) _stmt.getLong(isWebinarIndex)) != 0;
                _entity.isLastMessagePinCreateEvent = ((int) _stmt.getLong(isLastMessagePinCreateEventIndex)) != 0;
                messageMapper = _entity;
            }
            return messageMapper;
        } finally {
            // Runs after the return value is computed, and also when any lookup or read throws.
            _stmt.close();
        }
    }
}
