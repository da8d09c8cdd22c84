/*
 * Maps a boolean to and from a text status: reading accepts several words as true, while writing
 * always emits one of two fixed words.
 */
package app.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object BooleanEnabledSerializer : KSerializer<Boolean> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("BooleanEnabledSerializer", PrimitiveKind.BOOLEAN)

    override fun deserialize(decoder: Decoder): Boolean {
        // Matching ignores case, so "ENABLED" gives true; any text outside the three true words,
        // such as "yes" or "disabled", gives false.
        return when(decoder.decodeString().lowercase()) {
            "enabled", "national", "internal" -> true
            "disabled" -> false
            else -> false
        }
    }

    override fun serialize(encoder: Encoder, value: Boolean) {
        encoder.encodeString(if (value) ("enabled") else "disabled")
    }

}
