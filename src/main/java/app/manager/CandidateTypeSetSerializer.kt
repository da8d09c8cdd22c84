/*
 * Reads a JSON array of candidate types leniently and writes the set as a plain array. Decoding
 * converts each element on its own with CandidateTypeSerializer, so one bad entry costs only
 * itself, and toSet folds duplicates. Encoding and the descriptor come from the stock set
 * serializer built over the same element serializer.
 */
package app.manager

import com.torvitec.infra.xmpp.packetextension.jingle.CandidateType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.jsonArray

object CandidateTypeSetSerializer : KSerializer<Set<CandidateType>> {
    private val serializer = SetSerializer(CandidateTypeSerializer)
    override val descriptor: SerialDescriptor = serializer.descriptor
    override fun deserialize(decoder: Decoder): Set<CandidateType> {
        // Only JSON decoders are accepted; any other decoder fails this cast.
        val jsonDecoder = decoder as JsonDecoder
        val jsonArray = jsonDecoder.decodeJsonElement().jsonArray
        // Unknown candidate types are skipped instead of failing the whole set
        return jsonArray.mapNotNull {
            try {
                jsonDecoder.json.decodeFromJsonElement(CandidateTypeSerializer, it)
            } catch (e: SerializationException) { null }
        }.toSet()
    }
    override fun serialize(encoder: Encoder, value: Set<CandidateType>) {
        serializer.serialize(encoder, value)
    }
}
