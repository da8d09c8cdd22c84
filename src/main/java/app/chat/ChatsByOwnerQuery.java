/*
 * Reads every row of the chat table whose ownerJid equals a stored value and turns each row into a
 * ChatDataSource, returning them together in an ArrayList. The caller creates the object with the
 * owner value and then passes an open SQLiteConnection to invoke. invoke prepares the statement,
 * binds the value and looks up each column's position by name once. It then steps through the
 * rows, building one entity per row. The statement is closed in a finally block whether reading
 * succeeds or throws, and an owner with no matching rows gives an empty list rather than null.
 */
package app.chat;

import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import java.util.ArrayList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implements Function1 so the query can be passed around as a one-argument function that receives
 * the connection. Its only input, the owner value, is kept in a final field.
 */
public final class ChatsByOwnerQuery implements Function1 {
    public final String ownerJid;

    /**
     * Stores the owner value without checking it; the value is read only when invoke runs.
     */
    public ChatsByOwnerQuery(String ownerJid) {
        this.ownerJid = ownerJid;
    }

    /**
     * The declared return type is Object because of the Function1 signature, so callers must cast
     * the result back to a list of ChatDataSource.
     */
    @Override
    public final Object invoke(Object value) {
        // The cast throws ClassCastException for anything that is not a SQLiteConnection, and the
        // check on the next line rejects null with a message naming _connection before any
        // statement is prepared.
        SQLiteConnection _connection = (SQLiteConnection) value;
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        // SELECT * returns the columns in table order, which is why each position is looked up by
        // name below instead of being assumed.
        SQLiteStatement _stmt = _connection.prepare("SELECT * FROM chat WHERE ownerJid = ?");
        try {
            // Parameter positions start at 1, which matches the single placeholder in the SQL.
            _stmt.bindText(1, this.ownerJid);
            // Every lookup happens once, before any row is read, so a renamed or missing column
            // makes the whole call throw up front instead of partway through the rows. The
            // resolved indices are then reused for every row.
            int lastUpdateIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdate");
            int ownerJidIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ownerJid");
            int contentIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
            int additionalContentsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "additionalContents");
            int sentIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sent");
            int contactJidIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contactJid");
            int messageIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "messageId");
            int mamMessageIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mamMessageId");
            int timestampIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp");
            int timestampReadIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestampRead");
            int isCallLogTypeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isCallLogType");
            int callLogCallerIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "callLogCaller");
            int callLogCalleeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "callLogCallee");
            int callLogStateIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "callLogState");
            int callLogDurationIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "callLogDuration");
            int callLogTimestampIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "callLogTimestamp");
            int deliveryStateIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deliveryState");
            int roomEventTypeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "roomEventType");
            int isDeletedIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
            int fileDescriptorFilenameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileDescriptorFilename");
            int fileDescriptorFileExtensionIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileDescriptorFileExtension");
            int fileDescriptorIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileDescriptorId");
            int fileDescriptorOwnerIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileDescriptorOwnerId");
            int fileDescriptorFileIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileDescriptorFile");
            int fileDescriptorFileSizeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileDescriptorFileSize");
            int fileDescriptorFileMimeTypeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileDescriptorFileMimeType");
            int isFileDescriptorFileUploadedIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFileDescriptorFileUploaded");
            int fileDescriptorUploadDateIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileDescriptorUploadDate");
            int fileDescriptorRegistrationDateIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileDescriptorRegistrationDate");
            int fileDescriptorThumbnailIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileDescriptorThumbnail");
            int fileDescriptorThumbnailFileIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileDescriptorThumbnailFile");
            int fileDescriptorStateIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileDescriptorState");
            int isFileDescriptorAudioMessageIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFileDescriptorAudioMessage");
            int fileDescriptorAudioMessageDurationIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileDescriptorAudioMessageDuration");
            int isFileDescriptorShareLocationIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFileDescriptorShareLocation");
            int fileDescriptorViewersIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileDescriptorViewers");
            int isExternalFileDescriptorIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isExternalFileDescriptor");
            int fileDescriptorExternalPathIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileDescriptorExternalPath");
            int replyMessageTimestampIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "replyMessageTimestamp");
            int replyMessageIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "replyMessageId");
            int replaceMessageIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "replaceMessageId");
            int replaceMessageOriginalIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "replaceMessageOriginalId");
            int replaceMessageContentIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "replaceMessageContent");
            int urgencyIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "urgency");
            int forwardFromJidIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "forwardFromJid");
            int forwardToJidIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "forwardToJid");
            int forwardMessageIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "forwardMessageId");
            int forwardMessageTypeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "forwardMessageType");
            int isAudioMessageIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isAudioMessage");
            int geoLocationLongitudeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "geoLocationLongitude");
            int geoLocationLatitudeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "geoLocationLatitude");
            // Filled in the order the rows come back; the SQL has no ORDER BY, so that order is
            // whatever SQLite produces.
            ArrayList _result = new ArrayList();
            // step returns true while a row is available and false once the results are used up,
            // so zero matches skip the loop entirely.
            while (_stmt.step()) {
                // Read without an isNull test, so this field cannot hold null; SQLite returns 0
                // for a NULL read as an integer.
                long lastUpdate = _stmt.getLong(lastUpdateIndex);
                // Nullable text columns all follow one pattern: isNull is tested first and null is
                // stored instead of calling getText, so the entity gets a Java null rather than a
                // converted value.
                String rowOwnerJid = _stmt.isNull(ownerJidIndex) ? null : _stmt.getText(ownerJidIndex);
                String content = _stmt.isNull(contentIndex) ? null : _stmt.getText(contentIndex);
                String additionalContents = _stmt.isNull(additionalContentsIndex) ? null : _stmt.getText(additionalContentsIndex);
                // SQLite has no boolean type, so flags are stored as integers and any nonzero
                // value reads as true. For example, 1 gives true and 0 gives false.
                boolean sent = ((int) _stmt.getLong(sentIndex)) != 0;
                String contactJid = _stmt.isNull(contactJidIndex) ? null : _stmt.getText(contactJidIndex);
                // Unlike most text columns, messageId and deliveryState are read without an isNull
                // test, so they are treated as values every row must have.
                String messageId = _stmt.getText(messageIdIndex);
                String mamMessageId = _stmt.isNull(mamMessageIdIndex) ? null : _stmt.getText(mamMessageIdIndex);
                long timestamp = _stmt.getLong(timestampIndex);
                // Nullable integer columns are boxed into Long so that a missing value can be told
                // apart from a stored 0.
                Long timestampRead = _stmt.isNull(timestampReadIndex) ? null : Long.valueOf(_stmt.getLong(timestampReadIndex));
                boolean isCallLogType = ((int) _stmt.getLong(isCallLogTypeIndex)) != 0;
                String callLogCaller = _stmt.isNull(callLogCallerIndex) ? null : _stmt.getText(callLogCallerIndex);
                String callLogCallee = _stmt.isNull(callLogCalleeIndex) ? null : _stmt.getText(callLogCalleeIndex);
                String callLogState = _stmt.isNull(callLogStateIndex) ? null : _stmt.getText(callLogStateIndex);
                String callLogDuration = _stmt.isNull(callLogDurationIndex) ? null : _stmt.getText(callLogDurationIndex);
                Long callLogTimestamp = _stmt.isNull(callLogTimestampIndex) ? null : Long.valueOf(_stmt.getLong(callLogTimestampIndex));
                String deliveryState = _stmt.getText(deliveryStateIndex);
                String roomEventType = _stmt.isNull(roomEventTypeIndex) ? null : _stmt.getText(roomEventTypeIndex);
                boolean isDeleted = ((int) _stmt.getLong(isDeletedIndex)) != 0;
                String fileDescriptorFilename = _stmt.isNull(fileDescriptorFilenameIndex) ? null : _stmt.getText(fileDescriptorFilenameIndex);
                String fileDescriptorFileExtension = _stmt.isNull(fileDescriptorFileExtensionIndex) ? null : _stmt.getText(fileDescriptorFileExtensionIndex);
                String fileDescriptorId = _stmt.isNull(fileDescriptorIdIndex) ? null : _stmt.getText(fileDescriptorIdIndex);
                String fileDescriptorOwnerId = _stmt.isNull(fileDescriptorOwnerIdIndex) ? null : _stmt.getText(fileDescriptorOwnerIdIndex);
                String fileDescriptorFile = _stmt.isNull(fileDescriptorFileIndex) ? null : _stmt.getText(fileDescriptorFileIndex);
                Long fileDescriptorFileSize = _stmt.isNull(fileDescriptorFileSizeIndex) ? null : Long.valueOf(_stmt.getLong(fileDescriptorFileSizeIndex));
                String fileDescriptorFileMimeType = _stmt.isNull(fileDescriptorFileMimeTypeIndex) ? null : _stmt.getText(fileDescriptorFileMimeTypeIndex);
                boolean isFileDescriptorFileUploaded = ((int) _stmt.getLong(isFileDescriptorFileUploadedIndex)) != 0;
                Long fileDescriptorUploadDate = _stmt.isNull(fileDescriptorUploadDateIndex) ? null : Long.valueOf(_stmt.getLong(fileDescriptorUploadDateIndex));
                Long fileDescriptorRegistrationDate = _stmt.isNull(fileDescriptorRegistrationDateIndex) ? null : Long.valueOf(_stmt.getLong(fileDescriptorRegistrationDateIndex));
                String fileDescriptorThumbnail = _stmt.isNull(fileDescriptorThumbnailIndex) ? null : _stmt.getText(fileDescriptorThumbnailIndex);
                String fileDescriptorThumbnailFile = _stmt.isNull(fileDescriptorThumbnailFileIndex) ? null : _stmt.getText(fileDescriptorThumbnailFileIndex);
                String fileDescriptorState = _stmt.isNull(fileDescriptorStateIndex) ? null : _stmt.getText(fileDescriptorStateIndex);
                boolean isFileDescriptorAudioMessage = ((int) _stmt.getLong(isFileDescriptorAudioMessageIndex)) != 0;
                // The stored real is read as a double and narrowed to float, so a value such as
                // 1.5 is kept exactly, while one that needs more precision than a float has is
                // rounded.
                Float fileDescriptorAudioMessageDuration = _stmt.isNull(fileDescriptorAudioMessageDurationIndex) ? null : Float.valueOf((float) _stmt.getDouble(fileDescriptorAudioMessageDurationIndex));
                boolean isFileDescriptorShareLocation = ((int) _stmt.getLong(isFileDescriptorShareLocationIndex)) != 0;
                String fileDescriptorViewers = _stmt.isNull(fileDescriptorViewersIndex) ? null : _stmt.getText(fileDescriptorViewersIndex);
                boolean isExternalFileDescriptor = ((int) _stmt.getLong(isExternalFileDescriptorIndex)) != 0;
                String fileDescriptorExternalPath = _stmt.isNull(fileDescriptorExternalPathIndex) ? null : _stmt.getText(fileDescriptorExternalPathIndex);
                Long replyMessageTimestamp = _stmt.isNull(replyMessageTimestampIndex) ? null : Long.valueOf(_stmt.getLong(replyMessageTimestampIndex));
                String replyMessageId = _stmt.isNull(replyMessageIdIndex) ? null : _stmt.getText(replyMessageIdIndex);
                String replaceMessageId = _stmt.isNull(replaceMessageIdIndex) ? null : _stmt.getText(replaceMessageIdIndex);
                String replaceMessageOriginalId = _stmt.isNull(replaceMessageOriginalIdIndex) ? null : _stmt.getText(replaceMessageOriginalIdIndex);
                String replaceMessageContent = _stmt.isNull(replaceMessageContentIndex) ? null : _stmt.getText(replaceMessageContentIndex);
                String urgency = _stmt.isNull(urgencyIndex) ? null : _stmt.getText(urgencyIndex);
                String forwardFromJid = _stmt.isNull(forwardFromJidIndex) ? null : _stmt.getText(forwardFromJidIndex);
                String forwardToJid = _stmt.isNull(forwardToJidIndex) ? null : _stmt.getText(forwardToJidIndex);
                String forwardMessageId = _stmt.isNull(forwardMessageIdIndex) ? null : _stmt.getText(forwardMessageIdIndex);
                String forwardMessageType = _stmt.isNull(forwardMessageTypeIndex) ? null : _stmt.getText(forwardMessageTypeIndex);
                boolean isAudioMessage = ((int) _stmt.getLong(isAudioMessageIndex)) != 0;
                // A NULL in either coordinate column gives a null Double rather than 0.0, so a
                // point at longitude 0 can be told apart from having no location.
                Double geoLocationLongitude = _stmt.isNull(geoLocationLongitudeIndex) ? null : Double.valueOf(_stmt.getDouble(geoLocationLongitudeIndex));
                Double geoLocationLatitude = _stmt.isNull(geoLocationLatitudeIndex) ? null : Double.valueOf(_stmt.getDouble(geoLocationLatitudeIndex));
                // Arguments are passed by position in the order of the constructor's parameters.
                // Adding or reordering a column means changing the index lookups, the reads above
                // and this call together.
                _result.add(new ChatDataSource(lastUpdate, rowOwnerJid, content, additionalContents, sent, contactJid, messageId, mamMessageId, timestamp, timestampRead, isCallLogType, callLogCaller, callLogCallee, callLogState, callLogDuration, callLogTimestamp, deliveryState, roomEventType, isDeleted, fileDescriptorFilename, fileDescriptorFileExtension, fileDescriptorId, fileDescriptorOwnerId, fileDescriptorFile, fileDescriptorFileSize, fileDescriptorFileMimeType, isFileDescriptorFileUploaded, fileDescriptorUploadDate, fileDescriptorRegistrationDate, fileDescriptorThumbnail, fileDescriptorThumbnailFile, fileDescriptorState, isFileDescriptorAudioMessage, fileDescriptorAudioMessageDuration, isFileDescriptorShareLocation, fileDescriptorViewers, isExternalFileDescriptor, fileDescriptorExternalPath, replyMessageTimestamp, replyMessageId, replaceMessageId, replaceMessageOriginalId, replaceMessageContent, urgency, forwardFromJid, forwardToJid, forwardMessageId, forwardMessageType, isAudioMessage, geoLocationLongitude, geoLocationLatitude));
            }
            // The finally block closes the statement right after this return expression is
            // evaluated. The list holds only Java values already read from each row, so closing
            // does not change it.
            return _result;
        } finally {
            // Releases the prepared statement on every path, including when a column lookup or a
            // read throws.
            _stmt.close();
        }
    }
}
