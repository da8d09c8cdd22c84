/*
 * Converts WebRTC IceServer objects to and from the IceServerData shape so ICE servers can travel
 * as JSON. Decoding can yield null instead of a server.
 */
package app.webrtc.settings

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import org.webrtc.PeerConnection

object IceServerSerializer : KSerializer<PeerConnection.IceServer?> {
    /**
     * Reusing the IceServerData descriptor keeps the wire format identical to that class.
     */
    override val descriptor: SerialDescriptor = IceServerData.serializer().descriptor

    override fun serialize(encoder: Encoder, value: PeerConnection.IceServer?) {
        // Only the first URL is written, so any extra URLs are lost. A null value encodes all
        // three fields as null, and the password goes out as credential.
        encoder.encodeSerializableValue(IceServerData.serializer(), IceServerData(
            urls = value?.urls?.firstOrNull(),
            username = value?.username,
            credential = value?.password
        ))
    }

    override fun deserialize(decoder: Decoder): PeerConnection.IceServer? {
        val iceServer = decoder.decodeSerializableValue(IceServerData.serializer())
        // A server without urls cannot be built
        val urls = iceServer.urls ?: return null
        return PeerConnection.IceServer.builder(urls)
            .setUsername(iceServer.username)
            .setPassword(iceServer.credential)
            .createIceServer()
    }
}
