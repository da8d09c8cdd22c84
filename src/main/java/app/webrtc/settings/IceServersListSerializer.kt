/*
 * Reads and writes the ICE server list. Writing hands the list to a plain list serializer built on
 * IceServerSerializer. Reading decodes each array element on its own, so one bad entry cannot fail
 * the whole list.
 */
package app.webrtc.settings

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.jsonArray
import org.webrtc.PeerConnection

object IceServersListSerializer : KSerializer<List<PeerConnection.IceServer>> {
    private val listSerializer = ListSerializer(IceServerSerializer)
    override val descriptor: SerialDescriptor = listSerializer.descriptor

    override fun serialize(encoder: Encoder, value: List<PeerConnection.IceServer>) {
        listSerializer.serialize(encoder, value)
    }

    override fun deserialize(decoder: Decoder): List<PeerConnection.IceServer> {
        // The cast needs a JSON format; any other decoder throws ClassCastException.
        val jsonDecoder = decoder as JsonDecoder

        // Entries that fail to decode or have no urls are skipped
        return jsonDecoder.decodeJsonElement().jsonArray.mapNotNull { item ->
            try {
                // Example: given three entries, one valid, one with null urls and one malformed,
                // the result has one server. The null-urls entry decodes to null, and the
                // malformed one throws SerializationException.
                jsonDecoder.json.decodeFromJsonElement(IceServerSerializer, item)
            } catch (_: SerializationException) {
                null
            }
        }
    }

}
