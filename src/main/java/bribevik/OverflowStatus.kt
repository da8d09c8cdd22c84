/*
 * Holds one activate flag, default false, with a hand-written kotlinx-serialization serializer
 * that treats the flag as optional. Encoding writes the flag only when it is true or the format
 * asks for defaults. Decoding starts from false and overwrites it if the element appears, so an
 * omitted flag round-trips to false. No presence mask is kept, because the only element has a
 * default.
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

/** The exception of kotlinx-serialization for an unknown element index (its class is internal). */
private fun UnknownFieldException(index: Int) = kotlinx.serialization.SerializationException("An unknown field for index $index")

data class OverflowStatus (
    val activate: Boolean = false
) {
    @OptIn(InternalSerializationApi::class)
    object OverflowStatusSerializer : GeneratedSerializer<OverflowStatus> {
        override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor("com.torvitec.infra.rest.telephony.bribevik.OverflowStatus") {
                element<Boolean>("activate", isOptional = true)
            }

        override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Boolean.serializer())

        override fun serialize(encoder: Encoder, value: OverflowStatus) {
            encoder.encodeStructure(descriptor) {
                // True only when activate is true. Example: OverflowStatus() writes an empty
                // structure under a format that drops defaults, while OverflowStatus(true) writes
                // activate.
                val hasActivation: Boolean = value.activate != false
                if (hasActivation || shouldEncodeElementDefault(descriptor, 0)) encodeBooleanElement(
                    descriptor,
                    0,
                    value.activate
                )
            }
        }

        override fun deserialize(decoder: Decoder): OverflowStatus = decoder.decodeStructure(
            descriptor
        ) {
            var activate = false
            while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    // Any index other than 0 or DECODE_DONE throws, so an unexpected element
                    // reaching this loop fails the whole decode.
                    0 -> activate = decodeBooleanElement(descriptor, 0)
                    CompositeDecoder.DECODE_DONE -> break
                    else -> throw UnknownFieldException(index)
                }
            }
            OverflowStatus(activate)
        }


    }

    companion object {
        fun serializer(): KSerializer<OverflowStatus> = OverflowStatusSerializer
    }
}
