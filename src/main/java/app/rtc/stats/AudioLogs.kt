/*
 * Keeps one sample of audio stream statistics as nullable fields and converts it to and from any
 * kotlinx-serialization format through the nested Serializer object. The descriptor fixes fourteen
 * optional elements. Each element's position there is the index that childSerializers, deserialize
 * and serialize all use, so all four must keep the same order. Decoding accepts elements in any
 * order and any subset, records which arrived in a bitmask, and only then builds the object.
 * Encoding writes an element when it is non-null or when the format asks for defaults to be
 * written.
 */
@file:OptIn(InternalSerializationApi::class)

package app.rtc.stats

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable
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
private val FloatSerializer = Float.serializer()
private val StringSerializer = String.serializer()
/**
 * Built and thrown by deserialize when the decoder reports an element index that the when has no
 * branch for, so an index beyond 13 ends decoding with a SerializationException rather than being
 * skipped.
 */
private fun UnknownFieldException(index: Int) = kotlinx.serialization.SerializationException("An unknown field for index $index")

/**
 * Every field is mutable and starts as null, which lets deserialize create an empty instance and
 * assign only what it read; null stands both for an element missing from the input and for an
 * explicit null.
 */
class AudioLogs {
    // Counters are held as Double, so a format such as JSON writes a count of 1500 as 1500.0, and
    // integer input is read into the same Double.
    var totalPacketsReceived: Double? = null
    var totalPacketsReceivedDiscarded: Double? = null
    var totalPacketsLost: Double? = null
    var totalPacketsSent: Double? = null
    var totalBytesReceived: Double? = null
    var totalBytesSent: Double? = null
    var targetBitrate: Double? = null
    var deltaPacketsReceived: Double? = null
    var roundTripTimeMs: Double? = null
    var jitterBufferMs: Double? = null
    var jitterMs: Double? = null
    // The only Float field; it is tied to index 11 and FloatSerializer, so changing its type means
    // changing the descriptor entry, the childSerializers slot and both branches that handle index
    // 11.
    var mos: Float? = null
    var codec: String? = null
    var mid: String? = null

    companion object {
        /**
         * Returns the single Serializer object, giving callers the usual entry point, for example
         * passing AudioLogs.serializer() as the strategy when encoding.
         */
        fun serializer(): KSerializer<AudioLogs> = Serializer
    }

    // Stateless, so the one object serves every call; descriptor and childSerializers describe the
    // shape, while deserialize and serialize do the work.
    object Serializer : GeneratedSerializer<AudioLogs> {
        /**
         * Each element is nullable and optional, so input may leave any of them out or set it to
         * null. The order of the element calls below defines indices 0 to 13. Formats that record
         * type names see the serial name given here, not this class's own package.
         */
        override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor(
                "com.torvitec.infra.manager.webrtc.call.AudioLogs"
            ) {
                element("totalPacketsReceived", Double.serializer().nullable.descriptor, isOptional = true)
                element("totalPacketsReceivedDiscarded", Double.serializer().nullable.descriptor, isOptional = true)
                element("totalPacketsLost", Double.serializer().nullable.descriptor, isOptional = true)
                element("totalPacketsSent", Double.serializer().nullable.descriptor, isOptional = true)
                element("totalBytesReceived", Double.serializer().nullable.descriptor, isOptional = true)
                element("totalBytesSent", Double.serializer().nullable.descriptor, isOptional = true)
                element("targetBitrate", Double.serializer().nullable.descriptor, isOptional = true)
                element("deltaPacketsReceived", Double.serializer().nullable.descriptor, isOptional = true)
                element("roundTripTimeMs", Double.serializer().nullable.descriptor, isOptional = true)
                element("jitterBufferMs", Double.serializer().nullable.descriptor, isOptional = true)
                element("jitterMs", Double.serializer().nullable.descriptor, isOptional = true)
                element("mos", Float.serializer().nullable.descriptor, isOptional = true)
                element("codec", String.serializer().nullable.descriptor, isOptional = true)
                element("mid", String.serializer().nullable.descriptor, isOptional = true)
            }

        /**
         * Slot n holds the serializer for element n: eleven nullable Double slots for indices 0 to
         * 10, then nullable Float for 11 and nullable String for 12 and 13.
         */
        override fun childSerializers(): Array<KSerializer<*>> {
            val nd = DoubleSerializer.nullable
            return arrayOf(
                nd, nd, nd, nd, nd, nd, nd, nd, nd, nd, nd, FloatSerializer.nullable,
                StringSerializer.nullable, StringSerializer.nullable
            )
        }

        override fun deserialize(decoder: Decoder): AudioLogs {
            val d = descriptor
            // The structure opened here is closed by endStructure after the loop, and every
            // element read in between goes through the composite decoder c, not through decoder.
            val c = decoder.beginStructure(d)
            // bit n is set once element n has been read
            var flags = 0
            // Only DECODE_DONE sets this, so otherwise the loop ends only through an exception
            // from the decoder or from the else branch.
            var done = false
            var totalPacketsReceived: Double? = null
            var totalPacketsReceivedDiscarded: Double? = null
            var totalPacketsLost: Double? = null
            var totalPacketsSent: Double? = null
            var totalBytesReceived: Double? = null
            var totalBytesSent: Double? = null
            var targetBitrate: Double? = null
            var deltaPacketsReceived: Double? = null
            var roundTripTimeMs: Double? = null
            var jitterBufferMs: Double? = null
            var jitterMs: Double? = null
            var mos: Float? = null
            var codec: String? = null
            var mid: String? = null
            while (!done) {
                // The index is the element's position in the descriptor. In a JSON format, for
                // instance, {"mos":4.2,"mid":"0"} yields 11, then 13, then DECODE_DONE, leaving
                // flags at 0x800 or 0x2000 = 0x2800.
                when (val idx = c.decodeElementIndex(d)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    // The current value is passed as the previous value, so a key repeated in the
                    // input is decoded again and the value decoded last is kept.
                    0 -> { totalPacketsReceived = c.decodeNullableSerializableElement(d, 0, DoubleSerializer, totalPacketsReceived); flags = flags or 0x1 }
                    1 -> { totalPacketsReceivedDiscarded = c.decodeNullableSerializableElement(d, 1, DoubleSerializer, totalPacketsReceivedDiscarded); flags = flags or 0x2 }
                    2 -> { totalPacketsLost = c.decodeNullableSerializableElement(d, 2, DoubleSerializer, totalPacketsLost); flags = flags or 0x4 }
                    3 -> { totalPacketsSent = c.decodeNullableSerializableElement(d, 3, DoubleSerializer, totalPacketsSent); flags = flags or 0x8 }
                    4 -> { totalBytesReceived = c.decodeNullableSerializableElement(d, 4, DoubleSerializer, totalBytesReceived); flags = flags or 0x10 }
                    5 -> { totalBytesSent = c.decodeNullableSerializableElement(d, 5, DoubleSerializer, totalBytesSent); flags = flags or 0x20 }
                    6 -> { targetBitrate = c.decodeNullableSerializableElement(d, 6, DoubleSerializer, targetBitrate); flags = flags or 0x40 }
                    7 -> { deltaPacketsReceived = c.decodeNullableSerializableElement(d, 7, DoubleSerializer, deltaPacketsReceived); flags = flags or 0x80 }
                    8 -> { roundTripTimeMs = c.decodeNullableSerializableElement(d, 8, DoubleSerializer, roundTripTimeMs); flags = flags or 0x100 }
                    9 -> { jitterBufferMs = c.decodeNullableSerializableElement(d, 9, DoubleSerializer, jitterBufferMs); flags = flags or 0x200 }
                    10 -> { jitterMs = c.decodeNullableSerializableElement(d, 10, DoubleSerializer, jitterMs); flags = flags or 0x400 }
                    11 -> { mos = c.decodeNullableSerializableElement(d, 11, FloatSerializer, mos); flags = flags or 0x800 }
                    12 -> { codec = c.decodeNullableSerializableElement(d, 12, StringSerializer, codec); flags = flags or 0x1000 }
                    13 -> { mid = c.decodeNullableSerializableElement(d, 13, StringSerializer, mid); flags = flags or 0x2000 }
                    else -> throw UnknownFieldException(idx)
                }
            }
            // Runs only after DECODE_DONE, letting the decoder consume and check the end of the
            // structure before the object is built.
            c.endStructure(d)
            val r = AudioLogs()
            // A field is copied only when its bit is set; otherwise it is null, the same as the
            // default. With flags 0x2800 from the example above, mos becomes 4.2 and mid "0", and
            // the other twelve stay null.
            r.totalPacketsReceived = if (flags and 0x1  == 0) null else totalPacketsReceived
            r.totalPacketsReceivedDiscarded = if (flags and 0x2  == 0) null else totalPacketsReceivedDiscarded
            r.totalPacketsLost = if (flags and 0x4  == 0) null else totalPacketsLost
            r.totalPacketsSent = if (flags and 0x8  == 0) null else totalPacketsSent
            r.totalBytesReceived = if (flags and 0x10  == 0) null else totalBytesReceived
            r.totalBytesSent = if (flags and 0x20  == 0) null else totalBytesSent
            r.targetBitrate = if (flags and 0x40  == 0) null else targetBitrate
            r.deltaPacketsReceived = if (flags and 0x80 == 0) null else deltaPacketsReceived
            r.roundTripTimeMs = if (flags and 0x100  == 0) null else roundTripTimeMs
            r.jitterBufferMs = if (flags and 0x200  == 0) null else jitterBufferMs
            r.jitterMs = if (flags and 0x400  == 0) null else jitterMs
            r.mos = if (flags and 0x800  == 0) null else mos
            r.codec = if (flags and 0x1000 == 0) null else codec
            r.mid = if (flags and 0x2000  == 0) null else mid
            return r
        }

        /**
         * Writes elements in index order and decides each one on its own: a non-null value is
         * always written, and a null one only when shouldEncodeElementDefault returns true for
         * that index. With a JSON format that does not encode defaults, an instance holding only
         * mos = 4.2 comes out as {"mos":4.2}.
         */
        override fun serialize(encoder: Encoder, value: AudioLogs) {
            val d = descriptor
            val c = encoder.beginStructure(d)
            if (c.shouldEncodeElementDefault(d, 0) || value.totalPacketsReceived != null) {
                c.encodeNullableSerializableElement(d, 0, DoubleSerializer, value.totalPacketsReceived)
            }
            if (c.shouldEncodeElementDefault(d, 1) || value.totalPacketsReceivedDiscarded != null) {
                c.encodeNullableSerializableElement(d, 1, DoubleSerializer, value.totalPacketsReceivedDiscarded)
            }
            if (c.shouldEncodeElementDefault(d, 2) || value.totalPacketsLost != null) {
                c.encodeNullableSerializableElement(d, 2, DoubleSerializer, value.totalPacketsLost)
            }
            if (c.shouldEncodeElementDefault(d, 3) || value.totalPacketsSent != null) {
                c.encodeNullableSerializableElement(d, 3, DoubleSerializer, value.totalPacketsSent)
            }
            if (c.shouldEncodeElementDefault(d, 4) || value.totalBytesReceived != null) {
                c.encodeNullableSerializableElement(d, 4, DoubleSerializer, value.totalBytesReceived)
            }
            if (c.shouldEncodeElementDefault(d, 5) || value.totalBytesSent != null) {
                c.encodeNullableSerializableElement(d, 5, DoubleSerializer, value.totalBytesSent)
            }
            if (c.shouldEncodeElementDefault(d, 6) || value.targetBitrate != null) {
                c.encodeNullableSerializableElement(d, 6, DoubleSerializer, value.targetBitrate)
            }
            if (c.shouldEncodeElementDefault(d, 7) || value.deltaPacketsReceived != null) {
                c.encodeNullableSerializableElement(d, 7, DoubleSerializer, value.deltaPacketsReceived)
            }
            if (c.shouldEncodeElementDefault(d, 8) || value.roundTripTimeMs != null) {
                c.encodeNullableSerializableElement(d, 8, DoubleSerializer, value.roundTripTimeMs)
            }
            if (c.shouldEncodeElementDefault(d, 9) || value.jitterBufferMs != null) {
                c.encodeNullableSerializableElement(d, 9, DoubleSerializer, value.jitterBufferMs)
            }
            if (c.shouldEncodeElementDefault(d, 10) || value.jitterMs != null) {
                c.encodeNullableSerializableElement(d, 10, DoubleSerializer, value.jitterMs)
            }
            if (c.shouldEncodeElementDefault(d, 11) || value.mos != null) {
                c.encodeNullableSerializableElement(d, 11, FloatSerializer, value.mos)
            }
            if (c.shouldEncodeElementDefault(d, 12) || value.codec != null) {
                c.encodeNullableSerializableElement(d, 12, StringSerializer, value.codec)
            }
            if (c.shouldEncodeElementDefault(d, 13) || value.mid != null) {
                c.encodeNullableSerializableElement(d, 13, StringSerializer, value.mid)
            }
            // Closes the structure opened above and must follow the last element write.
            c.endStructure(d)
        }
    }
}
