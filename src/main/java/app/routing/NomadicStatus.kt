/*
 * Mutable nomadic-mode state with a hand-written kotlinx.serialization serializer. Serializing
 * always writes destination and featureActivated. It writes modeActivated and
 * nomadicModeInitialized only when they differ from their defaults, false and true, or when the
 * format asks for defaults. Deserializing accepts fields in any order and keeps the defaults for
 * missing optional ones. It fails when destination or featureActivated is absent. equals, hashCode
 * and toString cover all four properties.
 */
package app.routing

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Represents the nomadic status configuration.
 */
@Serializable(with = NomadicStatus.NomadicStatusSerializer::class)
class NomadicStatus {
    /** Nomadic destination number. */
    @JvmField
    var destination: String? = null

    /** Whether the nomadic feature is activated. */
    var featureActivated: Boolean = false

    /** Whether the nomadic mode is currently activated. */
    @JvmField
    var modeActivated: Boolean = false

    /** Whether the nomadic mode has been initialized. */
    var nomadicModeInitialized: Boolean = true

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NomadicStatus) return false

        if (destination != other.destination) return false
        if (featureActivated != other.featureActivated) return false
        if (modeActivated != other.modeActivated) return false
        if (nomadicModeInitialized != other.nomadicModeInitialized) return false

        return true
    }

    override fun hashCode(): Int {
        var result = destination?.hashCode() ?: 0
        result = 31 * result + featureActivated.hashCode()
        result = 31 * result + modeActivated.hashCode()
        result = 31 * result + nomadicModeInitialized.hashCode()
        return result
    }

    override fun toString(): String {
        return "NomadicStatus(destination=$destination, featureActivated=$featureActivated, " +
                "modeActivated=$modeActivated, nomadicModeInitialized=$nomadicModeInitialized)"
    }

    @OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
    object NomadicStatusSerializer : KSerializer<NomadicStatus> {
        /**
         * serialize and deserialize both rely on the element indices 0 to 3 defined here, so
         * reordering these elements would change which value each index means.
         */
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.torvitec.rainbow.routing.NomadicStatus") {
            // destination is nullable but not optional. A JSON null counts as present, while a
            // missing key makes decoding fail.
            element<String?>("destination", isOptional = false)
            element<Boolean>("featureActivated", isOptional = false)
            element<Boolean>("modeActivated", isOptional = true)
            element<Boolean>("nomadicModeInitialized", isOptional = true)
        }

        override fun serialize(encoder: Encoder, value: NomadicStatus) {
            encoder.encodeStructure(descriptor) {
                encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.destination)
                encodeBooleanElement(descriptor, 1, value.featureActivated)
                // modeActivated = true is always written. false is written only when the format
                // encodes defaults.
                if (shouldEncodeElementDefault(descriptor, 2) || value.modeActivated) {
                    encodeBooleanElement(descriptor, 2, value.modeActivated)
                }
                // The test is inverted because this field defaults to true. Only false is written,
                // unless defaults are requested.
                if (shouldEncodeElementDefault(descriptor, 3) || !value.nomadicModeInitialized) {
                    encodeBooleanElement(descriptor, 3, value.nomadicModeInitialized)
                }
            }
        }

        override fun deserialize(decoder: Decoder): NomadicStatus {
            // These locals start at the same defaults as the class properties, so optional fields
            // missing from the input decode to those values.
            var destination: String? = null
            var featureActivated = false
            var modeActivated = false
            var nomadicModeInitialized = true

            // One bit per element index that has been read
            var seen = 0
            // The decoder returns element indices in input order until DECODE_DONE. Each branch
            // stores the value and sets that index's bit in seen, and any index outside 0 to 3
            // throws SerializationException.
            decoder.decodeStructure(descriptor) {
                while (true) {
                    when (val index = decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break
                        0 -> {
                            // The current destination is passed as the previous value for the
                            // decoder to use.
                            destination = decodeNullableSerializableElement(descriptor, 0, String.serializer(), destination)
                            seen = seen or 1
                        }
                        1 -> {
                            featureActivated = decodeBooleanElement(descriptor, 1)
                            seen = seen or 2
                        }
                        2 -> {
                            modeActivated = decodeBooleanElement(descriptor, 2)
                            seen = seen or 4
                        }
                        3 -> {
                            nomadicModeInitialized = decodeBooleanElement(descriptor, 3)
                            seen = seen or 8
                        }
                        else -> throw SerializationException("An unknown field for index $index")
                    }
                }
            }
            // destination and featureActivated are required
            if ((seen and 3) != 3) {
                // "seen and 3" keeps the bits for indices 0 and 1. For example, input with only
                // featureActivated and modeActivated gives seen = 6, and 6 and 3 = 2, so this
                // throws and reports destination as missing.
                throwMissingFieldException(seen, 3, descriptor)
            }

            // The class has only a no-argument constructor, so the decoded values are assigned
            // onto a fresh instance.
            return NomadicStatus().apply {
                this.destination = destination
                this.featureActivated = featureActivated
                this.modeActivated = modeActivated
                this.nomadicModeInitialized = nomadicModeInitialized
            }
        }
    }
}
