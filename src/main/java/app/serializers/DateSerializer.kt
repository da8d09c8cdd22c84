/*
 * Reads a nullable date from text by trying a GMT date-and-time pattern and then a date-only
 * pattern, returning null if both fail; writes a non-null date as a GMT timestamp with a numeric
 * offset.
 */
package app.serializers

import logging.Logger
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object DateSerializer : KSerializer<Date?> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("Date", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Date? {
        // The raw string is trimmed before parsing.
        val s = decoder.decodeString().trim()
        // The parse call ignores text after the seconds, so "2021-03-04T05:06:07+0100" reads as
        // 05:06:07 GMT, not as the offset time.
        val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        parser.timeZone = TimeZone.getTimeZone("GMT")
        return try {
            parser.parse(s)
        } catch (pe: ParseException) {
            try {
                // This fallback sets no zone, so "2021-03-04" reads as midnight in the default
                // zone rather than in GMT.
                val parser = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                parser.parse(s)
            } catch (pe: ParseException) {
                Logger.info("DateAsStringSerializer", pe.message)
                null
            }
        }
    }

    @OptIn(ExperimentalSerializationApi::class)
    override fun serialize(encoder: Encoder, value: Date?) {
        // A null date is written as an explicit null.
        if (value != null) {
            // With the zone set to GMT the offset is always +0000, giving text such as
            // "2021-03-04T05:06:07+0000".
            val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
            parser.timeZone = TimeZone.getTimeZone("GMT")
            val st = parser.format(value)
            encoder.encodeString(st)
        } else {
            encoder.encodeNull()
        }
    }
}
