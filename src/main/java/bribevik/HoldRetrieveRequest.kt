/*
 * Holds one required leg identifier, with a hand-written kotlinx-serialization serializer.
 * Encoding writes legId as element 0 on each call. Decoding loops until the decoder reports done
 * and sets bit 0 of a mask when legId arrives. It then throws a missing-field error if the bit is
 * unset. Any other element index fails with a SerializationException.
 */
package bribevik

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

/** The exception of kotlinx-serialization for an unknown element index (its class is internal). */
private fun UnknownFieldException(index: Int) = kotlinx.serialization.SerializationException("An unknown field for index $index")

data class HoldRetrieveRequest (
    val legId: String
) {

    @OptIn(InternalSerializationApi::class)
    object HoldRetrieveRequestSerializer : GeneratedSerializer<HoldRetrieveRequest> {
        override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor("com.torvitec.infra.rest.telephony.bribevik.HoldRetrieveRequest") {
                // Declared without isOptional, so the descriptor treats legId as mandatory, in
                // line with the presence check in deserialize.
                element<String>("legId")
            }

        override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer())

        override fun serialize(encoder: Encoder, value: HoldRetrieveRequest) {
            encoder.encodeStructure(descriptor) {
                encodeStringElement(descriptor, 0, value.legId)
            }
        }

        override fun deserialize(decoder: Decoder): HoldRetrieveRequest = decoder.decodeStructure(descriptor) {
            var seen0 = 0
            // The empty initial value never reaches the constructor unless it was actually
            // decoded, because absence throws first.
            var sLegId = ""
            while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> {
                        sLegId = decodeStringElement(descriptor, 0)
                        seen0 = seen0 or 1
                    }
                    CompositeDecoder.DECODE_DONE -> break
                    else -> throw UnknownFieldException(index)
                }
            }
            // Example: an empty input leaves seen0 at 0. Since 1 != 0, the missing-field error
            // names legId.
            if (1 != (seen0 and 1)) throwMissingFieldException(seen0, 1, descriptor)
            HoldRetrieveRequest(sLegId)
        }

    }

    companion object {
        fun serializer(): KSerializer<HoldRetrieveRequest> = HoldRetrieveRequestSerializer
    }
}
