/*
 * Converts CandidateType values to and from plain strings for kotlinx.serialization, turning any
 * string that cannot be read back into null.
 */
package app.manager

import com.torvitec.infra.xmpp.packetextension.jingle.CandidateType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object CandidateTypeSerializer : KSerializer<CandidateType?> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("CandidateType", PrimitiveKind.STRING)

    /**
     * The lookup is by exact constant name, and any exception from decoding or from valueOf is
     * caught and yields null instead of failing.
     */
    override fun deserialize(decoder: Decoder): CandidateType? {
        return try {
            CandidateType.valueOf(decoder.decodeString());
        } catch (e: Exception) {
            null
        }
    }

    override fun serialize(encoder: Encoder, value: CandidateType?) {
        // A null value is written as the text null, which then reads back as null through the
        // failed lookup.
        encoder.encodeString(value.toString())
    }
}
