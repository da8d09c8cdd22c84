/*
 * Models a network invitation for kotlinx serialization, with a custom serializer that maps the
 * server's status strings to RequestStatus constants through their value field. The
 * received-or-sent direction is excluded from serialization, so the code handling the management
 * message has to set it.
 */
package app.status

import app.serializers.DateSerializer
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.Transient
import status.InviteType
import java.util.Date

/**
 * An invitation to join the user's network, as the invitations REST calls and the "userinvite"
 * management message carry it.
 */
@Serializable
class Invitation(
    var id: String? = null,
    // Received or sent: set from the "userinvite" message; the REST lists are one per kind (their
    // own "type" field names the kind of invitation, e.g. "visibility", and is not read).
    @Transient
    var type: InviteType? = null,
    @Serializable(with = RequestStatusValueSerializer::class)
    @JvmField
    var status: RequestStatus? = null,
    var invitingJid: String? = null,
    var invitingEmail: String? = null,
    var invitedJid: String? = null,
    var invitedEmail: String? = null,
    var invitedPhoneNumber: String? = null,
    @Serializable(with = DateSerializer::class)
    var date: Date? = null,
)

/** An invitation's status as the server writes it ("pending", "auto-accepted" ...); an unknown one reads as null. */
@OptIn(ExperimentalSerializationApi::class)
object RequestStatusValueSerializer : KSerializer<RequestStatus?> {
    /**
     * A nullable string descriptor, so the status can be written and read as a JSON null.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("app.status.RequestStatusValue", PrimitiveKind.STRING).nullable

    override fun serialize(encoder: Encoder, value: RequestStatus?) {
        // Writes the constant's value string, not its Kotlin name, so a round trip reproduces the
        // server's text.
        if (value == null) encoder.encodeNull() else encoder.encodeString(value.value)
    }

    /**
     * decodeNotNullMark checks for a null token first; a string that matches no constant's value
     * yields null rather than an error, so an unexpected status does not fail the whole
     * invitation.
     */
    override fun deserialize(decoder: Decoder): RequestStatus? =
        if (decoder.decodeNotNullMark()) decoder.decodeString().let { v -> RequestStatus.entries.firstOrNull { it.value == v } }
        else decoder.decodeNull()
}
