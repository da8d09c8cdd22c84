/*
 * Prepares a full-table query on conversation and resolves the position of each needed column by
 * name once. It then steps through the rows and copies each column into a fresh
 * ConversationDataSource, which it appends to a list. Text columns that may be NULL are checked
 * with isNull first and become null fields, and integer flag columns become booleans by comparing
 * with zero. The statement is closed in a finally block whether reading succeeds or throws, and
 * the caller receives the filled list.
 */
package app.chat;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import static androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads every row of the conversation table into ConversationDataSource objects, one per row.
 */
public final class ConversationSelectAll implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection connection = (SQLiteConnection) obj;
        Intrinsics.checkNotNullParameter(connection, "_connection");
        SQLiteStatement statement = connection.prepare("SELECT * FROM conversation");
        try {
            // Column positions are looked up by name before stepping, so a missing column throws
            // here, before any row is read, and the column order in the table does not matter.
            int jid = getColumnIndexOrThrow(statement, "jid");
            int peerId = getColumnIndexOrThrow(statement, "peerId");
            int id = getColumnIndexOrThrow(statement, "id");
            int lastUpdate = getColumnIndexOrThrow(statement, "lastUpdate");
            int unreadMsgNb = getColumnIndexOrThrow(statement, "unreadMsgNb");
            int name = getColumnIndexOrThrow(statement, "name");
            int topic = getColumnIndexOrThrow(statement, "topic");
            int type = getColumnIndexOrThrow(statement, "type");
            int muted = getColumnIndexOrThrow(statement, "muted");
            int creationTimestamp = getColumnIndexOrThrow(statement, "creationTimestamp");
            int lastMessageContent = getColumnIndexOrThrow(statement, "lastMessageContent");
            int lastMessageSenderJid = getColumnIndexOrThrow(statement, "lastMessageSenderJid");
            int lastMessageTimestamp = getColumnIndexOrThrow(statement, "lastMessageTimestamp");
            int lastMessageSent = getColumnIndexOrThrow(statement, "lastMessageSent");
            int lastMessageIsAudioMessage = getColumnIndexOrThrow(statement, "lastMessageIsAudioMessage");
            int lastMessageIsLocation = getColumnIndexOrThrow(statement, "lastMessageIsLocation");
            int lastMessageReplace = getColumnIndexOrThrow(statement, "lastMessageReplace");
            int lastMessageEventName = getColumnIndexOrThrow(statement, "lastMessageEventName");
            int lastMessageForwardFrom = getColumnIndexOrThrow(statement, "lastMessageForwardFrom");
            int lastMessageIsImageType = getColumnIndexOrThrow(statement, "lastMessageIsImageType");
            int lastMessageCallState = getColumnIndexOrThrow(statement, "lastMessageCallState");
            int lastMessageCallDuration = getColumnIndexOrThrow(statement, "lastMessageCallDuration");
            int isWebinar = getColumnIndexOrThrow(statement, "isWebinar");
            int isLastMessagePinCreateEvent = getColumnIndexOrThrow(statement, "isLastMessagePinCreateEvent");
            List<ConversationDataSource> result = new ArrayList<>();
            // Each step() call advances to the next row and returns false after the last one, so an
            // empty table yields an empty list, never null.
            while (statement.step()) {
                // Each row gets a new object, so list elements are independent of each other; its
                // fields are filled one by one after construction.
                ConversationDataSource element = new ConversationDataSource();
                String rowJid = statement.getText(jid);
                // jid is a required field: checkNotNullParameter throws NullPointerException if
                // the text is null, so reading stops with an exception and no list is returned.
                Intrinsics.checkNotNullParameter(rowJid, "<set-?>");
                element.jid = rowJid;
                // peerId, like the other nullable text columns below, maps SQL NULL to a Java null
                // instead of reading text.
                element.peerId = statement.isNull(peerId) ? null : statement.getText(peerId);
                String rowId = statement.getText(id);
                // id gets the same non-null check as jid.
                Intrinsics.checkNotNullParameter(rowId, "<set-?>");
                element.id = rowId;
                element.lastUpdate = statement.getLong(lastUpdate);
                // The 64-bit column value is narrowed to int, so a stored count above
                // Integer.MAX_VALUE would wrap to a negative number.
                element.unreadMsgNb = (int) statement.getLong(unreadMsgNb);
                element.name = statement.isNull(name) ? null : statement.getText(name);
                element.topic = statement.isNull(topic) ? null : statement.getText(topic);
                element.type = statement.isNull(type) ? null : statement.getText(type);
                // Flags are stored as integers: 0 reads as false, and any value whose int cast is
                // nonzero, such as 1, reads as true.
                element.muted = ((int) statement.getLong(muted)) != 0;
                element.creationTimestamp = statement.getLong(creationTimestamp);
                element.lastMessageContent = statement.isNull(lastMessageContent) ? null : statement.getText(lastMessageContent);
                element.lastMessageSenderJid = statement.isNull(lastMessageSenderJid) ? null : statement.getText(lastMessageSenderJid);
                // lastMessageTimestamp and lastMessageCallDuration are kept as full 64-bit longs,
                // unlike unreadMsgNb.
                element.lastMessageTimestamp = statement.getLong(lastMessageTimestamp);
                element.lastMessageSent = ((int) statement.getLong(lastMessageSent)) != 0;
                element.lastMessageIsAudioMessage = ((int) statement.getLong(lastMessageIsAudioMessage)) != 0;
                element.lastMessageIsLocation = ((int) statement.getLong(lastMessageIsLocation)) != 0;
                element.lastMessageReplace = statement.isNull(lastMessageReplace) ? null : statement.getText(lastMessageReplace);
                element.lastMessageEventName = statement.isNull(lastMessageEventName) ? null : statement.getText(lastMessageEventName);
                element.lastMessageForwardFrom = statement.isNull(lastMessageForwardFrom) ? null : statement.getText(lastMessageForwardFrom);
                element.lastMessageIsImageType = ((int) statement.getLong(lastMessageIsImageType)) != 0;
                element.lastMessageCallState = statement.isNull(lastMessageCallState) ? null : statement.getText(lastMessageCallState);
                element.lastMessageCallDuration = statement.getLong(lastMessageCallDuration);
                element.isWebinar = ((int) statement.getLong(isWebinar)) != 0;
                element.isLastMessagePinCreateEvent = ((int) statement.getLong(isLastMessagePinCreateEvent)) != 0;
                // Rows are appended in the order SQLite returns them, and because the query has no
                // ORDER BY, that order is not fixed.
                result.add(element);
            }
            return result;
        } finally {
            // This runs after the return value is computed or after any exception, so the prepared
            // statement is released on every path.
            statement.close();
        }
    }
}
