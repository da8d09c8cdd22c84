/*
 * Defines a RuleWithDetails whose no-argument form passes 15.0, 25.0 and 40.0 to the base
 * constructor. Its serializer handles three optional elements: value (Double, index 0), ranges
 * (list of Range, index 1) and details (Details, index 2). Decoding builds a bitmask of the
 * elements read and passes it as seen to the four-argument constructor. Encoding delegates element
 * writes to writeSelf inside an opened structure.
 */
@file:OptIn(InternalSerializationApi::class)

package app.rtc.stats

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.builtins.serializer

/** Public forms of kotlinx-serialization's internal serializers and exception that this serializer uses. */
private val DoubleSerializer = Double.serializer()
private fun UnknownFieldException(index: Int) = kotlinx.serialization.SerializationException("An unknown field for index $index")

class HighJitter : RuleWithDetails {
    constructor() : super(15.0, 25.0, 40.0)

    // deserialize calls this constructor, and seen takes bits 0x1, 0x2 and 0x4 for value, ranges
    // and details.
    constructor(seen: Int, value: Double, ranges: List<Range>?, details: Details?) : super(seen, value, ranges, details)

    companion object {
        // element serializers by index; only the ranges list needs one
        @JvmField
        val cachedChildSerializers: Array<KSerializer<*>?> = arrayOf(null, ListSerializer(Range.serializer()), null)

        fun serializer(): KSerializer<HighJitter> = Serializer
    }

    object Serializer : GeneratedSerializer<HighJitter> {
        override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor(
                "com.torvitec.infra.manager.webrtc.call.HighJitter"
            ) {
                element("value", Double.serializer().descriptor, isOptional = true)
                element("ranges", ListSerializer(Range.serializer()).descriptor, isOptional = true)
                // Nests the Details descriptor, so details appears as an inner structure with the
                // five optional elements of Details.
                element("details", Details.Serializer.descriptor, isOptional = true)
            }

        override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
            DoubleSerializer, cachedChildSerializers[1]!!, Details.Serializer
        )

        @Suppress("UNCHECKED_CAST")
        override fun deserialize(decoder: Decoder): HighJitter {
            val d = descriptor
            val c = decoder.beginStructure(d)
            var flags = 0
            var done = false
            var value = 0.0
            var ranges: List<Range>? = null
            var details: Details? = null
            while (!done) {
                when (val idx = c.decodeElementIndex(d)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> { value = c.decodeDoubleElement(d, 0); flags = flags or 0x1 }
                    1 -> { ranges = c.decodeSerializableElement(d, 1, cachedChildSerializers[1] as KSerializer<List<Range>>, ranges); flags = flags or 0x2 }
                    // Details is decoded as a non-null nested structure, and the previous value is
                    // passed so that a repeated key is decoded again.
                    2 -> { details = c.decodeSerializableElement(d, 2, Details.Serializer, details); flags = flags or 0x4 }
                    else -> throw UnknownFieldException(idx)
                }
            }
            c.endStructure(d)
            // Example: input holding value = 30.0 and a details object sets flags to 0x1 or 0x4 =
            // 0x5, and ranges stays null.
            return HighJitter(flags, value, ranges, details)
        }

        override fun serialize(encoder: Encoder, value: HighJitter) {
            val d = descriptor
            val c = encoder.beginStructure(d)
            // Which of the three elements get written is decided inside writeSelf, not here.
            writeSelf(value, c, d)
            c.endStructure(d)
        }
    }
}
