/*
 * Combines an EmergencyOptions value with a list of EmergencyNumber entries and serializes them
 * with a hand-written kotlinx-serialization serializer. Both elements are optional and have
 * defaults. Encoding skips each element that equals its default unless the format asks for
 * defaults, and decoding fills in the default for any element that never arrives. The list
 * serializer is built once in the companion's serializers array. childSerializers, serialize and
 * deserialize all read index 1 from that array, so the slot must stay in step with the
 * descriptor's element order.
 */
package bribevik

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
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

data class EmergencyNumbers (
    val emergencyOptions: EmergencyOptions = EmergencyOptions(),
    val emergencyNumbers: List<EmergencyNumber> = emptyList(),
) {
    companion object {
        // Child serializers by element index; null where the element's own serializer is used directly
        val serializers: Array<KSerializer<*>?> = arrayOf(
            null,
            ListSerializer(EmergencyNumber.EmergencyNumberSerializer),
        )

        fun serializer(): KSerializer<EmergencyNumbers> = EmergencyNumbersSerializer
    }

    @OptIn(InternalSerializationApi::class)
    object EmergencyNumbersSerializer : GeneratedSerializer<EmergencyNumbers> {
        override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor("com.torvitec.infra.rest.telephony.bribevik.EmergencyNumbers") {
                element<EmergencyOptions>("emergencyOptions", isOptional = true)
                element<List<EmergencyNumber>>("emergencyNumbers", isOptional = true)
            }

        /**
         * Index 0 uses the options serializer directly because serializers[0] is null. The !! on
         * index 1 throws if that slot is ever left null.
         */
        override fun childSerializers(): Array<KSerializer<*>> =
            arrayOf(EmergencyOptions.EmergencyOptionsSerializer, serializers[1]!!)

        @Suppress("UNCHECKED_CAST")
        override fun serialize(encoder: Encoder, value: EmergencyNumbers): Unit = encoder.encodeStructure(descriptor) {
            // Defaults are detected by equality with a fresh default value. EmergencyOptions()
            // compares by its data-class field, so options with callAuthorizationWithSoftPhone
            // true count as default and are left out unless shouldEncodeElementDefault returns
            // true.
            val hasOptions: Boolean = value.emergencyOptions != EmergencyOptions()
            // List equality compares elements, not the declared element type. Any empty list
            // therefore equals emptyList<String>(), and an empty emergencyNumbers is treated as
            // the default.
            val hasNumbers: Boolean = value.emergencyNumbers != emptyList<String>()
            if (hasOptions || shouldEncodeElementDefault(descriptor, 0)) encodeSerializableElement(
                descriptor,
                0,
                EmergencyOptions.EmergencyOptionsSerializer,
                value.emergencyOptions
            )
            if (hasNumbers || shouldEncodeElementDefault(descriptor, 1)) encodeSerializableElement(
                descriptor,
                1,
                serializers[1] as KSerializer<List<EmergencyNumber>>,
                value.emergencyNumbers
            )
        }

        @Suppress("UNCHECKED_CAST")
        override fun deserialize(decoder: Decoder): EmergencyNumbers = decoder.decodeStructure(descriptor) {
            // Reads the shared companion array, so decoding uses the same list serializer instance
            // as encoding.
            val _childSerializers: Array<KSerializer<*>?> = EmergencyNumbers.serializers
            var seen0: Int = 0
            var vararg0: EmergencyOptions? = null
            var vararg1: List<EmergencyNumber>? = null
            while (true) {
                when (val index: Int = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        // The previous value is passed back in. If the format reports the same
                        // index twice, the decoder decides whether to merge with or replace the
                        // first result.
                        vararg0 = decodeSerializableElement<EmergencyOptions?>(
                            descriptor,
                            0,
                            EmergencyOptions.EmergencyOptionsSerializer,
                            vararg0
                        )
                        // Bit 0 records that options were read. If that never happens, vararg0
                        // stays null.
                        seen0 = seen0 or (1 shl 0)
                    }
                    1 -> {
                        vararg1 = decodeSerializableElement<List<EmergencyNumber>?>(
                            descriptor,
                            1,
                            _childSerializers[1] as KSerializer<List<EmergencyNumber>>,
                            vararg1
                        )
                        seen0 = seen0 or (1 shl 1)
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
            // Absent elements fall back to the same defaults the constructor declares. Each !! is
            // reached only when its bit is set, and a bit is set only after its variable is
            // assigned. Example: input with only emergencyNumbers gives seen0 = 2, so the options
            // become EmergencyOptions() and the decoded list is used.
            EmergencyNumbers(
                if ((seen0 and (1 shl 0)) == 0) EmergencyOptions() else vararg0!!,
                if ((seen0 and (1 shl 1)) == 0) emptyList() else vararg1!!
            )
        }
    }
}
