/*
 * Defines a Rule that uses the base class's no-argument constructor, plus a serializer with two
 * optional elements: value as a Double at index 0 and ranges as a list of Range at index 1.
 * deserialize collects whichever elements arrive into locals and a bitmask, then hands all three
 * to the seen, value, ranges constructor. serialize wraps a writeSelf call in beginStructure and
 * endStructure.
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

class HighDejitter : Rule {
    constructor() : super()

    // seen receives the decode bitmask, which tells an absent value apart from an explicit 0.0
    // even though both reach this constructor as 0.0.
    constructor(seen: Int, value: Double, ranges: List<Range>?) : super(seen, value, ranges)

    companion object {
        // element serializers by index; only the ranges list needs one
        @JvmField
        val cachedChildSerializers: Array<KSerializer<*>?> = arrayOf(null, ListSerializer(Range.serializer()))

        fun serializer(): KSerializer<HighDejitter> = Serializer
    }

    object Serializer : GeneratedSerializer<HighDejitter> {
        override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor(
                "com.torvitec.infra.manager.webrtc.call.HighDejitter"
            ) {
                element("value", Double.serializer().descriptor, isOptional = true)
                element("ranges", ListSerializer(Range.serializer()).descriptor, isOptional = true)
            }

        /**
         * Slot order matches the descriptor, and the !! relies on index 1 of the cache having been
         * set when the companion was initialised.
         */
        override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
            DoubleSerializer, cachedChildSerializers[1]!!
        )

        @Suppress("UNCHECKED_CAST")
        override fun deserialize(decoder: Decoder): HighDejitter {
            val d = descriptor
            val c = decoder.beginStructure(d)
            var flags = 0
            var done = false
            var value = 0.0
            var ranges: List<Range>? = null
            while (!done) {
                when (val idx = c.decodeElementIndex(d)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    // A repeated key overwrites the earlier double, and the flag bit is set either
                    // way.
                    0 -> { value = c.decodeDoubleElement(d, 0); flags = flags or 0x1 }
                    1 -> { ranges = c.decodeSerializableElement(d, 1, cachedChildSerializers[1] as KSerializer<List<Range>>, ranges); flags = flags or 0x2 }
                    else -> throw UnknownFieldException(idx)
                }
            }
            c.endStructure(d)
            // Example: in a JSON format, {"ranges":[]} leaves value at 0.0 and gives
            // HighDejitter(2, 0.0, emptyList()).
            return HighDejitter(flags, value, ranges)
        }

        override fun serialize(encoder: Encoder, value: HighDejitter) {
            val d = descriptor
            val c = encoder.beginStructure(d)
            writeSelf(value, c, d)
            c.endStructure(d)
        }
    }

}
