/*
 * Three integer settings, low, medium and high, each with a default and a hand-written serializer.
 * Decoding reads whichever of the three elements are present, by descriptor index 0 to 2, and
 * fills the rest from the same defaults. Encoding skips each value that equals its default unless
 * the format asks for defaults.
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

private fun UnknownFieldException(index: Int) = kotlinx.serialization.SerializationException("An unknown field for index $index")

/**
 * The defaults 100000, 300000 and 900000 are written again in the decoder's fallbacks and the
 * encoder's comparisons; change all three places together.
 */
@Serializable(with = SimulcastProfileBandwidthSerializer::class)
data class SimulcastProfileBandwidth (
    val low: Int = 100000,
    val medium: Int = 300000,
    val high: Int = 900000
)

object SimulcastProfileBandwidthSerializer : KSerializer<SimulcastProfileBandwidth> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.torvitec.infra.manager.SimulcastProfileBandwidth") {
        element<Int>("low", isOptional = true)
        element<Int>("medium", isOptional = true)
        element<Int>("high", isOptional = true)
    }
    override fun deserialize(decoder: Decoder): SimulcastProfileBandwidth = decoder.decodeStructure(descriptor) {
        var low: Int? = null
        var medium: Int? = null
        var high: Int? = null
        // Example: an input holding only medium 500000 decodes to low 100000, medium 500000, high
        // 900000; an index outside 0 to 2 throws instead.
        loop@ while (true) {
            when (val index = decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> low = decodeIntElement(descriptor, 0)
                1 -> medium = decodeIntElement(descriptor, 1)
                2 -> high = decodeIntElement(descriptor, 2)
                else -> throw UnknownFieldException(index)
            }
        }
        SimulcastProfileBandwidth(
            low = low ?: 100000,
            medium = medium ?: 300000,
            high = high ?: 900000
        )
    }

    // Example: SimulcastProfileBandwidth(high = 1000000) writes only high, so reading it back
    // restores the other two from their defaults.
    override fun serialize(encoder: Encoder, value: SimulcastProfileBandwidth) = encoder.encodeStructure(descriptor) {
        if (shouldEncodeElementDefault(descriptor, 0) || value.low != 100000) encodeIntElement(descriptor, 0, value.low)
        if (shouldEncodeElementDefault(descriptor, 1) || value.medium != 300000) encodeIntElement(descriptor, 1, value.medium)
        if (shouldEncodeElementDefault(descriptor, 2) || value.high != 900000) encodeIntElement(descriptor, 2, value.high)
    }
}
