/*
 * Holds a reference to a pinned chat message and converts it to and from kotlinx.serialization
 * formats through a hand-written serializer. The descriptor, the childSerializers array and the
 * decode and encode branches all address the same ten fields by index 0 to 9, so those four lists
 * must stay in the same order. Decoding rebuilds an instance from the no-arg constructor and fills
 * in only the persisted fields. The interface methods then attach a room or contact to the
 * instance, or flag that one is unavailable.
 */
package app.pin

import app.files.RainbowFileDescriptor
import app.manager.Message2
import app.room2.Room
import app.room2.RoomParticipantInfo
import contact.Contact
import contact.Contact2
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.SerializationException

/**
 * Only ten constructor properties persist; message, load flags, availability flags, file
 * descriptor, contact, room and owner are runtime state and come back at their defaults after a
 * round trip.
 */
// Serialized through the companion's serializer() (the hand-written Serializer below).
data class PinMessage(
    @JvmField
    var id: String? = null,
    var creator: String? = null,
    var peerId: String? = null,
    override var peerJid: String? = null,
    override var conversationJid: String? = null,
    override var messageId: String? = null,
    override var messageTimestamp: Long? = null,
    override var text: String? = null,
    var creationDate: Long? = null,
    override var fileInfo: TaskFileDescriptorInfo? = null,

    var message: Message2? = null,
    var isMessageLoaded: Boolean = false,
    val needSynchronisation: Boolean = false,
    var roomNotAvailable: Boolean = false,
    var contactNotAvailable: Boolean = false,

    override var messageDeleted: Boolean = false,
    override var markdownText: Boolean = false,

    override var fileDescriptor: RainbowFileDescriptor? = null,

    override var contact: Contact2? = null,
    override var roomId: String? = null,
    var room: RoomParticipantInfo? = null,
    var owner: Contact? = null
) : PinMessageView {

    /**
     * Stores the given room in the room property, and null clears it. This call does not touch
     * roomNotAvailable, so a flag set earlier stays set.
     */
    override fun setRoom(room: Room?) {
        this.room = room
    }

    /**
     * Assigns to contact, the property the interface exposes as Contact2. Passing null clears it
     * and leaves contactNotAvailable unchanged.
     */
    override fun setContact(contact: Contact?) {
        this.contact = contact
    }

    /**
     * One-way flag: nothing in this class clears roomNotAvailable on an existing instance.
     */
    override fun markRoomNotAvailable() {
        this.roomNotAvailable = true
    }

    /**
     * Same one-way pattern as markRoomNotAvailable, applied to contactNotAvailable.
     */
    override fun markContactNotAvailable() {
        this.contactNotAvailable = true
    }

    companion object {
        fun serializer(): KSerializer<PinMessage> = Serializer
    }

    // Only the first ten properties are serialized; the others hold runtime state.
    @OptIn(InternalSerializationApi::class)
    object Serializer : KSerializer<PinMessage> {
        /**
         * Every element is optional, so input that omits a key decodes without error and leaves
         * that field null. The serial name given here is the type name formats see, not the Kotlin
         * package path.
         */
        override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor("com.torvitec.infra.tasks.PinMessage") {
                // The element index here equals both the childSerializers slot and the when branch
                // in deserialize. Inserting a field in the middle shifts every later index.
                element("id", childSerializers()[0].descriptor, isOptional = true)
                element("creator", childSerializers()[1].descriptor, isOptional = true)
                element("peerId", childSerializers()[2].descriptor, isOptional = true)
                element("peerJid", childSerializers()[3].descriptor, isOptional = true)
                element("conversationJid", childSerializers()[4].descriptor, isOptional = true)
                element("messageId", childSerializers()[5].descriptor, isOptional = true)
                element("messageTimestamp", childSerializers()[6].descriptor, isOptional = true)
                element("text", childSerializers()[7].descriptor, isOptional = true)
                element("creationDate", childSerializers()[8].descriptor, isOptional = true)
                element("fileInfo", childSerializers()[9].descriptor, isOptional = true)
            }

        /**
         * Builds a fresh array on each call, and the descriptor builder calls it once per element
         * to read one slot's descriptor. Slots 6 and 8 are nullable Long, slot 9 is the nullable
         * file info serializer, and the rest are nullable String.
         */
        fun childSerializers(): Array<KSerializer<*>> =
            arrayOf(String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                Long.serializer().nullable,
                String.serializer().nullable,
                Long.serializer().nullable,
                TaskFileDescriptorInfo.TaskFileDescriptorInfoSerializer.nullable)

        /**
         * Gathers values into locals while elements arrive in any order, then copies them into a
         * new instance. Example: input holding only messageId and text yields a PinMessage whose
         * other eight persisted fields, and roomId, are null.
         */
        override fun deserialize(decoder: Decoder): PinMessage {
            var id: String?  = null
            var creator: String?  = null
            var peerId: String?  = null
            var peerJid: String?  = null
            var conversationJid: String?  = null
            var messageId: String?  = null
            var messageTimestamp: Long?  = null
            var text: String?  = null
            var creationDate: Long?  = null
            var fileInfo: TaskFileDescriptorInfo?  = null

            // beginStructure returns the composite decoder that run uses, and decodeElementIndex
            // and endStructure below are called on it.
            decoder.beginStructure(descriptor).run {
                loop@ while (true) {

                    // The format reports which element comes next. If a key appears twice, the
                    // later decoded value is assigned over the earlier one, and any index above 9
                    // throws SerializationException.
                    when(val i = decodeElementIndex(descriptor)) {
                        // DECODE_DONE ends the loop once the format has no more elements for this
                        // structure.
                        CompositeDecoder.DECODE_DONE -> break@loop
                        0 -> id = decodeNullableSerializableElement( descriptor, i, String.serializer(), id)
                        1 -> creator = decodeNullableSerializableElement( descriptor, i, String.serializer(), creator)
                        2 -> peerId = decodeNullableSerializableElement( descriptor, i, String.serializer(), peerId)
                        3 -> peerJid = decodeNullableSerializableElement( descriptor, i, String.serializer(), peerJid)
                        4 -> conversationJid = decodeNullableSerializableElement( descriptor, i, String.serializer(), conversationJid)
                        5 -> messageId = decodeNullableSerializableElement( descriptor, i, String.serializer(), messageId)
                        6 -> messageTimestamp = decodeNullableSerializableElement( descriptor, i, Long.serializer(), messageTimestamp)
                        7 -> text = decodeNullableSerializableElement( descriptor, i, String.serializer(), text)
                        8 -> creationDate = decodeNullableSerializableElement( descriptor, i, Long.serializer(), creationDate)
                        9 -> fileInfo = decodeNullableSerializableElement( descriptor, i, TaskFileDescriptorInfo.TaskFileDescriptorInfoSerializer, fileInfo)
                        else -> throw SerializationException("An unknown field for index $i")
                    }
                }
                // Must run after the loop so the format can finish reading the structure.
                endStructure(descriptor)
            }

            // Starts from the no-arg constructor, so roomId and needSynchronisation, which are not
            // set below, keep their defaults of null and false.
            return PinMessage().also {
                it.id = id
                it.creator = creator
                it.peerId = peerId
                it.peerJid = peerJid
                it.conversationJid = conversationJid
                it.messageId = messageId
                it.messageTimestamp = messageTimestamp
                it.text = text
                it.creationDate = creationDate
                it.fileInfo = fileInfo
                // These assignments repeat the constructor defaults. A decoded instance therefore
                // starts with no loaded message, no attached contact, room, owner or file
                // descriptor, and all flags false.
                it.message = null
                it.isMessageLoaded = false
                it.roomNotAvailable = false
                it.contactNotAvailable = false
                it.messageDeleted = false
                it.markdownText = false
                it.fileDescriptor = null
                it.contact = null
                it.room = null
                it.owner = null
            }
        }

        /**
         * Writes a field when it is non-null, or when shouldEncodeElementDefault reports that the
         * format wants default values too. Example: with id null and creator "a", a format that
         * skips defaults writes only creator, and decoding that output restores id as null.
         */
        override fun serialize(encoder: Encoder, value: PinMessage) {
            encoder.beginStructure(descriptor).run {
                if (shouldEncodeElementDefault(descriptor, 0) || value.id != null) encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.id)
                if (shouldEncodeElementDefault(descriptor, 1) || value.creator != null) encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.creator)
                if (shouldEncodeElementDefault(descriptor, 2) || value.peerId != null) encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.peerId)
                if (shouldEncodeElementDefault(descriptor, 3) || value.peerJid != null) encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.peerJid)
                if (shouldEncodeElementDefault(descriptor, 4) || value.conversationJid != null) encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.conversationJid)
                if (shouldEncodeElementDefault(descriptor, 5) || value.messageId != null) encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.messageId)
                if (shouldEncodeElementDefault(descriptor, 6) || value.messageTimestamp != null) encodeNullableSerializableElement(descriptor, 6, Long.serializer(), value.messageTimestamp)
                if (shouldEncodeElementDefault(descriptor, 7) || value.text != null) encodeNullableSerializableElement(descriptor, 7, String.serializer(), value.text)
                if (shouldEncodeElementDefault(descriptor, 8) || value.creationDate != null) encodeNullableSerializableElement(descriptor, 8, Long.serializer(), value.creationDate)
                if (shouldEncodeElementDefault(descriptor, 9) || value.fileInfo != null) encodeNullableSerializableElement(descriptor, 9, TaskFileDescriptorInfo.TaskFileDescriptorInfoSerializer, value.fileInfo)
                // Closes the structure after the ten conditional writes, which run in index order
                // from 0 to 9.
                endStructure(descriptor)
            }
        }
    }
}
