package app.chat;

import static androidx.datastore.preferences.protobuf.n1_2.d;

import h3.a_2;
import h3.c_2;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads every row of the conversation table into MessageMapper objects; column names and field
 * names differ, so the mapping below is by position in this list, not by name.
 */
public final class ConversationSelectAll implements nd.l_2 {
    @Override
    public final Object e(Object obj) {
        a_2 connection = (a_2) obj;
        od.l_2.e(connection, "_connection");
        c_2 statement = connection.G0("SELECT * FROM conversation");
        try {
            // Column indexes are resolved once by name before iterating, so the loop does no name
            // lookups; a column missing from the result set fails here rather than mid-read.
            int jid = d(statement, "jid");
            int peerId = d(statement, "peerId");
            int id = d(statement, "id");
            int lastUpdate = d(statement, "lastUpdate");
            int unreadMsgNb = d(statement, "unreadMsgNb");
            int name = d(statement, "name");
            int topic = d(statement, "topic");
            int type = d(statement, "type");
            int muted = d(statement, "muted");
            int creationTimestamp = d(statement, "creationTimestamp");
            int lastMessageContent = d(statement, "lastMessageContent");
            int lastMessageSenderJid = d(statement, "lastMessageSenderJid");
            int lastMessageTimestamp = d(statement, "lastMessageTimestamp");
            int lastMessageSent = d(statement, "lastMessageSent");
            int lastMessageIsAudioMessage = d(statement, "lastMessageIsAudioMessage");
            int lastMessageIsLocation = d(statement, "lastMessageIsLocation");
            int lastMessageReplace = d(statement, "lastMessageReplace");
            int lastMessageEventName = d(statement, "lastMessageEventName");
            int lastMessageForwardFrom = d(statement, "lastMessageForwardFrom");
            int lastMessageIsImageType = d(statement, "lastMessageIsImageType");
            int lastMessageCallState = d(statement, "lastMessageCallState");
            int lastMessageCallDuration = d(statement, "lastMessageCallDuration");
            int isWebinar = d(statement, "isWebinar");
            int isLastMessagePinCreateEvent = d(statement, "isLastMessagePinCreateEvent");
            List<MessageMapper> result = new ArrayList<>();
            // Each A0() call advances to the next row and returns false after the last one, so an
            // empty table yields an empty list, never null.
            while (statement.A0()) {
                MessageMapper element = new MessageMapper();
                // The jid column feeds messageId and is checked as non-null; a NULL jid would fail
                // the check instead of storing null.
                String messageId = statement.h0(jid);
                od.l_2.e(messageId, "<set-?>");
                element.messageId = messageId;
                // Nullable text columns are tested with isNull first so SQL NULL becomes Java null
                // rather than whatever the text getter returns.
                String valueOf = statement.isNull(peerId) ? null : statement.h0(peerId);
                element.peerJid = valueOf;
                String text = statement.h0(id);
                od.l_2.e(text, "<set-?>");
                element.text = text;
                element.timestamp = statement.getLong(lastUpdate);
                // The unread count is stored as a 64-bit integer and narrowed to int; values
                // beyond the int range would wrap.
                element.status = (int) statement.getLong(unreadMsgNb);
                String valueOf2 = statement.isNull(name) ? null : statement.h0(name);
                element.label = valueOf2;
                String valueOf3 = statement.isNull(topic) ? null : statement.h0(topic);
                element.description = valueOf3;
                String valueOf4 = statement.isNull(type) ? null : statement.h0(type);
                element.roomType = valueOf4;
                // Boolean columns are stored as integers, and any non-zero value reads as true;
                // for example 0 gives false and 1 or 2 give true.
                element.isPinned = ((int) statement.getLong(muted)) != 0;
                element.lastModified = statement.getLong(creationTimestamp);
                String valueOf5 = statement.isNull(lastMessageContent) ? null : statement.h0(lastMessageContent);
                element.callerName = valueOf5;
                String valueOf6 = statement.isNull(lastMessageSenderJid) ? null : statement.h0(lastMessageSenderJid);
                element.remoteNumber = valueOf6;
                element.duration = statement.getLong(lastMessageTimestamp);
                element.isMuted = ((int) statement.getLong(lastMessageSent)) != 0;
                element.isHidden = ((int) statement.getLong(lastMessageIsAudioMessage)) != 0;
                element.isAnonymous = ((int) statement.getLong(lastMessageIsLocation)) != 0;
                String valueOf7 = statement.isNull(lastMessageReplace) ? null : statement.h0(lastMessageReplace);
                element.remoteJid = valueOf7;
                String valueOf8 = statement.isNull(lastMessageEventName) ? null : statement.h0(lastMessageEventName);
                element.roomEventType = valueOf8;
                String valueOf9 = statement.isNull(lastMessageForwardFrom) ? null : statement.h0(lastMessageForwardFrom);
                element.attachmentUrl = valueOf9;
                element.isRead = ((int) statement.getLong(lastMessageIsImageType)) != 0;
                String valueOf10 = statement.isNull(lastMessageCallState) ? null : statement.h0(lastMessageCallState);
                element.callLogNumber = valueOf10;
                element.callDuration = statement.getLong(lastMessageCallDuration);
                element.isEdited = ((int) statement.getLong(isWebinar)) != 0;
                element.isSilent = ((int) statement.getLong(isLastMessagePinCreateEvent)) != 0;
                result.add(element);
            }
            return result;
        } finally {
            statement.close();
        }
    }
}
