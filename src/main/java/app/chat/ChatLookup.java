/*
 * Runs a single-parameter query against the chat table on a connection supplied by the caller and
 * turns the first matching row into a ChatDataSource, or returns null when no row matches. The id
 * is fixed at construction in payload, and each invoke call prepares, binds, reads and closes its
 * own statement, so nothing carries over between calls except the two final fields. Column
 * positions are resolved by name before the row is read, and every value is then pulled by those
 * indexes into one positional constructor call.
 */
package app.chat;

import kotlin.jvm.internal.Intrinsics;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.jvm.functions.Function1;

/**
 * Loads the chat message holding a file descriptor id; the payload is that id.
 */
public final class ChatLookup implements Function1 {
    /**
     * Query parameter for fileDescriptorId; it is cast to String when bound, so any other type
     * makes invoke fail with ClassCastException before a row is read, and the finally block still
     * closes the statement.
     */
    public final Object payload;
    /**
     * Selector for the switch in invoke; that switch has only a default branch, so every value,
     * including 0 and negative ones, runs the same query.
     */
    public final int switchId;

    /**
     * Stores both arguments without checking them; a wrong payload type only shows up when invoke
     * runs.
     */
    public ChatLookup(Object obj, int i) {
        this.switchId = i;
        this.payload = obj;
    }

    /**
     * Takes the SQLiteConnection as an untyped argument, as Function1 requires, and returns either
     * a ChatDataSource or null.
     */
    @Override
    public final Object invoke(Object argument) {
        Object obj;
        switch (this.switchId) {
            default:
                // The cast throws ClassCastException if the caller passes anything other than a
                // connection, before any statement exists.
                SQLiteConnection connection = (SQLiteConnection) argument;
                // A null connection survives the cast, so this check is what rejects it, again
                // before prepare is called and so before there is anything to close.
                Intrinsics.checkNotNullParameter(connection, "_connection");
                // SELECT * returns every chat column; the code below looks each one up by name, so
                // a change in column order does not break the mapping, but a renamed or dropped
                // column does.
                SQLiteStatement statement = connection.prepare("SELECT * FROM chat WHERE fileDescriptorId = ?");
                // Everything that uses the statement sits inside this try so the finally block
                // releases it on success, on a null result and on any exception.
                try {
                    // Parameter indexes are 1-based; there is no null branch here, unlike the jid
                    // lookup, so the payload goes to bindText as it is.
                    statement.bindText(1, (String) this.payload);
                    // getColumnIndexOrThrow maps a name to its position in the result and throws
                    // when the name is absent, so a schema lacking any column listed here fails on
                    // the first missing one rather than reading a wrong column.
                    int lastUpdateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "lastUpdate");
                    int ownerJidColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "ownerJid");
                    int contentColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "content");
                    int additionalContentsColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "additionalContents");
                    int sentColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "sent");
                    int contactJidColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "contactJid");
                    int messageIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "messageId");
                    int mamMessageIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "mamMessageId");
                    int timestampColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "timestamp");
                    int timestampReadColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "timestampRead");
                    int isCallLogTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isCallLogType");
                    int callLogCallerColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "callLogCaller");
                    int callLogCalleeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "callLogCallee");
                    int callLogStateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "callLogState");
                    int callLogDurationColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "callLogDuration");
                    int callLogTimestampColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "callLogTimestamp");
                    int deliveryStateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "deliveryState");
                    int roomEventTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "roomEventType");
                    int isDeletedColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isDeleted");
                    int fileDescriptorFilenameColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "fileDescriptorFilename");
                    int fileDescriptorFileExtensionColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "fileDescriptorFileExtension");
                    int fileDescriptorIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "fileDescriptorId");
                    int fileDescriptorOwnerIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "fileDescriptorOwnerId");
                    int fileDescriptorFileColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "fileDescriptorFile");
                    int fileDescriptorFileSizeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "fileDescriptorFileSize");
                    int fileDescriptorFileMimeTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "fileDescriptorFileMimeType");
                    int isFileDescriptorFileUploadedColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isFileDescriptorFileUploaded");
                    int fileDescriptorUploadDateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "fileDescriptorUploadDate");
                    int fileDescriptorRegistrationDateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "fileDescriptorRegistrationDate");
                    int fileDescriptorThumbnailColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "fileDescriptorThumbnail");
                    int fileDescriptorThumbnailFileColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "fileDescriptorThumbnailFile");
                    int fileDescriptorStateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "fileDescriptorState");
                    int isFileDescriptorAudioMessageColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isFileDescriptorAudioMessage");
                    int fileDescriptorAudioMessageDurationColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "fileDescriptorAudioMessageDuration");
                    int isFileDescriptorShareLocationColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isFileDescriptorShareLocation");
                    int fileDescriptorViewersColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "fileDescriptorViewers");
                    int isExternalFileDescriptorColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isExternalFileDescriptor");
                    int fileDescriptorExternalPathColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "fileDescriptorExternalPath");
                    int replyMessageTimestampColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "replyMessageTimestamp");
                    int replyMessageIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "replyMessageId");
                    int replaceMessageIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "replaceMessageId");
                    int replaceMessageOriginalIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "replaceMessageOriginalId");
                    int replaceMessageContentColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "replaceMessageContent");
                    int urgencyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "urgency");
                    int forwardFromJidColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "forwardFromJid");
                    int forwardToJidColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "forwardToJid");
                    int forwardMessageIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "forwardMessageId");
                    int forwardMessageTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "forwardMessageType");
                    int isAudioMessageColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isAudioMessage");
                    int geoLocationLongitudeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "geoLocationLongitude");
                    int geoLocationLatitudeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "geoLocationLatitude");
                    // step advances to the first result row and returns false when there is none;
                    // it is called once, so if several rows share the id only the first one the
                    // database returns is mapped and the rest are ignored.
                    if (statement.step()) {
                        // Arguments are positional and must keep the ChatDataSource parameter
                        // order. Columns read without an isNull check (lastUpdate, sent,
                        // messageId, timestamp, isCallLogType, deliveryState, isDeleted and the
                        // other flags) are treated as never null. Flags are stored as integers and
                        // become true for any value whose int cast is non-zero, so 1 or 2 gives
                        // true and 0 gives false. Nullable numbers are boxed only when present,
                        // and the audio message duration is read as a double and narrowed to
                        // float, so 2.5 stays 2.5 while a value needing double precision loses
                        // digits.
                        ChatDataSource chatDataSource = new ChatDataSource(statement.getLong(lastUpdateColumn), statement.isNull(ownerJidColumn) ? null : statement.getText(ownerJidColumn), statement.isNull(contentColumn) ? null : statement.getText(contentColumn), statement.isNull(additionalContentsColumn) ? null : statement.getText(additionalContentsColumn), ((int) statement.getLong(sentColumn)) != 0, statement.isNull(contactJidColumn) ? null : statement.getText(contactJidColumn), statement.getText(messageIdColumn), statement.isNull(mamMessageIdColumn) ? null : statement.getText(mamMessageIdColumn), statement.getLong(timestampColumn), statement.isNull(timestampReadColumn) ? null : Long.valueOf(statement.getLong(timestampReadColumn)), ((int) statement.getLong(isCallLogTypeColumn)) != 0, statement.isNull(callLogCallerColumn) ? null : statement.getText(callLogCallerColumn), statement.isNull(callLogCalleeColumn) ? null : statement.getText(callLogCalleeColumn), statement.isNull(callLogStateColumn) ? null : statement.getText(callLogStateColumn), statement.isNull(callLogDurationColumn) ? null : statement.getText(callLogDurationColumn), statement.isNull(callLogTimestampColumn) ? null : Long.valueOf(statement.getLong(callLogTimestampColumn)), statement.getText(deliveryStateColumn), statement.isNull(roomEventTypeColumn) ? null : statement.getText(roomEventTypeColumn), ((int) statement.getLong(isDeletedColumn)) != 0, statement.isNull(fileDescriptorFilenameColumn) ? null : statement.getText(fileDescriptorFilenameColumn), statement.isNull(fileDescriptorFileExtensionColumn) ? null : statement.getText(fileDescriptorFileExtensionColumn), statement.isNull(fileDescriptorIdColumn) ? null : statement.getText(fileDescriptorIdColumn), statement.isNull(fileDescriptorOwnerIdColumn) ? null : statement.getText(fileDescriptorOwnerIdColumn), statement.isNull(fileDescriptorFileColumn) ? null : statement.getText(fileDescriptorFileColumn), statement.isNull(fileDescriptorFileSizeColumn) ? null : Long.valueOf(statement.getLong(fileDescriptorFileSizeColumn)), statement.isNull(fileDescriptorFileMimeTypeColumn) ? null : statement.getText(fileDescriptorFileMimeTypeColumn), ((int) statement.getLong(isFileDescriptorFileUploadedColumn)) != 0, statement.isNull(fileDescriptorUploadDateColumn) ? null : Long.valueOf(statement.getLong(fileDescriptorUploadDateColumn)), statement.isNull(fileDescriptorRegistrationDateColumn) ? null : Long.valueOf(statement.getLong(fileDescriptorRegistrationDateColumn)), statement.isNull(fileDescriptorThumbnailColumn) ? null : statement.getText(fileDescriptorThumbnailColumn), statement.isNull(fileDescriptorThumbnailFileColumn) ? null : statement.getText(fileDescriptorThumbnailFileColumn), statement.isNull(fileDescriptorStateColumn) ? null : statement.getText(fileDescriptorStateColumn), ((int) statement.getLong(isFileDescriptorAudioMessageColumn)) != 0, statement.isNull(fileDescriptorAudioMessageDurationColumn) ? null : Float.valueOf((float) statement.getDouble(fileDescriptorAudioMessageDurationColumn)), ((int) statement.getLong(isFileDescriptorShareLocationColumn)) != 0, statement.isNull(fileDescriptorViewersColumn) ? null : statement.getText(fileDescriptorViewersColumn), ((int) statement.getLong(isExternalFileDescriptorColumn)) != 0, statement.isNull(fileDescriptorExternalPathColumn) ? null : statement.getText(fileDescriptorExternalPathColumn), statement.isNull(replyMessageTimestampColumn) ? null : Long.valueOf(statement.getLong(replyMessageTimestampColumn)), statement.isNull(replyMessageIdColumn) ? null : statement.getText(replyMessageIdColumn), statement.isNull(replaceMessageIdColumn) ? null : statement.getText(replaceMessageIdColumn), statement.isNull(replaceMessageOriginalIdColumn) ? null : statement.getText(replaceMessageOriginalIdColumn), statement.isNull(replaceMessageContentColumn) ? null : statement.getText(replaceMessageContentColumn), statement.isNull(urgencyColumn) ? null : statement.getText(urgencyColumn), statement.isNull(forwardFromJidColumn) ? null : statement.getText(forwardFromJidColumn), statement.isNull(forwardToJidColumn) ? null : statement.getText(forwardToJidColumn), statement.isNull(forwardMessageIdColumn) ? null : statement.getText(forwardMessageIdColumn), statement.isNull(forwardMessageTypeColumn) ? null : statement.getText(forwardMessageTypeColumn), ((int) statement.getLong(isAudioMessageColumn)) != 0, statement.isNull(geoLocationLongitudeColumn) ? null : Double.valueOf(statement.getDouble(geoLocationLongitudeColumn)), statement.isNull(geoLocationLatitudeColumn) ? null : Double.valueOf(statement.getDouble(geoLocationLatitudeColumn)));
                        obj = chatDataSource;
                    } else {
                        // No row for this id is reported as null rather than an exception, so
                        // callers must handle an absent message.
                        obj = null;
                    }
                    // Returning inside try still runs the finally block, so the statement is
                    // closed after the result object is fully built and before the caller sees it.
                    return obj;
                } finally {
                    // This is the only place the prepared statement is released, and it runs on
                    // every path out of the try.
                    statement.close();
                }
        }
    }
}
