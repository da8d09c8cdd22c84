/*
 * Holds a single number string and gives it a hand-written kotlinx-serialization serializer that
 * treats "number" as its one required element. serialize writes the string as element 0.
 * deserialize loops over element indices until the decoder reports done and records arrived
 * elements in a bit mask. It then throws a missing-field error if bit 0 is unset. The companion
 * serializer() returns the same object, and EmergencyNumbers builds its list serializer from that
 * object too.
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

data class EmergencyNumber (
    val number: String
) {
    @OptIn(InternalSerializationApi::class)
    object EmergencyNumberSerializer : GeneratedSerializer<EmergencyNumber> {
        /**
         * The descriptor fixes the element order. Index 0 is "number", and serialize and
         * deserialize must use that same index.
         */
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.torvitec.infra.rest.telephony.bribevik.EmergencyNumber") {
            element<String>("number")
        }

        override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer())

        override fun serialize(encoder: Encoder, value: EmergencyNumber) {
            encoder.encodeStructure(descriptor) {
                encodeStringElement(descriptor, 0, value.number)
            }
        }

        override fun deserialize(decoder: Decoder): EmergencyNumber {
            return decoder.decodeStructure(descriptor) {
                // Bit 0 of seen0 is set once "number" is decoded. sNumber starts empty only so the
                // variable is initialized, because an absent element leads to the throw below
                // rather than to an empty number.
                var seen0 = 0
                var sNumber = ""
                while (true) {
                    when (val index = decodeElementIndex(descriptor)) {
                        0 -> {
                            sNumber = decodeStringElement(descriptor, 0)
                            seen0 = seen0 or 1
                        }
                        CompositeDecoder.DECODE_DONE -> break
                        else -> throw UnknownFieldException(index)
                    }
                }
                // Example: an input with no "number" element leaves seen0 at 0. Since 1 != 0,
                // throwMissingFieldException reports the element as missing.
                if (1 != (seen0 and 1)) throwMissingFieldException(seen0, 1, descriptor)
                EmergencyNumber(sNumber)
            }
        }
    }

    companion object {
        fun serializer(): KSerializer<EmergencyNumber> = EmergencyNumberSerializer
    }
}
