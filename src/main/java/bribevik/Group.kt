/*
 * Wraps a nullable display name and serializes it with a hand-written kotlinx-serialization
 * serializer. The single element is required but may carry null. serialize writes it through
 * encodeNullableSerializableElement, and deserialize reads it the same way and records it in a bit
 * mask. deserialize throws a missing-field error if the element never appeared. An explicit null
 * therefore decodes to Group(null), while an input with no displayName element is rejected.
 */
package bribevik

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.serialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

/** The exception of kotlinx-serialization for an unknown element index (its class is internal). */
private fun UnknownFieldException(index: Int) = kotlinx.serialization.SerializationException("An unknown field for index $index")

data class Group(
    val displayName: String?
) {
    companion object {
        fun serializer(): KSerializer<Group> = GroupSerializer
    }

    @OptIn(InternalSerializationApi::class)
    object GroupSerializer : GeneratedSerializer<Group> {
        /**
         * Because it is built from serialDescriptor<String?>(), the element descriptor is
         * nullable, which lets formats accept a null value at index 0.
         */
        override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor("com.torvitec.infra.rest.telephony.bribevik.Group") {
                element("displayName", serialDescriptor<String?>())
            }

        override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer().nullable)

        override fun serialize(encoder: Encoder, value: Group) {
            encoder.encodeStructure(descriptor) {
                // Passes the non-null String serializer. The nullable variant of this call encodes
                // a null displayName itself, so no nullable serializer is needed here.
                encodeNullableSerializableElement(
                    descriptor,
                    0,
                    String.serializer(),
                    value.displayName
                )
            }
        }

        override fun deserialize(decoder: Decoder): Group = decoder.decodeStructure(descriptor) {
            var seen0 = 0
            var ddName: String? = null
            while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> {
                        // index equals 0 in this branch, so passing it matches the descriptor
                        // slot.
                        ddName = decodeNullableSerializableElement(
                            descriptor,
                            index,
                            String.serializer()
                        )
                        // Set even when the decoded value is null, because the check below tests
                        // whether the element was present, not whether it is non-null.
                        seen0 = seen0 or 1
                    }
                    CompositeDecoder.DECODE_DONE -> break
                    else -> throw UnknownFieldException(index)
                }
            }
            // The element may be null but must be present
            if (1 != (seen0 and 1)) throwMissingFieldException(seen0, 1, descriptor)
            Group(ddName)
        }
    }
}
