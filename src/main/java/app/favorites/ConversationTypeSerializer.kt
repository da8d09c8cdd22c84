/*
 * Serializes ConversationType as a plain string, its value, and reads it back through
 * ConversationType.fromValue, so a round trip keeps the wire text. The descriptor declares a
 * STRING primitive, so formats encode it as a bare string.
 */
package app.favorites

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import model.ConversationType

/**
 * A favorite's type as the server writes it ("user", "room", "bot" ...); an unknown value reads as
 * UNKNOWN instead of failing the whole list.
 */
object ConversationTypeSerializer : KSerializer<ConversationType> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("app.favorites.ConversationType", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: ConversationType) = encoder.encodeString(value.value)

    override fun deserialize(decoder: Decoder): ConversationType = ConversationType.fromValue(decoder.decodeString())
}
