package app.chat;

import java.util.concurrent.CopyOnWriteArrayList;
import app.channel.ChannelItem2;
import app.files.FileDescriptor;
import androidx.datastore.preferences.protobuf.n1_2;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Callback whose switchId selects one of three bodies; the payload type must match the mode chosen
 * at construction or the casts below throw ClassCastException.
 */
public final class ChatLookup implements Function1 {
    public final Object payload;
    // 0: loads a chat message by file descriptor id, 1: registers a file descriptor, else: applies a config
    public final int switchId;

    /**
     * Callers pass the mode number directly, so the payload must agree with it: a String for 0, a
     * ChannelItem2 for 1, a z2.w_2 otherwise.
     */
    public ChatLookup(Object obj, int i) {
        this.switchId = i;
        this.payload = obj;
    }

    @Override
    public final Object invoke(Object argument) {
        Object obj;
        switch (this.switchId) {
            case 0:
                SQLiteConnection connection = (SQLiteConnection) argument;
                od.l_2.e(connection, "_connection");
                // Statement is prepared per call and always closed in finally, even when a column
                // read throws.
                SQLiteStatement statement = connection.prepare("SELECT * FROM chat WHERE fileDescriptorId = ?");
                try {
                    // Unlike the contact lookup, the id is bound with bindText and no null check,
                    // so a null payload is not turned into SQL NULL here.
                    statement.bindText(1, (String) this.payload);
                    int lastUpdateColumn = n1_2.d(statement, "lastUpdate");
                    int ownerJidColumn = n1_2.d(statement, "ownerJid");
                    int contentColumn = n1_2.d(statement, "content");
                    int additionalContentsColumn = n1_2.d(statement, "additionalContents");
                    int sentColumn = n1_2.d(statement, "sent");
                    int contactJidColumn = n1_2.d(statement, "contactJid");
                    int messageIdColumn = n1_2.d(statement, "messageId");
                    int mamMessageIdColumn = n1_2.d(statement, "mamMessageId");
                    int timestampColumn = n1_2.d(statement, "timestamp");
                    int timestampReadColumn = n1_2.d(statement, "timestampRead");
                    int isCallLogTypeColumn = n1_2.d(statement, "isCallLogType");
                    int callLogCallerColumn = n1_2.d(statement, "callLogCaller");
                    int callLogCalleeColumn = n1_2.d(statement, "callLogCallee");
                    int callLogStateColumn = n1_2.d(statement, "callLogState");
                    int callLogDurationColumn = n1_2.d(statement, "callLogDuration");
                    int callLogTimestampColumn = n1_2.d(statement, "callLogTimestamp");
                    int deliveryStateColumn = n1_2.d(statement, "deliveryState");
                    int roomEventTypeColumn = n1_2.d(statement, "roomEventType");
                    int isDeletedColumn = n1_2.d(statement, "isDeleted");
                    int fileDescriptorFilenameColumn = n1_2.d(statement, "fileDescriptorFilename");
                    int fileDescriptorFileExtensionColumn = n1_2.d(statement, "fileDescriptorFileExtension");
                    int fileDescriptorIdColumn = n1_2.d(statement, "fileDescriptorId");
                    int fileDescriptorOwnerIdColumn = n1_2.d(statement, "fileDescriptorOwnerId");
                    int fileDescriptorFileColumn = n1_2.d(statement, "fileDescriptorFile");
                    int fileDescriptorFileSizeColumn = n1_2.d(statement, "fileDescriptorFileSize");
                    int fileDescriptorFileMimeTypeColumn = n1_2.d(statement, "fileDescriptorFileMimeType");
                    int isFileDescriptorFileUploadedColumn = n1_2.d(statement, "isFileDescriptorFileUploaded");
                    int fileDescriptorUploadDateColumn = n1_2.d(statement, "fileDescriptorUploadDate");
                    int fileDescriptorRegistrationDateColumn = n1_2.d(statement, "fileDescriptorRegistrationDate");
                    int fileDescriptorThumbnailColumn = n1_2.d(statement, "fileDescriptorThumbnail");
                    int fileDescriptorThumbnailFileColumn = n1_2.d(statement, "fileDescriptorThumbnailFile");
                    int fileDescriptorStateColumn = n1_2.d(statement, "fileDescriptorState");
                    int isFileDescriptorAudioMessageColumn = n1_2.d(statement, "isFileDescriptorAudioMessage");
                    int fileDescriptorAudioMessageDurationColumn = n1_2.d(statement, "fileDescriptorAudioMessageDuration");
                    int isFileDescriptorShareLocationColumn = n1_2.d(statement, "isFileDescriptorShareLocation");
                    int fileDescriptorViewersColumn = n1_2.d(statement, "fileDescriptorViewers");
                    int isExternalFileDescriptorColumn = n1_2.d(statement, "isExternalFileDescriptor");
                    int fileDescriptorExternalPathColumn = n1_2.d(statement, "fileDescriptorExternalPath");
                    int replyMessageTimestampColumn = n1_2.d(statement, "replyMessageTimestamp");
                    int replyMessageIdColumn = n1_2.d(statement, "replyMessageId");
                    int replaceMessageIdColumn = n1_2.d(statement, "replaceMessageId");
                    int replaceMessageOriginalIdColumn = n1_2.d(statement, "replaceMessageOriginalId");
                    int replaceMessageContentColumn = n1_2.d(statement, "replaceMessageContent");
                    int urgencyColumn = n1_2.d(statement, "urgency");
                    int forwardFromJidColumn = n1_2.d(statement, "forwardFromJid");
                    int forwardToJidColumn = n1_2.d(statement, "forwardToJid");
                    int forwardMessageIdColumn = n1_2.d(statement, "forwardMessageId");
                    int forwardMessageTypeColumn = n1_2.d(statement, "forwardMessageType");
                    int isAudioMessageColumn = n1_2.d(statement, "isAudioMessage");
                    int geoLocationLongitudeColumn = n1_2.d(statement, "geoLocationLongitude");
                    int geoLocationLatitudeColumn = n1_2.d(statement, "geoLocationLatitude");
                    // Only the first matching chat row is mapped; none gives null.
                    if (statement.step()) {
                        // Nullable integer columns become boxed Long or Double so that NULL stays
                        // distinct from zero; the audio duration is read as a double and narrowed
                        // to float. Argument order must follow the ChatDataSource constructor.
                        ChatDataSource chatDataSource = new ChatDataSource(statement.getLong(lastUpdateColumn), statement.isNull(ownerJidColumn) ? null : statement.getText(ownerJidColumn), statement.isNull(contentColumn) ? null : statement.getText(contentColumn), statement.isNull(additionalContentsColumn) ? null : statement.getText(additionalContentsColumn), ((int) statement.getLong(sentColumn)) != 0, statement.isNull(contactJidColumn) ? null : statement.getText(contactJidColumn), statement.getText(messageIdColumn), statement.isNull(mamMessageIdColumn) ? null : statement.getText(mamMessageIdColumn), statement.getLong(timestampColumn), statement.isNull(timestampReadColumn) ? null : Long.valueOf(statement.getLong(timestampReadColumn)), ((int) statement.getLong(isCallLogTypeColumn)) != 0, statement.isNull(callLogCallerColumn) ? null : statement.getText(callLogCallerColumn), statement.isNull(callLogCalleeColumn) ? null : statement.getText(callLogCalleeColumn), statement.isNull(callLogStateColumn) ? null : statement.getText(callLogStateColumn), statement.isNull(callLogDurationColumn) ? null : statement.getText(callLogDurationColumn), statement.isNull(callLogTimestampColumn) ? null : Long.valueOf(statement.getLong(callLogTimestampColumn)), statement.getText(deliveryStateColumn), statement.isNull(roomEventTypeColumn) ? null : statement.getText(roomEventTypeColumn), ((int) statement.getLong(isDeletedColumn)) != 0, statement.isNull(fileDescriptorFilenameColumn) ? null : statement.getText(fileDescriptorFilenameColumn), statement.isNull(fileDescriptorFileExtensionColumn) ? null : statement.getText(fileDescriptorFileExtensionColumn), statement.isNull(fileDescriptorIdColumn) ? null : statement.getText(fileDescriptorIdColumn), statement.isNull(fileDescriptorOwnerIdColumn) ? null : statement.getText(fileDescriptorOwnerIdColumn), statement.isNull(fileDescriptorFileColumn) ? null : statement.getText(fileDescriptorFileColumn), statement.isNull(fileDescriptorFileSizeColumn) ? null : Long.valueOf(statement.getLong(fileDescriptorFileSizeColumn)), statement.isNull(fileDescriptorFileMimeTypeColumn) ? null : statement.getText(fileDescriptorFileMimeTypeColumn), ((int) statement.getLong(isFileDescriptorFileUploadedColumn)) != 0, statement.isNull(fileDescriptorUploadDateColumn) ? null : Long.valueOf(statement.getLong(fileDescriptorUploadDateColumn)), statement.isNull(fileDescriptorRegistrationDateColumn) ? null : Long.valueOf(statement.getLong(fileDescriptorRegistrationDateColumn)), statement.isNull(fileDescriptorThumbnailColumn) ? null : statement.getText(fileDescriptorThumbnailColumn), statement.isNull(fileDescriptorThumbnailFileColumn) ? null : statement.getText(fileDescriptorThumbnailFileColumn), statement.isNull(fileDescriptorStateColumn) ? null : statement.getText(fileDescriptorStateColumn), ((int) statement.getLong(isFileDescriptorAudioMessageColumn)) != 0, statement.isNull(fileDescriptorAudioMessageDurationColumn) ? null : Float.valueOf((float) statement.getDouble(fileDescriptorAudioMessageDurationColumn)), ((int) statement.getLong(isFileDescriptorShareLocationColumn)) != 0, statement.isNull(fileDescriptorViewersColumn) ? null : statement.getText(fileDescriptorViewersColumn), ((int) statement.getLong(isExternalFileDescriptorColumn)) != 0, statement.isNull(fileDescriptorExternalPathColumn) ? null : statement.getText(fileDescriptorExternalPathColumn), statement.isNull(replyMessageTimestampColumn) ? null : Long.valueOf(statement.getLong(replyMessageTimestampColumn)), statement.isNull(replyMessageIdColumn) ? null : statement.getText(replyMessageIdColumn), statement.isNull(replaceMessageIdColumn) ? null : statement.getText(replaceMessageIdColumn), statement.isNull(replaceMessageOriginalIdColumn) ? null : statement.getText(replaceMessageOriginalIdColumn), statement.isNull(replaceMessageContentColumn) ? null : statement.getText(replaceMessageContentColumn), statement.isNull(urgencyColumn) ? null : statement.getText(urgencyColumn), statement.isNull(forwardFromJidColumn) ? null : statement.getText(forwardFromJidColumn), statement.isNull(forwardToJidColumn) ? null : statement.getText(forwardToJidColumn), statement.isNull(forwardMessageIdColumn) ? null : statement.getText(forwardMessageIdColumn), statement.isNull(forwardMessageTypeColumn) ? null : statement.getText(forwardMessageTypeColumn), ((int) statement.getLong(isAudioMessageColumn)) != 0, statement.isNull(geoLocationLongitudeColumn) ? null : Double.valueOf(statement.getDouble(geoLocationLongitudeColumn)), statement.isNull(geoLocationLatitudeColumn) ? null : Double.valueOf(statement.getDouble(geoLocationLatitudeColumn)));
                        obj = chatDataSource;
                    } else {
                        obj = null;
                    }
                    return obj;
                } finally {
                    statement.close();
                }
            case 1:
                ChannelItem2 channelItem = (ChannelItem2) this.payload;
                FileDescriptor fileDescriptor = (FileDescriptor) argument;
                CopyOnWriteArrayList fileDescriptors;
                // The lock covers only reading the list reference; the add happens outside it,
                // relying on CopyOnWriteArrayList for safe concurrent appends.
                synchronized (channelItem) {
                    fileDescriptors = channelItem.fileDescriptors;
                }
                // Adding the same descriptor twice stores it twice; the list does not prevent
                // duplicates.
                fileDescriptors.add(fileDescriptor);
                return Unit.INSTANCE;
            default:
                z2.w_2 configLoader = (z2.w_2) this.payload;
                z2.c_2 config = (z2.c_2) argument;
                od.l_2.e(config, "config");
                // The result of configLoader.h is returned as is, rather than Unit as in the other
                // modes.
                return configLoader.h(config);
        }
    }
}
