/*
 * Converts a chat message (Message2) to and from one flat row of columns. ChatDataSource.from
 * flattens a message into that row. Nested parts such as the file descriptor, call log, reply,
 * forward request and location become separate columns, and lists and thumbnail metadata become
 * JSON text. toMessage builds a new Message2 from those columns and recreates each nested part
 * only when its key columns are set. equals, hashCode and toString cover every column, including
 * lastUpdate, so two rows made from the same message at different moments are not equal.
 */
package app.chat

import android.net.Uri
import app.files.FileDescriptorThumbnail
import app.files.RainbowFileDescriptor
import app.files.Viewer
import app.location.Location
import app.manager.AdditionalContent
import app.manager.Message2
import app.manager.MessageForwardRequest
import app.manager.MessageReplyInfo
import com.torvitec.infra.xmpp.packetextension.calllog.CallLogExtension
import com.torvitec.infra.xmpp.packetextension.room.RoomMultiUserChatEventExtension
import java.io.File
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import java.net.URI
import java.util.Date

/**
 * One stored message row. Each nested object of Message2 is spread over columns that share a
 * prefix (callLog, fileDescriptor, reply, replace, forward, geoLocation), and a missing part shows
 * up as null columns or false flags.
 */
class ChatDataSource(
  val lastUpdate: Long,
  val ownerJid: String?,
  val content: String?,
  val additionalContents: String?,
  val sent: Boolean,
  val contactJid: String?,
  val messageId: String,
  val mamMessageId: String?,
  val timestamp: Long,
  val timestampRead: Long?,
  val isCallLogType: Boolean,
  val callLogCaller: String?,
  val callLogCallee: String?,
  val callLogState: String?,
  val callLogDuration: String?,
  val callLogTimestamp: Long?,
  val deliveryState: String,
  val roomEventType: String?,
  val isDeleted: Boolean,
  val fileDescriptorFilename: String?,
  val fileDescriptorFileExtension: String?,
  val fileDescriptorId: String?,
  val fileDescriptorOwnerId: String?,
  val fileDescriptorFile: String?,
  val fileDescriptorFileSize: Long?,
  val fileDescriptorFileMimeType: String?,
  val isFileDescriptorFileUploaded: Boolean,
  val fileDescriptorUploadDate: Long?,
  val fileDescriptorRegistrationDate: Long?,
  val fileDescriptorThumbnail: String?,
  val fileDescriptorThumbnailFile: String?,
  val fileDescriptorState: String?,
  val isFileDescriptorAudioMessage: Boolean,
  val fileDescriptorAudioMessageDuration: Float?,
  val isFileDescriptorShareLocation: Boolean,
  val fileDescriptorViewers: String?,
  val isExternalFileDescriptor: Boolean,
  val fileDescriptorExternalPath: String?,
  val replyMessageTimestamp: Long?,
  val replyMessageId: String?,
  val replaceMessageId: String?,
  val replaceMessageOriginalId: String?,
  val replaceMessageContent: String?,
  val urgency: String?,
  val forwardFromJid: String?,
  val forwardToJid: String?,
  val forwardMessageId: String?,
  val forwardMessageType: String?,
  val isAudioMessage: Boolean,
  val geoLocationLongitude: Double?,
  val geoLocationLatitude: Double?
) {

  // Builds a new Message2 on each call and sets its fields one by one from the columns. Malformed
  // JSON in a JSON column, or an unknown deliveryState name, makes the whole call throw instead of
  // returning a partial message.
  fun toMessage(): Message2 {
    val message = Message2()
    message.contactJid = contactJid
    message.mamMessageId = mamMessageId
    message.content = content
    // additional contents are stored as a JSON list
    val additionalCont = additionalContents?.let {
      // A null column skips decoding. The nullable list serializer decodes the JSON text null to a
      // null list. Both cases leave additionalContents null.
      Json.decodeFromString(ListSerializer(AdditionalContent.serializer()).nullable, it)
    }
    message.additionalContents = additionalCont?.toMutableList()
    message.messageId = messageId
    message.isSent = sent
    message.isAudioMessage = isAudioMessage
    // No column stores encryption, so every rebuilt message is marked unencrypted.
    message.isEncrypted = false
    message.timestamp = timestamp
    message.isDeleted = isDeleted
    // The read time is stored as epoch milliseconds. When the column is null the field is not
    // assigned, so Message2 keeps its own default.
    timestampRead?.let {
      message.timestampRead = Date(it)
    }
    // The column must hold the exact name of a DeliveryState entry, which is what from writes with
    // name. Any other text makes valueOf throw IllegalArgumentException.
    message.deliveryState = Message2.DeliveryState.valueOf(deliveryState)
    // Only isCallLogType decides whether a call log is attached. Its detail columns may each be
    // null, and a null callLogTimestamp becomes date 0.
    if (isCallLogType) {
      val callLogExtension = CallLogExtension().apply {
        caller = callLogCaller
        callee = callLogCallee
        state = callLogState
        duration = callLogDuration
        date = callLogTimestamp ?: 0
      }
      message.callLog = callLogExtension
    }
    // The raw column, which may be null, is passed straight to fromString, and its result is set
    // unchanged.
    val eventType = RoomMultiUserChatEventExtension.RoomEventType.fromString(roomEventType)
    message.roomEventType = eventType

    // A file descriptor is rebuilt only when the file name column is non-null and non-empty.
    // Otherwise every other fileDescriptor column is ignored, so a stored descriptor with an empty
    // name comes back as no descriptor at all.
    fileDescriptorFilename?.let { fileName ->
      if (fileName.isNotEmpty()) {
        val descriptor = RainbowFileDescriptor()
        descriptor.id = fileDescriptorId
        descriptor.fileName = fileName
        descriptor.extension = fileDescriptorFileExtension
        descriptor.ownerId = fileDescriptorOwnerId
        // A missing size becomes 0, and further down a missing audio duration becomes 0f, so a
        // null column and a stored zero read back the same.
        descriptor.size = fileDescriptorFileSize ?: 0
        descriptor.typeMime = fileDescriptorFileMimeType
        descriptor.isUploaded = isFileDescriptorFileUploaded
        // State text is matched to a FileState name ignoring case, so "deleted" and "DELETED"
        // give the same entry; text that matches no name leaves the state as it is.
        fileDescriptorState?.let { descriptorState -> RainbowFileDescriptor.FileState.entries.find { state-> descriptorState.equals(state.name, ignoreCase = true) } }?.let { descriptor.state = it }
        // notifyListeners runs after the state is set but before the audio, location, file and
        // thumbnail fields are filled. It runs a second time below only when a thumbnail file is
        // attached.
        descriptor.notifyListeners()
        descriptor.voicemailFlag = isFileDescriptorAudioMessage
        descriptor.duration = fileDescriptorAudioMessageDuration ?: 0f
        descriptor.myLocationFlag = isFileDescriptorShareLocation
        descriptor.isExternal = isExternalFileDescriptor

        // The column holds a URI string, which from writes with File.toURI. URI.create throws on
        // bad syntax, and File(URI) throws unless the URI is an absolute file URI.
        if (!fileDescriptorFile.isNullOrEmpty()) {
          descriptor.localFile = File(URI.create(fileDescriptorFile!!))
        }
        fileDescriptorUploadDate?.let {
          descriptor.uploadedDate = Date(it)
        }
        fileDescriptorRegistrationDate?.let {
          descriptor.registrationDate = Date(it)
        }
        // Thumbnail metadata is JSON. The availability check below reads descriptor.thumbnail
        // whether or not this column was set, so it sees either the decoded value or the one the
        // descriptor already had.
        fileDescriptorThumbnail?.let {
          descriptor.thumbnail = Json.decodeFromString(FileDescriptorThumbnail.serializer(), it)
        }
        // The downloaded thumbnail file is attached only when the thumbnail says one is available
        // and the file column is non-empty. In every other case that column is ignored.
        if (descriptor.thumbnail.availableThumbnail) {
          if (!fileDescriptorThumbnailFile.isNullOrEmpty()) {
            descriptor.downloadedFile = File(URI.create(fileDescriptorThumbnailFile!!))
            descriptor.notifyListeners()
          }
        }
        // The viewers column is a JSON list decoded into a mutable list. A null column leaves the
        // descriptor's existing viewers in place.
        fileDescriptorViewers?.let {
          descriptor.viewers = Json.decodeFromString(ListSerializer(Viewer.serializer()), it).toMutableList()
        }
        // The external path is an Android Uri string, written by from with toString and read back
        // here with Uri.parse.
        fileDescriptorExternalPath?.let {
          descriptor.fileUri = Uri.parse(it)
        }
        message.fileDescriptor = descriptor
      }
    }
    // If the timestamp is null, replyTo is not assigned at all. If the timestamp is present but
    // the id is null, replyTo is set to null. The reply type is always NONE because no column
    // stores it.
    replyMessageTimestamp?.let {
      message.replyTo = replyMessageId?.let { replyMessageId ->
        MessageReplyInfo(it, replyMessageId, MessageReplyInfo.Type.NONE)
      }
    }
    // A non-null original id is what marks a replacement. It is stored as a MessageForwardRequest
    // whose original message id is that original id.
    replaceMessageOriginalId?.let {
      // replaceMessageId goes into the first constructor argument and replaceMessageContent into
      // the third. from writes accountId, originalMessageId and forwardInformation back into these
      // three columns in that order.
      message.forwardRequest = MessageForwardRequest(replaceMessageId, it, replaceMessageContent, null)
    }
    message.urgency = urgency
    // A location is set only when both coordinates are present. Location is given longitude first,
    // then latitude.
    geoLocationLongitude?.let {
      geoLocationLatitude?.let {
        message.location = Location(geoLocationLongitude!!, geoLocationLatitude!!)
      }
    }

    return message
  }

  companion object {
    /**
     * The row of a message of the conversation with the jid ownerJid; the reverse of toMessage.
     */
    fun from(message: Message2, ownerJid: String?): ChatDataSource {
      // Short local names for the nested parts that supply most of the columns. When one of them
      // is null, every column taken from it is null, or false for the flag columns.
      val fd = message.fileDescriptor
      val callLog = message.callLog
      val forward = message.forwardRequest
      // Arguments are positional and must follow the constructor order exactly. lastUpdate is the
      // value of TimeUtil.currentTimeMillis() at each call, and callLog != null sets
      // isCallLogType. The thumbnail column is written whenever a descriptor exists. The four
      // columns forwardFromJid, forwardToJid, forwardMessageId and forwardMessageType are always
      // written as null.
      return ChatDataSource(
        TimeUtil.currentTimeMillis(), ownerJid, message.content,
        message.additionalContents?.let { Json.encodeToString(ListSerializer(AdditionalContent.serializer()), it) },
        message.isSent, message.contactJid, message.messageId, message.mamMessageId, message.timestamp,
        message.timestampRead?.time, callLog != null, callLog?.caller, callLog?.callee, callLog?.state,
        callLog?.duration, callLog?.date, message.deliveryState.name, message.roomEventType?.name,
        message.isDeleted, fd?.fileName, fd?.extension, fd?.id, fd?.ownerId, fd?.localFile?.toURI()?.toString(),
        fd?.size, fd?.typeMime, fd?.isUploaded ?: false, fd?.uploadedDate?.time, fd?.registrationDate?.time,
        fd?.let { Json.encodeToString(FileDescriptorThumbnail.serializer(), it.thumbnail) },
        fd?.downloadedFile?.toURI()?.toString(), fd?.state?.name, fd?.voicemailFlag ?: false, fd?.duration,
        fd?.myLocationFlag ?: false, fd?.let { Json.encodeToString(ListSerializer(Viewer.serializer()), it.viewers) },
        fd?.isExternal ?: false, fd?.fileUri?.toString(), message.replyTo?.timestamp, message.replyTo?.messageId,
        forward?.accountId, forward?.originalMessageId, forward?.forwardInformation, message.urgency,
        null, null, null, null, message.isAudioMessage,
        message.location?.locationCoordinates?.longitude, message.location?.locationCoordinates?.latitude
      )
    }
  }

  // Compares every column in declaration order and returns false at the first difference.
  // lastUpdate is compared too, so rows built from the same message at different times are not
  // equal. Nullable columns are compared with equals, so two nulls match.
  override fun equals(other: Any?): Boolean {
    return if (this === other) true
    else if (other !is ChatDataSource) false
    else if (this.lastUpdate != other.lastUpdate) false
    else if (this.ownerJid != other.ownerJid) false
    else if (this.content != other.content) false
    else if (this.additionalContents != other.additionalContents) false
    else if (this.sent != other.sent) false
    else if (this.contactJid != other.contactJid) false
    else if (this.messageId != other.messageId) false
    else if (this.mamMessageId != other.mamMessageId) false
    else if (this.timestamp != other.timestamp) false
    else if (this.timestampRead != other.timestampRead) false
    else if (this.isCallLogType != other.isCallLogType) false
    else if (this.callLogCaller != other.callLogCaller) false
    else if (this.callLogCallee != other.callLogCallee) false
    else if (this.callLogState != other.callLogState) false
    else if (this.callLogDuration != other.callLogDuration) false
    else if (this.callLogTimestamp != other.callLogTimestamp) false
    else if (this.deliveryState != other.deliveryState) false
    else if (this.roomEventType != other.roomEventType) false
    else if (this.isDeleted != other.isDeleted) false
    else if (this.fileDescriptorFilename != other.fileDescriptorFilename) false
    else if (this.fileDescriptorFileExtension != other.fileDescriptorFileExtension) false
    else if (this.fileDescriptorId != other.fileDescriptorId) false
    else if (this.fileDescriptorOwnerId != other.fileDescriptorOwnerId) false
    else if (this.fileDescriptorFile != other.fileDescriptorFile) false
    else if (this.fileDescriptorFileSize != other.fileDescriptorFileSize) false
    else if (this.fileDescriptorFileMimeType != other.fileDescriptorFileMimeType) false
    else if (this.isFileDescriptorFileUploaded != other.isFileDescriptorFileUploaded) false
    else if (this.fileDescriptorUploadDate != other.fileDescriptorUploadDate) false
    else if (this.fileDescriptorRegistrationDate != other.fileDescriptorRegistrationDate) false
    else if (this.fileDescriptorThumbnail != other.fileDescriptorThumbnail) false
    else if (this.fileDescriptorThumbnailFile != other.fileDescriptorThumbnailFile) false
    else if (this.fileDescriptorState != other.fileDescriptorState) false
    else if (this.isFileDescriptorAudioMessage != other.isFileDescriptorAudioMessage) false
    else if (this.fileDescriptorAudioMessageDuration != other.fileDescriptorAudioMessageDuration) false
    else if (this.isFileDescriptorShareLocation != other.isFileDescriptorShareLocation) false
    else if (this.fileDescriptorViewers != other.fileDescriptorViewers) false
    else if (this.isExternalFileDescriptor != other.isExternalFileDescriptor) false
    else if (this.fileDescriptorExternalPath != other.fileDescriptorExternalPath) false
    else if (this.replyMessageTimestamp != other.replyMessageTimestamp) false
    else if (this.replyMessageId != other.replyMessageId) false
    else if (this.replaceMessageId != other.replaceMessageId) false
    else if (this.replaceMessageOriginalId != other.replaceMessageOriginalId) false
    else if (this.replaceMessageContent != other.replaceMessageContent) false
    else if (this.urgency != other.urgency) false
    else if (this.forwardFromJid != other.forwardFromJid) false
    else if (this.forwardToJid != other.forwardToJid) false
    else if (this.forwardMessageId != other.forwardMessageId) false
    else if (this.forwardMessageType != other.forwardMessageType) false
    else if (this.isAudioMessage != other.isAudioMessage) false
    else if (this.geoLocationLongitude != other.geoLocationLongitude) false
    else if (this.geoLocationLatitude != other.geoLocationLatitude) false
    else true
  }

  // Combines every column in the same order as equals, multiplying by 31 at each step and letting
  // Int overflow wrap. Each null column adds 0. Example: lastUpdate 5 hashes to 5, and a null
  // ownerJid then gives 5 * 31 + 0 = 155.
  override fun hashCode(): Int {
    var result = this.lastUpdate.hashCode()
    result = result * 31 + (ownerJid?.hashCode() ?: 0)
    result = result * 31 + (content?.hashCode() ?: 0)
    result = result * 31 + (additionalContents?.hashCode() ?: 0)
    result = result * 31 + this.sent.hashCode()
    result = result * 31 + (contactJid?.hashCode() ?: 0)
    result = result * 31 + this.messageId.hashCode()
    result = result * 31 + (mamMessageId?.hashCode() ?: 0)
    result = result * 31 + this.timestamp.hashCode()
    result = result * 31 + (timestampRead?.hashCode() ?: 0)
    result = result * 31 + this.isCallLogType.hashCode()
    result = result * 31 + (callLogCaller?.hashCode() ?: 0)
    result = result * 31 + (callLogCallee?.hashCode() ?: 0)
    result = result * 31 + (callLogState?.hashCode() ?: 0)
    result = result * 31 + (callLogDuration?.hashCode() ?: 0)
    result = result * 31 + (callLogTimestamp?.hashCode() ?: 0)
    result = result * 31 + this.deliveryState.hashCode()
    result = result * 31 + (roomEventType?.hashCode() ?: 0)
    result = result * 31 + this.isDeleted.hashCode()
    result = result * 31 + (fileDescriptorFilename?.hashCode() ?: 0)
    result = result * 31 + (fileDescriptorFileExtension?.hashCode() ?: 0)
    result = result * 31 + (fileDescriptorId?.hashCode() ?: 0)
    result = result * 31 + (fileDescriptorOwnerId?.hashCode() ?: 0)
    result = result * 31 + (fileDescriptorFile?.hashCode() ?: 0)
    result = result * 31 + (fileDescriptorFileSize?.hashCode() ?: 0)
    result = result * 31 + (fileDescriptorFileMimeType?.hashCode() ?: 0)
    result = result * 31 + this.isFileDescriptorFileUploaded.hashCode()
    result = result * 31 + (fileDescriptorUploadDate?.hashCode() ?: 0)
    result = result * 31 + (fileDescriptorRegistrationDate?.hashCode() ?: 0)
    result = result * 31 + (fileDescriptorThumbnail?.hashCode() ?: 0)
    result = result * 31 + (fileDescriptorThumbnailFile?.hashCode() ?: 0)
    result = result * 31 + (fileDescriptorState?.hashCode() ?: 0)
    result = result * 31 + this.isFileDescriptorAudioMessage.hashCode()
    result = result * 31 + (fileDescriptorAudioMessageDuration?.hashCode() ?: 0)
    result = result * 31 + this.isFileDescriptorShareLocation.hashCode()
    result = result * 31 + (fileDescriptorViewers?.hashCode() ?: 0)
    result = result * 31 + this.isExternalFileDescriptor.hashCode()
    result = result * 31 + (fileDescriptorExternalPath?.hashCode() ?: 0)
    result = result * 31 + (replyMessageTimestamp?.hashCode() ?: 0)
    result = result * 31 + (replyMessageId?.hashCode() ?: 0)
    result = result * 31 + (replaceMessageId?.hashCode() ?: 0)
    result = result * 31 + (replaceMessageOriginalId?.hashCode() ?: 0)
    result = result * 31 + (replaceMessageContent?.hashCode() ?: 0)
    result = result * 31 + (urgency?.hashCode() ?: 0)
    result = result * 31 + (forwardFromJid?.hashCode() ?: 0)
    result = result * 31 + (forwardToJid?.hashCode() ?: 0)
    result = result * 31 + (forwardMessageId?.hashCode() ?: 0)
    result = result * 31 + (forwardMessageType?.hashCode() ?: 0)
    result = result * 31 + this.isAudioMessage.hashCode()
    result = result * 31 + (geoLocationLongitude?.hashCode() ?: 0)
    result = result * 31 + (geoLocationLatitude?.hashCode() ?: 0)
    return result
  }

  // Lists every column by name, so message content, JIDs and file paths all appear in the text.
  override fun toString(): String {
    return "ChatDataSource(lastUpdate=$lastUpdate, ownerJid=$ownerJid, content=$content, additionalContents=$additionalContents, sent=$sent, contactJid=$contactJid, messageId=$messageId, mamMessageId=$mamMessageId, timestamp=$timestamp, timestampRead=$timestampRead, isCallLogType=$isCallLogType, callLogCaller=$callLogCaller, callLogCallee=$callLogCallee, callLogState=$callLogState, callLogDuration=$callLogDuration, callLogTimestamp=$callLogTimestamp, deliveryState=$deliveryState, roomEventType=$roomEventType, isDeleted=$isDeleted, fileDescriptorFilename=$fileDescriptorFilename, fileDescriptorFileExtension=$fileDescriptorFileExtension, fileDescriptorId=$fileDescriptorId, fileDescriptorOwnerId=$fileDescriptorOwnerId, fileDescriptorFile=$fileDescriptorFile, fileDescriptorFileSize=$fileDescriptorFileSize, fileDescriptorFileMimeType=$fileDescriptorFileMimeType, isFileDescriptorFileUploaded=$isFileDescriptorFileUploaded, fileDescriptorUploadDate=$fileDescriptorUploadDate, fileDescriptorRegistrationDate=$fileDescriptorRegistrationDate, fileDescriptorThumbnail=$fileDescriptorThumbnail, fileDescriptorThumbnailFile=$fileDescriptorThumbnailFile, fileDescriptorState=$fileDescriptorState, isFileDescriptorAudioMessage=$isFileDescriptorAudioMessage, fileDescriptorAudioMessageDuration=$fileDescriptorAudioMessageDuration, isFileDescriptorShareLocation=$isFileDescriptorShareLocation, fileDescriptorViewers=$fileDescriptorViewers, isExternalFileDescriptor=$isExternalFileDescriptor, fileDescriptorExternalPath=$fileDescriptorExternalPath, replyMessageTimestamp=$replyMessageTimestamp, replyMessageId=$replyMessageId, replaceMessageId=$replaceMessageId, replaceMessageOriginalId=$replaceMessageOriginalId, replaceMessageContent=$replaceMessageContent, urgency=$urgency, forwardFromJid=$forwardFromJid, forwardToJid=$forwardToJid, forwardMessageId=$forwardMessageId, forwardMessageType=$forwardMessageType, isAudioMessage=$isAudioMessage, geoLocationLongitude=$geoLocationLongitude, geoLocationLatitude=$geoLocationLatitude)"
  }
}
