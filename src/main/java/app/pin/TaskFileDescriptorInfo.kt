/*
 * Describes a file attached to a task message and serializes it with a hand-written serializer
 * that Task uses for its fileInfo element. All six properties are nullable, but
 * voiceMessageDuration is a required key. deserialize records with a bitmask whether that key was
 * seen and throws if it was not, while serialize always writes it, so anything this serializer
 * encodes can be decoded again. The other five keys are optional and are left out of the output
 * when null, unless the encoder asks for defaults.
 */
package app.pin

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.SerializationException

@Serializable(with = TaskFileDescriptorInfo.TaskFileDescriptorInfoSerializer::class)
data class TaskFileDescriptorInfo(
    var fileDescriptorId: String? = null,

    var fileName: String? = null,

    var fileMimeType: String? = null,

    var fileUrl: String? = null,

    var fileSize: Long? = null,

    var voiceMessageDuration: Float? = null
) {

    /**
     * The element indices 0 to 5 must stay aligned across the descriptor, deserialize, serialize
     * and childSerializers, or values end up in the wrong property.
     */
    @OptIn(kotlinx.serialization.InternalSerializationApi::class)
    object TaskFileDescriptorInfoSerializer : KSerializer<TaskFileDescriptorInfo> {

        override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor("com.torvitec.infra.tasks.TaskFileDescriptorInfo") {
                element("fileDescriptorId", childSerializers()[0].descriptor, isOptional = true)
                element("fileName", childSerializers()[1].descriptor, isOptional = true)
                element("fileMimeType", childSerializers()[2].descriptor, isOptional = true)
                element("fileUrl", childSerializers()[3].descriptor, isOptional = true)
                element("fileSize", childSerializers()[4].descriptor, isOptional = true)
                // isOptional = false marks this key as required in the descriptor. The check
                // itself is done by hand in deserialize through seenFields.
                element("voiceMessageDuration", childSerializers()[5].descriptor, isOptional = false)
            }

        @kotlinx.serialization.ExperimentalSerializationApi
        override fun deserialize(decoder: Decoder): TaskFileDescriptorInfo {
            val taskFileDescriptorInfo = TaskFileDescriptorInfo()
            val dec = decoder.beginStructure(descriptor)
            var fileDescriptorId : String? = null
            var fileName : String? = null
            var fileMimeType : String? = null
            var fileUrl : String? = null
            var fileSize : Long? = null
            var voiceMessageDuration : Float? = null
            // Bitmask of the required elements seen so far. Only bit 0x20 is ever set; it is 1 shl
            // 5 and stands for element index 5.
            var seenFields = 0
            loop@ while (true) {
                when (val i = dec.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> fileDescriptorId = dec.decodeNullableSerializableElement(descriptor, i, String.serializer(), fileDescriptorId)
                    1 -> fileName = dec.decodeNullableSerializableElement(descriptor, i, String.serializer(), fileName)
                    2 -> fileMimeType = dec.decodeNullableSerializableElement(descriptor, i, String.serializer(), fileMimeType)
                    3 -> fileUrl = dec.decodeNullableSerializableElement(descriptor, i, String.serializer(), fileUrl)
                    4 -> fileSize = dec.decodeNullableSerializableElement(descriptor, i, Long.serializer(), fileSize)
                    5 -> {
                        voiceMessageDuration = dec.decodeNullableSerializableElement(descriptor, i, Float.serializer(), voiceMessageDuration)
                        // The bit is set even when the decoded value is null: the rule is only
                        // that the key is present, not that it has a value.
                        seenFields = seenFields or 0x20
                    }
                    else -> throw SerializationException("An unknown field for index $i")
                }
            }
            // The presence check runs after the structure is closed, so a missing key fails only
            // once the whole object has been read. Example: an object holding only fileName throws
            // MissingFieldException, while one holding only voiceMessageDuration set to null
            // succeeds with every property null.
            dec.endStructure(descriptor)
            // voiceMessageDuration is the only required element
            if ((seenFields and 0x20) == 0) throw MissingFieldException("voiceMessageDuration", descriptor.serialName)

            taskFileDescriptorInfo.fileDescriptorId = fileDescriptorId
            taskFileDescriptorInfo.fileName = fileName
            taskFileDescriptorInfo.fileMimeType = fileMimeType
            taskFileDescriptorInfo.fileUrl = fileUrl
            taskFileDescriptorInfo.fileSize = fileSize
            taskFileDescriptorInfo.voiceMessageDuration = voiceMessageDuration
            return taskFileDescriptorInfo
        }

        @kotlinx.serialization.ExperimentalSerializationApi
        override fun serialize(encoder: Encoder, value: TaskFileDescriptorInfo) {
            val enc = encoder.beginStructure(descriptor)
            if (enc.shouldEncodeElementDefault(descriptor, 0) || value.fileDescriptorId != null) enc.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.fileDescriptorId)
            if (enc.shouldEncodeElementDefault(descriptor, 1) || value.fileName != null) enc.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.fileName)
            if (enc.shouldEncodeElementDefault(descriptor, 2) || value.fileMimeType != null) enc.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.fileMimeType)
            if (enc.shouldEncodeElementDefault(descriptor, 3) || value.fileUrl != null) enc.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.fileUrl)
            if (enc.shouldEncodeElementDefault(descriptor, 4) || value.fileSize != null) enc.encodeNullableSerializableElement(descriptor, 4, Long.serializer(), value.fileSize)
            // Written every time, even when null, so the output always carries the required key
            // that deserialize checks for.
            enc.encodeNullableSerializableElement(descriptor, 5, Float.serializer(), value.voiceMessageDuration)
            enc.endStructure(descriptor)
        }

        /**
         * Returns a fresh array on each call. The entry order must match the element indices used
         * by the descriptor.
         */
        fun childSerializers(): Array<KSerializer<*>> {
            return arrayOf(
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                Long.serializer().nullable,
                Float.serializer().nullable
            )
        }
    }
}
