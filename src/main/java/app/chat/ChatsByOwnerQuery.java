package app.chat;

import androidx.datastore.preferences.protobuf.n1_2;
import h3.SQLiteConnection;
import h3.SQLiteStatement;
import java.util.ArrayList;
import nd.Function1;
import od.Intrinsics;

/**
 * Reads every chat row whose ownerJid equals the given value and maps each row to a
 * ChatDataSource, returning an empty list when nothing matches.
 */
public final class ChatsByOwnerQuery implements Function1 {
    public final String ownerJid;

    public ChatsByOwnerQuery(String ownerJid) {
        this.ownerJid = ownerJid;
    }

    @Override
    public final Object e(Object value) {
        SQLiteConnection _connection = (SQLiteConnection) value;
        Intrinsics.e(_connection, "_connection");
        // Because the query selects every column, columns are found by name below rather than by
        // position, so reordering the table columns does not break the mapping.
        SQLiteStatement _stmt = _connection.G0("SELECT * FROM chat WHERE ownerJid = ?");
        try {
            // Binding indexes start at 1; this fills the single placeholder in the WHERE clause.
            _stmt.M(1, this.ownerJid);
            // Each column index is looked up once, before stepping, so the loop reuses plain
            // integers instead of searching names on every row.
            int lastUpdateIndex = n1_2.d(_stmt, "lastUpdate");
            int ownerJidIndex = n1_2.d(_stmt, "ownerJid");
            int contentIndex = n1_2.d(_stmt, "content");
            int additionalContentsIndex = n1_2.d(_stmt, "additionalContents");
            int sentIndex = n1_2.d(_stmt, "sent");
            int contactJidIndex = n1_2.d(_stmt, "contactJid");
            int messageIdIndex = n1_2.d(_stmt, "messageId");
            int mamMessageIdIndex = n1_2.d(_stmt, "mamMessageId");
            int timestampIndex = n1_2.d(_stmt, "timestamp");
            int timestampReadIndex = n1_2.d(_stmt, "timestampRead");
            int isCallLogTypeIndex = n1_2.d(_stmt, "isCallLogType");
            int callLogCallerIndex = n1_2.d(_stmt, "callLogCaller");
            int callLogCalleeIndex = n1_2.d(_stmt, "callLogCallee");
            int callLogStateIndex = n1_2.d(_stmt, "callLogState");
            int callLogDurationIndex = n1_2.d(_stmt, "callLogDuration");
            int callLogTimestampIndex = n1_2.d(_stmt, "callLogTimestamp");
            int deliveryStateIndex = n1_2.d(_stmt, "deliveryState");
            int roomEventTypeIndex = n1_2.d(_stmt, "roomEventType");
            int isDeletedIndex = n1_2.d(_stmt, "isDeleted");
            int fileDescriptorFilenameIndex = n1_2.d(_stmt, "fileDescriptorFilename");
            int fileDescriptorFileExtensionIndex = n1_2.d(_stmt, "fileDescriptorFileExtension");
            int fileDescriptorIdIndex = n1_2.d(_stmt, "fileDescriptorId");
            int fileDescriptorOwnerIdIndex = n1_2.d(_stmt, "fileDescriptorOwnerId");
            int fileDescriptorFileIndex = n1_2.d(_stmt, "fileDescriptorFile");
            int fileDescriptorFileSizeIndex = n1_2.d(_stmt, "fileDescriptorFileSize");
            int fileDescriptorFileMimeTypeIndex = n1_2.d(_stmt, "fileDescriptorFileMimeType");
            int isFileDescriptorFileUploadedIndex = n1_2.d(_stmt, "isFileDescriptorFileUploaded");
            int fileDescriptorUploadDateIndex = n1_2.d(_stmt, "fileDescriptorUploadDate");
            int fileDescriptorRegistrationDateIndex = n1_2.d(_stmt, "fileDescriptorRegistrationDate");
            int fileDescriptorThumbnailIndex = n1_2.d(_stmt, "fileDescriptorThumbnail");
            int fileDescriptorThumbnailFileIndex = n1_2.d(_stmt, "fileDescriptorThumbnailFile");
            int fileDescriptorStateIndex = n1_2.d(_stmt, "fileDescriptorState");
            int isFileDescriptorAudioMessageIndex = n1_2.d(_stmt, "isFileDescriptorAudioMessage");
            int fileDescriptorAudioMessageDurationIndex = n1_2.d(_stmt, "fileDescriptorAudioMessageDuration");
            int isFileDescriptorShareLocationIndex = n1_2.d(_stmt, "isFileDescriptorShareLocation");
            int fileDescriptorViewersIndex = n1_2.d(_stmt, "fileDescriptorViewers");
            int isExternalFileDescriptorIndex = n1_2.d(_stmt, "isExternalFileDescriptor");
            int fileDescriptorExternalPathIndex = n1_2.d(_stmt, "fileDescriptorExternalPath");
            int replyMessageTimestampIndex = n1_2.d(_stmt, "replyMessageTimestamp");
            int replyMessageIdIndex = n1_2.d(_stmt, "replyMessageId");
            int replaceMessageIdIndex = n1_2.d(_stmt, "replaceMessageId");
            int replaceMessageOriginalIdIndex = n1_2.d(_stmt, "replaceMessageOriginalId");
            int replaceMessageContentIndex = n1_2.d(_stmt, "replaceMessageContent");
            int urgencyIndex = n1_2.d(_stmt, "urgency");
            int forwardFromJidIndex = n1_2.d(_stmt, "forwardFromJid");
            int forwardToJidIndex = n1_2.d(_stmt, "forwardToJid");
            int forwardMessageIdIndex = n1_2.d(_stmt, "forwardMessageId");
            int forwardMessageTypeIndex = n1_2.d(_stmt, "forwardMessageType");
            int isAudioMessageIndex = n1_2.d(_stmt, "isAudioMessage");
            int geoLocationLongitudeIndex = n1_2.d(_stmt, "geoLocationLongitude");
            int geoLocationLatitudeIndex = n1_2.d(_stmt, "geoLocationLatitude");
            ArrayList _result = new ArrayList();
            // Each call steps to the next row and returns false once the rows run out, which ends
            // the loop.
            while (_stmt.A0()) {
                long lastUpdate = _stmt.getLong(lastUpdateIndex);
                String rowOwnerJid = _stmt.isNull(ownerJidIndex) ? null : _stmt.h0(ownerJidIndex);
                String content = _stmt.isNull(contentIndex) ? null : _stmt.h0(contentIndex);
                String additionalContents = _stmt.isNull(additionalContentsIndex) ? null : _stmt.h0(additionalContentsIndex);
                // SQLite has no boolean type, so flags are stored as integers and any nonzero
                // value reads as true.
                boolean sent = ((int) _stmt.getLong(sentIndex)) != 0;
                String contactJid = _stmt.isNull(contactJidIndex) ? null : _stmt.h0(contactJidIndex);
                // messageId is read without a null check, unlike most text columns, so the mapping
                // relies on this column holding a value in every row.
                String messageId = _stmt.h0(messageIdIndex);
                String mamMessageId = _stmt.isNull(mamMessageIdIndex) ? null : _stmt.h0(mamMessageIdIndex);
                long timestamp = _stmt.getLong(timestampIndex);
                // Nullable numeric columns are boxed so that a missing value stays null instead of
                // collapsing to 0.
                Long timestampRead = _stmt.isNull(timestampReadIndex) ? null : Long.valueOf(_stmt.getLong(timestampReadIndex));
                boolean isCallLogType = ((int) _stmt.getLong(isCallLogTypeIndex)) != 0;
                String callLogCaller = _stmt.isNull(callLogCallerIndex) ? null : _stmt.h0(callLogCallerIndex);
                String callLogCallee = _stmt.isNull(callLogCalleeIndex) ? null : _stmt.h0(callLogCalleeIndex);
                String callLogState = _stmt.isNull(callLogStateIndex) ? null : _stmt.h0(callLogStateIndex);
                String callLogDuration = _stmt.isNull(callLogDurationIndex) ? null : _stmt.h0(callLogDurationIndex);
                Long callLogTimestamp = _stmt.isNull(callLogTimestampIndex) ? null : Long.valueOf(_stmt.getLong(callLogTimestampIndex));
                // deliveryState is also read without a null check and is expected to be present in
                // every row.
                String deliveryState = _stmt.h0(deliveryStateIndex);
                String roomEventType = _stmt.isNull(roomEventTypeIndex) ? null : _stmt.h0(roomEventTypeIndex);
                boolean isDeleted = ((int) _stmt.getLong(isDeletedIndex)) != 0;
                String fileDescriptorFilename = _stmt.isNull(fileDescriptorFilenameIndex) ? null : _stmt.h0(fileDescriptorFilenameIndex);
                String fileDescriptorFileExtension = _stmt.isNull(fileDescriptorFileExtensionIndex) ? null : _stmt.h0(fileDescriptorFileExtensionIndex);
                String fileDescriptorId = _stmt.isNull(fileDescriptorIdIndex) ? null : _stmt.h0(fileDescriptorIdIndex);
                String fileDescriptorOwnerId = _stmt.isNull(fileDescriptorOwnerIdIndex) ? null : _stmt.h0(fileDescriptorOwnerIdIndex);
                String fileDescriptorFile = _stmt.isNull(fileDescriptorFileIndex) ? null : _stmt.h0(fileDescriptorFileIndex);
                Long fileDescriptorFileSize = _stmt.isNull(fileDescriptorFileSizeIndex) ? null : Long.valueOf(_stmt.getLong(fileDescriptorFileSizeIndex));
                String fileDescriptorFileMimeType = _stmt.isNull(fileDescriptorFileMimeTypeIndex) ? null : _stmt.h0(fileDescriptorFileMimeTypeIndex);
                boolean isFileDescriptorFileUploaded = ((int) _stmt.getLong(isFileDescriptorFileUploadedIndex)) != 0;
                Long fileDescriptorUploadDate = _stmt.isNull(fileDescriptorUploadDateIndex) ? null : Long.valueOf(_stmt.getLong(fileDescriptorUploadDateIndex));
                Long fileDescriptorRegistrationDate = _stmt.isNull(fileDescriptorRegistrationDateIndex) ? null : Long.valueOf(_stmt.getLong(fileDescriptorRegistrationDateIndex));
                String fileDescriptorThumbnail = _stmt.isNull(fileDescriptorThumbnailIndex) ? null : _stmt.h0(fileDescriptorThumbnailIndex);
                String fileDescriptorThumbnailFile = _stmt.isNull(fileDescriptorThumbnailFileIndex) ? null : _stmt.h0(fileDescriptorThumbnailFileIndex);
                String fileDescriptorState = _stmt.isNull(fileDescriptorStateIndex) ? null : _stmt.h0(fileDescriptorStateIndex);
                boolean isFileDescriptorAudioMessage = ((int) _stmt.getLong(isFileDescriptorAudioMessageIndex)) != 0;
                // The value is read as a double and narrowed to float, so stored durations lose
                // precision beyond float range.
                Float fileDescriptorAudioMessageDuration = _stmt.isNull(fileDescriptorAudioMessageDurationIndex) ? null : Float.valueOf((float) _stmt.getDouble(fileDescriptorAudioMessageDurationIndex));
                boolean isFileDescriptorShareLocation = ((int) _stmt.getLong(isFileDescriptorShareLocationIndex)) != 0;
                String fileDescriptorViewers = _stmt.isNull(fileDescriptorViewersIndex) ? null : _stmt.h0(fileDescriptorViewersIndex);
                boolean isExternalFileDescriptor = ((int) _stmt.getLong(isExternalFileDescriptorIndex)) != 0;
                String fileDescriptorExternalPath = _stmt.isNull(fileDescriptorExternalPathIndex) ? null : _stmt.h0(fileDescriptorExternalPathIndex);
                Long replyMessageTimestamp = _stmt.isNull(replyMessageTimestampIndex) ? null : Long.valueOf(_stmt.getLong(replyMessageTimestampIndex));
                String replyMessageId = _stmt.isNull(replyMessageIdIndex) ? null : _stmt.h0(replyMessageIdIndex);
                String replaceMessageId = _stmt.isNull(replaceMessageIdIndex) ? null : _stmt.h0(replaceMessageIdIndex);
                String replaceMessageOriginalId = _stmt.isNull(replaceMessageOriginalIdIndex) ? null : _stmt.h0(replaceMessageOriginalIdIndex);
                String replaceMessageContent = _stmt.isNull(replaceMessageContentIndex) ? null : _stmt.h0(replaceMessageContentIndex);
                String urgency = _stmt.isNull(urgencyIndex) ? null : _stmt.h0(urgencyIndex);
                String forwardFromJid = _stmt.isNull(forwardFromJidIndex) ? null : _stmt.h0(forwardFromJidIndex);
                String forwardToJid = _stmt.isNull(forwardToJidIndex) ? null : _stmt.h0(forwardToJidIndex);
                String forwardMessageId = _stmt.isNull(forwardMessageIdIndex) ? null : _stmt.h0(forwardMessageIdIndex);
                String forwardMessageType = _stmt.isNull(forwardMessageTypeIndex) ? null : _stmt.h0(forwardMessageTypeIndex);
                boolean isAudioMessage = ((int) _stmt.getLong(isAudioMessageIndex)) != 0;
                Double geoLocationLongitude = _stmt.isNull(geoLocationLongitudeIndex) ? null : Double.valueOf(_stmt.getDouble(geoLocationLongitudeIndex));
                Double geoLocationLatitude = _stmt.isNull(geoLocationLatitudeIndex) ? null : Double.valueOf(_stmt.getDouble(geoLocationLatitudeIndex));
                // The constructor arguments follow the same order as the columns read above;
                // adding a column means updating both places together.
                _result.add(new ChatDataSource(lastUpdate, rowOwnerJid, content, additionalContents, sent, contactJid, messageId, mamMessageId, timestamp, timestampRead, isCallLogType, callLogCaller, callLogCallee, callLogState, callLogDuration, callLogTimestamp, deliveryState, roomEventType, isDeleted, fileDescriptorFilename, fileDescriptorFileExtension, fileDescriptorId, fileDescriptorOwnerId, fileDescriptorFile, fileDescriptorFileSize, fileDescriptorFileMimeType, isFileDescriptorFileUploaded, fileDescriptorUploadDate, fileDescriptorRegistrationDate, fileDescriptorThumbnail, fileDescriptorThumbnailFile, fileDescriptorState, isFileDescriptorAudioMessage, fileDescriptorAudioMessageDuration, isFileDescriptorShareLocation, fileDescriptorViewers, isExternalFileDescriptor, fileDescriptorExternalPath, replyMessageTimestamp, replyMessageId, replaceMessageId, replaceMessageOriginalId, replaceMessageContent, urgency, forwardFromJid, forwardToJid, forwardMessageId, forwardMessageType, isAudioMessage, geoLocationLongitude, geoLocationLatitude));
            }
            return _result;
        } finally {
            // Closing in finally releases the statement even when binding, reading or mapping
            // throws.
            _stmt.close();
        }
    }
}
