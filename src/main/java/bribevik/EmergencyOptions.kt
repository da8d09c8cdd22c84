/*
 * Carries one flag, callAuthorizationWithSoftPhone, which defaults to true in the constructor,
 * with a hand-written kotlinx-serialization serializer. The descriptor declares the element
 * without isOptional. As a result, serialize writes it on every call, and deserialize throws a
 * missing-field error when it is absent instead of applying the default. The constructor default
 * of true applies only to values built in code. EmergencyNumbers uses this serializer for its
 * options element and compares against EmergencyOptions() to decide whether to write that element.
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

data class EmergencyOptions (
    val callAuthorizationWithSoftPhone: Boolean = true
) {
    @OptIn(InternalSerializationApi::class)
    object EmergencyOptionsSerializer : GeneratedSerializer<EmergencyOptions> {
        override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor("com.torvitec.infra.rest.telephony.bribevik.EmergencyOptions") {
                element<Boolean>("callAuthorizationWithSoftPhone")
            }

        override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Boolean.serializer())

        override fun serialize(encoder: Encoder, value: EmergencyOptions) {
            encoder.encodeStructure(descriptor) {
                encodeBooleanElement(descriptor, 0, value.callAuthorizationWithSoftPhone)
            }
        }

        override fun deserialize(decoder: Decoder): EmergencyOptions {
            return decoder.decodeStructure(descriptor) {
                var seen0 = 0
                // false is only an initial placeholder. A decoded object keeps it only if the
                // input actually supplied false, because a missing element throws below.
                var bCallAuthorizationWithSoftPhone = false
                while (true) {
                    when (val index = decodeElementIndex(descriptor)) {
                        0 -> {
                            bCallAuthorizationWithSoftPhone = decodeBooleanElement(descriptor, 0)
                            // Bit 0 marks the flag as read.
                            seen0 = seen0 or 1
                        }
                        CompositeDecoder.DECODE_DONE -> break
                        else -> throw UnknownFieldException(index)
                    }
                }
                // Example: an empty object leaves seen0 at 0, so decoding fails rather than
                // returning the constructor's true.
                if (1 != (seen0 and 1)) throwMissingFieldException(seen0, 1, descriptor)
                EmergencyOptions(bCallAuthorizationWithSoftPhone)
            }
        }

    }

    companion object {
        fun serializer(): KSerializer<EmergencyOptions> = EmergencyOptionsSerializer
    }
}
