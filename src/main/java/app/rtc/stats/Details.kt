/*
 * Holds four whole-number percentage counts that default to 0 and an optional first-occurrence
 * Date. It serializes them as five optional elements, indexed 0 to 4 in the descriptor, in
 * childSerializers and in both methods. Decoding gathers elements in any order into locals and a
 * bitmask, then builds the object. Encoding leaves out a count of 0 and a null date unless the
 * format asks for defaults. The date's encoded form comes from DateSerializer.
 */
@file:OptIn(InternalSerializationApi::class)

package app.rtc.stats

import app.serializers.DateSerializer
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.builtins.serializer
import java.util.Date

/** Public forms of kotlinx-serialization's internal serializers and exception that this serializer uses. */
private val IntSerializer = Int.serializer()
private fun UnknownFieldException(index: Int) = kotlinx.serialization.SerializationException("An unknown field for index $index")

class Details {
    // Counts are non-null Int with default 0. Because serialize compares against 0, a real 0 is
    // written only when the format encodes defaults, and reading it back gives 0 either way.
    var percentExcellent = 0
    var percentFair = 0
    var percentBad = 0
    var percentMediocre = 0

    var firstOccurrence: Date? = null

    companion object {
        fun serializer(): KSerializer<Details> = Serializer
    }

    object Serializer : GeneratedSerializer<Details> {
        override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor(
                "com.torvitec.infra.manager.webrtc.call.Details"
            ) {
                element("percentExcellent", Int.serializer().descriptor, isOptional = true)
                element("percentFair", Int.serializer().descriptor, isOptional = true)
                element("percentBad", Int.serializer().descriptor, isOptional = true)
                element("percentMediocre", Int.serializer().descriptor, isOptional = true)
                // The date element takes its descriptor from DateSerializer, the same serializer
                // that deserialize and serialize use for index 4.
                element("firstOccurrence", DateSerializer.descriptor, isOptional = true)
            }

        override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
            IntSerializer, IntSerializer, IntSerializer, IntSerializer, DateSerializer
        )

        override fun deserialize(decoder: Decoder): Details {
            val d = descriptor
            val c = decoder.beginStructure(d)
            // bit n is set once element n has been read
            var flags = 0
            var done = false
            var percentExcellent = 0
            var percentFair = 0
            var percentBad = 0
            var percentMediocre = 0
            var firstOccurrence: Date? = null
            while (!done) {
                when (val idx = c.decodeElementIndex(d)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    // Counts are read as primitive ints with no previous value, so a repeated key
                    // simply overwrites the earlier count.
                    0 -> { percentExcellent = c.decodeIntElement(d, 0); flags = flags or 0x1 }
                    1 -> { percentFair = c.decodeIntElement(d, 1); flags = flags or 0x2 }
                    2 -> { percentBad = c.decodeIntElement(d, 2); flags = flags or 0x4 }
                    3 -> { percentMediocre = c.decodeIntElement(d, 3); flags = flags or 0x8 }
                    4 -> { firstOccurrence = c.decodeNullableSerializableElement(d, 4, DateSerializer, firstOccurrence); flags = flags or 0x10 }
                    else -> throw UnknownFieldException(idx)
                }
            }
            c.endStructure(d)
            val r = Details()
            // An unread count falls back to 0 and an unread date to null. For example, input
            // holding only percentBad = 5 sets flags to 0x4, so percentBad is 5, the other counts
            // are 0 and firstOccurrence is null.
            r.percentExcellent = if (flags and 0x1 == 0) 0 else percentExcellent
            r.percentFair = if (flags and 0x2 == 0) 0 else percentFair
            r.percentBad = if (flags and 0x4 == 0) 0 else percentBad
            r.percentMediocre = if (flags and 0x8 == 0) 0 else percentMediocre
            r.firstOccurrence = if (flags and 0x10 == 0) null else firstOccurrence
            return r
        }

        override fun serialize(encoder: Encoder, value: Details) {
            val d = descriptor
            val c = encoder.beginStructure(d)
            // Example: with percentExcellent = 0 and percentFair = 30, a format that skips
            // defaults writes only percentFair.
            if (c.shouldEncodeElementDefault(d, 0) || value.percentExcellent != 0) {
                c.encodeIntElement(d, 0, value.percentExcellent)
            }
            if (c.shouldEncodeElementDefault(d, 1) || value.percentFair != 0) {
                c.encodeIntElement(d, 1, value.percentFair)
            }
            if (c.shouldEncodeElementDefault(d, 2) || value.percentBad != 0) {
                c.encodeIntElement(d, 2, value.percentBad)
            }
            if (c.shouldEncodeElementDefault(d, 3) || value.percentMediocre != 0) {
                c.encodeIntElement(d, 3, value.percentMediocre)
            }
            // The date is written through DateSerializer as a nullable element whenever it is set.
            if (c.shouldEncodeElementDefault(d, 4) || value.firstOccurrence != null) {
                c.encodeNullableSerializableElement(d, 4, DateSerializer, value.firstOccurrence)
            }
            c.endStructure(d)
        }
    }
}
