/*
 * Converts a chat room role to and from a text name, using "user" and "guest" as the names of the
 * participant and visitor roles.
 */
package app.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import org.jivesoftware.smackx.muc.MUCRole

internal object MUCRoleSerializer : KSerializer<MUCRole> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("MUCRole", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): MUCRole {
        // Matching is exact and case-sensitive, so any other text, including "none" or
        // "Moderator", reads as the none role.
        return when(decoder.decodeString()) {
            "moderator" -> MUCRole.moderator
            "user" -> MUCRole.participant
            "guest" -> MUCRole.visitor
            else -> MUCRole.none
        }
    }

    override fun serialize(encoder: Encoder, value: MUCRole) {
        // Every role survives a round trip: none is written as "none", which reads back as none
        // through the fallback branch.
        val role = when (value) {
            MUCRole.moderator-> "moderator"
            MUCRole.none -> "none"
            MUCRole.participant -> "user"
            MUCRole.visitor -> "guest"
        }
        encoder.encodeString(role)
    }

}
