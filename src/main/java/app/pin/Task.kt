/*
 * Holds a task tied to a conversation message and converts it to and from a serialized form
 * through a hand-written serializer. Only twelve properties go through TaskSerializer: the done
 * and personal flags, title, conversation, room and peer ids, message id and timestamp, text, file
 * info and creation date. Every other property (task id, category, sync and availability flags,
 * file descriptor, room and contact) is left at its default after decoding. Some of them are set
 * later through setRoom, setContact and the mark methods. The nested file info is handled by
 * TaskFileDescriptorInfoSerializer.
 */
package app.pin

import app.files.RainbowFileDescriptor
import app.pin.TaskFileDescriptorInfo.TaskFileDescriptorInfoSerializer
import app.room2.Room
import contact.Contact
import contact.Contact2
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.SerializationException

/**
 * The custom serializer replaces the generated one, so adding a property here does not make it
 * serialized. To serialize it, it must also be added to the descriptor, to both decoding and
 * encoding, and to childSerializers at a matching index.
 */
@Serializable(with = Task.TaskSerializer::class)
data class Task (
    var taskId : String? = null,
    @JvmField
    var category : String? = null,
    @JvmField
    var categoryId : String? = null,
    var done: Boolean = false,
    var personalTask: Boolean = false,
    var title: String? = null,
    override var conversationJid: String? = null,
    override var roomId: String? = null,
    var peerId: String? = null,
    override var peerJid: String? = null,
    override var messageId: String? = null,
    override var messageTimestamp: Long? = null,
    override var text: String? = null,
    override var fileInfo: TaskFileDescriptorInfo? = null,
    var creationDate : Long? = null,
    var needSynchronisation: Boolean = false,
    // The server id of a task changed while offline, updated on the server at the next synchronisation
    var updateId: String? = null,
    var roomNotAvailable: Boolean = false,
    var contactNotAvailable: Boolean = false,
    override var messageDeleted: Boolean = false,
    override var markdownText: Boolean = false,
    override var fileDescriptor: RainbowFileDescriptor? = null,

    // The room attached to the message
    @JvmField
    var room: Room? = null,

    // The contact informations (if available)
    override var contact: Contact2? = null
):
    PinMessageView
{

    // The element indices 0 to 11 are shared by the descriptor, deserialize, serialize and
    // childSerializers. Reordering any one of them alone sends values into the wrong property or
    // pairs them with the wrong serializer.
    @OptIn(kotlinx.serialization.InternalSerializationApi::class)
    object TaskSerializer : KSerializer<Task> {

        /**
         * Built once when the object is initialised. All twelve elements are optional, so input
         * may omit any key, and the matching local in deserialize then keeps its false or null
         * start value.
         */
        override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor("com.torvitec.infra.tasks.Task") {
                element("done", childSerializers()[0].descriptor, isOptional = true)
                // Index 1 is written and read under the key personalNote but fills the
                // personalTask property, so a key named personalTask is not recognised as this
                // element.
                element("personalNote", childSerializers()[1].descriptor, isOptional = true)
                element("title", childSerializers()[2].descriptor, isOptional = true)
                element("conversationJid", childSerializers()[3].descriptor, isOptional = true)
                element("roomId", childSerializers()[4].descriptor, isOptional = true)
                element("peerId", childSerializers()[5].descriptor, isOptional = true)
                element("peerJid", childSerializers()[6].descriptor, isOptional = true)
                element("messageId", childSerializers()[7].descriptor, isOptional = true)
                element("messageTimestamp", childSerializers()[8].descriptor, isOptional = true)
                element("text", childSerializers()[9].descriptor, isOptional = true)
                element("fileInfo", childSerializers()[10].descriptor, isOptional = true)
                element("creationDate", childSerializers()[11].descriptor, isOptional = true)
            }

        @kotlinx.serialization.ExperimentalSerializationApi
        override fun deserialize(decoder: Decoder): Task {
            // Decodes into local variables first, then copies them onto a fresh Task. Example: an
            // object with done true and title x gives done = true, title = x, and every other
            // property at its default.
            val task = Task()
            val dec = decoder.beginStructure(descriptor)
            var done : Boolean = false
            var personalTask : Boolean = false
            var title : String? = null
            var conversationJid : String? = null
            var roomId : String? = null
            var peerId : String? = null
            var peerJid : String? = null
            var messageId : String? = null
            var messageTimestamp: Long? = null
            var text : String? = null
            var fileDescriptorInfo: TaskFileDescriptorInfo? = null
            var creationDate : Long? = null
            // Reads elements in whatever order the decoder reports them until DECODE_DONE. Any
            // other index outside 0 to 11 ends decoding with a SerializationException.
            loop@ while (true) {
                when (val i = dec.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> done = dec.decodeBooleanElement(descriptor, i)
                    1 -> personalTask = dec.decodeBooleanElement(descriptor, i)
                    2 -> title = dec.decodeNullableSerializableElement(descriptor, i, String.serializer(), title)
                    3 -> conversationJid = dec.decodeNullableSerializableElement(descriptor, i, String.serializer(), conversationJid)
                    4 -> roomId = dec.decodeNullableSerializableElement(descriptor, i, String.serializer(), roomId)
                    5 -> peerId = dec.decodeNullableSerializableElement(descriptor, i, String.serializer(), peerId)
                    6 -> peerJid = dec.decodeNullableSerializableElement(descriptor, i, String.serializer(), peerJid)
                    7 -> messageId = dec.decodeNullableSerializableElement(descriptor, i, String.serializer(), messageId)
                    8 -> messageTimestamp = dec.decodeNullableSerializableElement(descriptor, i, Long.serializer(), messageTimestamp)
                    9 -> text = dec.decodeNullableSerializableElement(descriptor, i, String.serializer(), text)
                    // File info is decoded with its own serializer, which throws
                    // MissingFieldException when the nested object lacks voiceMessageDuration, so
                    // that failure aborts decoding the whole task.
                    10 -> fileDescriptorInfo = dec.decodeNullableSerializableElement(descriptor, i, TaskFileDescriptorInfoSerializer, fileDescriptorInfo)
                    11 -> creationDate = dec.decodeNullableSerializableElement(descriptor, i, Long.serializer(), creationDate)
                    else -> throw SerializationException("An unknown field for index $i")
                }
            }
            // The structure is closed before the values are copied, so an exception while closing
            // leaves no partly filled task to return.
            dec.endStructure(descriptor)
            task.done = done
            task.personalTask = personalTask
            task.title = title
            task.conversationJid = conversationJid
            task.roomId = roomId
            task.peerId = peerId
            task.peerJid = peerJid
            task.messageId = messageId
            task.messageTimestamp = messageTimestamp
            task.text = text
            task.fileInfo = fileDescriptorInfo
            task.creationDate = creationDate

            // Fields not part of the serialization process
            task.taskId = null
            task.category = null
            task.categoryId = null

            // These assignments match the constructor defaults, so a decoded task never reports
            // pending synchronisation or an unavailable room or contact until the mark methods run
            // on it.
            task.needSynchronisation = false
            task.roomNotAvailable = false
            task.contactNotAvailable = false
            task.messageDeleted = false
            task.markdownText = false
            task.fileDescriptor = null
            task.room = null
            task.contact = null

            return task
        }

        @kotlinx.serialization.ExperimentalSerializationApi
        override fun serialize(encoder: Encoder, value: Task) {
            // Writes each element only when it differs from its default (true for the flags,
            // non-null for the rest) or when shouldEncodeElementDefault asks for defaults. With
            // defaults off, a new Task() encodes as an empty object.
            val enc = encoder.beginStructure(descriptor)
            if (enc.shouldEncodeElementDefault(descriptor, 0) || value.done) enc.encodeBooleanElement(descriptor, 0, value.done)
            if (enc.shouldEncodeElementDefault(descriptor, 1) || value.personalTask) enc.encodeBooleanElement(descriptor, 1, value.personalTask)
            if (enc.shouldEncodeElementDefault(descriptor, 2) || value.title != null) enc.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.title)
            if (enc.shouldEncodeElementDefault(descriptor, 3) || value.conversationJid != null) enc.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.conversationJid)
            if (enc.shouldEncodeElementDefault(descriptor, 4) || value.roomId != null) enc.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.roomId)
            if (enc.shouldEncodeElementDefault(descriptor, 5) || value.peerId != null) enc.encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.peerId)
            if (enc.shouldEncodeElementDefault(descriptor, 6) || value.peerJid != null) enc.encodeNullableSerializableElement(descriptor, 6, String.serializer(), value.peerJid)
            if (enc.shouldEncodeElementDefault(descriptor, 7) || value.messageId != null) enc.encodeNullableSerializableElement(descriptor, 7, String.serializer(), value.messageId)
            if (enc.shouldEncodeElementDefault(descriptor, 8) || value.messageTimestamp != null) enc.encodeNullableSerializableElement(descriptor, 8, Long.serializer(), value.messageTimestamp)
            if (enc.shouldEncodeElementDefault(descriptor, 9) || value.text != null) enc.encodeNullableSerializableElement(descriptor, 9, String.serializer(), value.text)
            // When present, the nested file info always carries voiceMessageDuration, even if it
            // is null, so it can be read back by deserialize.
            if (enc.shouldEncodeElementDefault(descriptor, 10) || value.fileInfo != null) enc.encodeNullableSerializableElement(descriptor, 10, TaskFileDescriptorInfoSerializer, value.fileInfo)
            if (enc.shouldEncodeElementDefault(descriptor, 11) || value.creationDate != null) enc.encodeNullableSerializableElement(descriptor, 11, Long.serializer(), value.creationDate)
            enc.endStructure(descriptor)
        }

        /**
         * Returns a new array on each call. The descriptor builder calls it once per element, so
         * the entry types must stay in the same order as the element indices.
         */
        fun childSerializers(): Array<KSerializer<*>> {
            return arrayOf(
                Boolean.serializer(),
                Boolean.serializer(),
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                Long.serializer().nullable,
                String.serializer().nullable,
                TaskFileDescriptorInfoSerializer.nullable,
                Long.serializer().nullable
            )
        }
    }

    // Only stores the room; roomNotAvailable is left unchanged, so a room may be set on a task
    // still flagged as unavailable.
    override fun setRoom(room: Room?) {
        this.room = room
    }

    // Stores the given contact directly in the contact property; contactNotAvailable is not
    // touched.
    override fun setContact(contact: Contact?) {
        this.contact = contact
    }

    // Only ever sets the flag to true. Nothing in this class clears it; a decoded task simply
    // starts with it false.
    override fun markRoomNotAvailable() {
        this.roomNotAvailable = true
    }

    override fun markContactNotAvailable() {
        this.contactNotAvailable = true
    }
}
