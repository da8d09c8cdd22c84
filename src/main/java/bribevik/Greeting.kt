/*
 * Describes a greeting by two strings, id and type, both defaulting to the empty string, with a
 * hand-written kotlinx-serialization serializer that treats both as optional. serialize skips each
 * empty string unless the format asks for defaults. deserialize starts from empty strings and
 * overwrites those that appear, so an omitted element round-trips to the empty string. No presence
 * mask is kept, because every element has a default and no element can be reported missing.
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

data class Greeting (
    val id: String = "",
    val type: String = ""
) {
    @OptIn(InternalSerializationApi::class)
    object GreetingSerializer : GeneratedSerializer<Greeting> {
        override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor("com.torvitec.infra.rest.telephony.bribevik.Greeting") {
                element<String>("id", isOptional = true)
                element<String>("type", isOptional = true)
            }

        override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), String.serializer())

        override fun serialize(encoder: Encoder, value: Greeting) {
            encoder.encodeStructure(descriptor) {
                // The empty string marks the default. A non-empty id or type is written; an empty
                // one is written only when shouldEncodeElementDefault says so. Example:
                // Greeting(id = "g1") writes id and skips type under a format that drops defaults.
                val hasid: Boolean = value.id != ""
                val hastype: Boolean = value.type != ""
                if (hasid || shouldEncodeElementDefault(descriptor, 0)) encodeStringElement(
                    descriptor,
                    0,
                    value.id
                )

                if (hastype || shouldEncodeElementDefault(descriptor, 1)) encodeStringElement(
                    descriptor,
                    1,
                    value.type
                )
            }
        }

        override fun deserialize(decoder: Decoder): Greeting {
            return decoder.decodeStructure(descriptor) {
                var id = ""
                var type = ""
                while (true) {
                    when (val index = decodeElementIndex(descriptor)) {
                        // If an index repeats, the later value overwrites the earlier one, so the
                        // last occurrence wins.
                        0 -> id = decodeStringElement(descriptor, 0)
                        1 -> type = decodeStringElement(descriptor, 1)
                        CompositeDecoder.DECODE_DONE -> break
                        else -> throw UnknownFieldException(index)
                    }
                }
                // Elements that were not seen keep the "" set above, which matches the constructor
                // defaults.
                Greeting(id, type)
            }
        }

    }
    companion object {
        fun serializer(): KSerializer<Greeting> = GreetingSerializer
    }
}
