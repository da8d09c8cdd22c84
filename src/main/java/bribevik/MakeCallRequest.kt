/*
 * Holds three required strings, deviceId, calleeExtNumber and resource, plus an optional
 * callerAutoAnswer flag defaulting to true, with a hand-written kotlinx-serialization serializer.
 * serialize writes the three strings unconditionally. It writes the flag only when the flag is
 * false or the format asks for defaults. deserialize records each decoded element as a bit in
 * seen0: 1, 2, 4 and 8 for indices 0 to 3. It checks that the low three bits are all set before
 * building the request, and uses true for an absent flag.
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

data class MakeCallRequest (
    val deviceId: String,
    val calleeExtNumber: String,
    val resource: String,
    val callerAutoAnswer: Boolean = true,
) {
    @OptIn(InternalSerializationApi::class)
    object MakeCallRequestSerializer : GeneratedSerializer<MakeCallRequest> {
        /**
         * The element order here defines indices 0 to 3. Both codec methods use these indices, and
         * so do the bit values in deserialize.
         */
        override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor("com.torvitec.infra.rest.telephony.bribevik.MakeCallRequest") {
                element<String>("deviceId")
                element<String>("calleeExtNumber")
                element<String>("resource")
                element<Boolean>("callerAutoAnswer", isOptional = true)
            }

        override fun childSerializers(): Array<KSerializer<*>> =
            arrayOf(String.serializer(), String.serializer(), String.serializer(), Boolean.serializer())

        override fun serialize(encoder: Encoder, value: MakeCallRequest) {
            encoder.encodeStructure(descriptor) {
                // True only when callerAutoAnswer is false, so the default value true is left out
                // of the output unless the format asks for defaults.
                val hasCallerAutoAnswer: Boolean = value.callerAutoAnswer != true
                encodeStringElement(descriptor, 0, value.deviceId)
                encodeStringElement(descriptor, 1, value.calleeExtNumber)
                encodeStringElement(descriptor, 2, value.resource)
                if (hasCallerAutoAnswer || shouldEncodeElementDefault(descriptor, 3)) encodeBooleanElement(
                    descriptor,
                    3,
                    value.callerAutoAnswer
                )
            }
        }

        override fun deserialize(decoder: Decoder): MakeCallRequest {
            return decoder.decodeStructure(descriptor) {
                var seen0 = 0
                var deviceId = ""
                var calleeExtNumber = ""
                var resource = ""
                // Starts at the constructor default, so an omitted flag decodes as true.
                var callerAutoAnswer = true
                while (true) {
                    when (val index = decodeElementIndex(descriptor)) {
                        0 -> {
                            deviceId = decodeStringElement(descriptor, 0)
                            seen0 = seen0 or 1
                        }
                        1 -> {
                            calleeExtNumber = decodeStringElement(descriptor, 1)
                            seen0 = seen0 or 2
                        }
                        2 -> {
                            resource = decodeStringElement(descriptor, 2)
                            seen0 = seen0 or 4
                        }
                        3 -> {
                            callerAutoAnswer = decodeBooleanElement(descriptor, 3)
                            // Bit 8 is set but not checked, because the flag is optional.
                            seen0 = seen0 or 8
                        }
                        CompositeDecoder.DECODE_DONE -> break
                        else -> throw UnknownFieldException(index)
                    }
                }
                // deviceId, calleeExtNumber and resource are required
                if (7 != (seen0 and 7)) throwMissingFieldException(seen0, 7, descriptor)
                // Reached only when seen0 and 7 equals 7. Example: input with deviceId and
                // resource but no calleeExtNumber gives seen0 = 1 or 4 = 5, and 5 and 7 = 5. Since
                // 5 is not 7, the missing-field error is thrown before this constructor runs.
                MakeCallRequest(deviceId, calleeExtNumber, resource, callerAutoAnswer)
            }
        }
    }

    companion object {
        fun serializer(): KSerializer<MakeCallRequest> = MakeCallRequestSerializer
    }
}
