/*
 * Settings holding one flag, enableDSCP, with a hand-written serializer for it. Decoding reads
 * element indices until the decoder reports the end, so a missing flag falls back to false.
 * Encoding writes the flag only when it differs from false or the format asks for defaults.
 */
package app.manager

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

/**
 * Builds the SerializationException raised for an element index the descriptor does not define.
 */
private fun UnknownFieldException(index: Int) = kotlinx.serialization.SerializationException("An unknown field for index $index")

@Serializable(with = QosSerializer::class)
data class Qos (
    val enableDSCP: Boolean = false
)

object QosSerializer : KSerializer<Qos> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.torvitec.infra.manager.Qos") {
        element<Boolean>("enableDSCP", isOptional = true)
    }
    override fun deserialize(decoder: Decoder): Qos = decoder.decodeStructure(descriptor) {
        var enableDSCP: Boolean? = null
        loop@ while (true) {
            when (val index = decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> enableDSCP = decodeBooleanElement(descriptor, 0)
                else -> throw UnknownFieldException(index)
            }
        }
        Qos(
            enableDSCP = enableDSCP ?: false
        )
    }

    // Example: Qos(enableDSCP = true) writes the flag; Qos() writes nothing for it unless the
    // format's shouldEncodeElementDefault answers true.
    override fun serialize(encoder: Encoder, value: Qos) = encoder.encodeStructure(descriptor) {
        if (shouldEncodeElementDefault(descriptor, 0) || value.enableDSCP != false) encodeBooleanElement(descriptor, 0, value.enableDSCP)
    }
}
