/*
 * Reads and writes a non-null date with the same two parsing patterns and GMT output format as the
 * nullable date serializer, but falls back to the current time when the text can't be parsed.
 */
package app.serializers

import logging.Logger
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object NotNullDateSerializer : KSerializer<Date> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("Date", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Date {
        val s = decoder.decodeString().trim()
        val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        parser.timeZone = TimeZone.getTimeZone("GMT")
        return try {
            parser.parse(s)
        } catch (pe: ParseException) {
            try {
                // This fallback has no GMT zone, so "2021-03-04" becomes midnight in the default
                // zone.
                val parser = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                parser.parse(s)
            } catch (pe: ParseException) {
                Logger.info("NotNullDateAsStringSerializer", pe.message)
                // Text that matches neither pattern, such as an empty string after trimming,
                // becomes the moment of decoding, so callers can't tell it from a real date.
                Date()
            }
        }
    }

    override fun serialize(encoder: Encoder, value: Date) {
        val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        parser.timeZone = TimeZone.getTimeZone("GMT")
        val st = parser.format(value)
        encoder.encodeString(st)
    }
}
