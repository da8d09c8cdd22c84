/*
 * Holds WebRTC settings in three groups (video extras, negotiation and QoS), with a hand-written
 * kotlinx serializer. Deserializing reads elements by index until the decoder reports it is done,
 * and gives a default to any element not seen. Serializing writes each element unless it equals a
 * freshly built default and the format does not ask for defaults. toString lists a chosen set of
 * fields, one per line.
 */
package app.manager

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.descriptors.buildClassSerialDescriptor

/**
 * Thrown when the decoder reports an element index other than 0, 1 or 2.
 */
private fun UnknownFieldException(index: Int) = SerializationException("An unknown field for index $index")

/**
 * Serialized shape has three optional elements. Any that is missing on input falls back to its
 * default, and any that equals its default can be left out on output.
 */
// The serializer is the hand-written one below (companion serializer()).
data class WebRtcSettings(
    val videoExt: VideoExtra = VideoExtra(),
    val negotiation: Negotiation = Negotiation(),
    val qos: Qos = Qos()
) {
    object WebRtcSettingsSerializer : KSerializer<WebRtcSettings> {
        /**
         * The order of the elements fixes the indices 0, 1 and 2 that deserialize and serialize
         * use, so reordering them changes which element each index means.
         */
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
            "com.torvitec.infra.manager.WebRtcSettings"
        ) {
            element("videoExt", VideoExtra.serializer().descriptor, isOptional = true)
            element("negotiation", Negotiation.serializer().descriptor, isOptional = true)
            element("qos", Qos.serializer().descriptor, isOptional = true)
        }

        override fun deserialize(decoder: Decoder): WebRtcSettings {
            // Null marks an element not yet read, and each is replaced by its default after the
            // loop.
            var videoExt: VideoExtra? = null
            var negotiation: Negotiation? = null
            var qos: Qos? = null
            decoder.beginStructure(descriptor).run {
                var shouldContinue = true
                while (shouldContinue) {
                    // -1 is the decoder's signal that no elements are left.
                    when (val index = decodeElementIndex(descriptor)) {
                        -1 -> shouldContinue = false
                        // The value read before is passed in as the old value, so a repeated
                        // element is decoded against it.
                        0 -> videoExt = decodeSerializableElement(descriptor, 0, VideoExtra.serializer(), videoExt)
                        1 -> negotiation = decodeSerializableElement(descriptor, 1, Negotiation.serializer(), negotiation)
                        2 -> qos = decodeSerializableElement(descriptor, 2, Qos.serializer(), qos)
                        else -> throw UnknownFieldException(index)
                    }
                }
                // The structure has to be closed after the loop, or the decoder is left inside it.
                endStructure(descriptor)
            }
            return WebRtcSettings(
                videoExt ?: VideoExtra(),
                negotiation ?: Negotiation(),
                qos ?: Qos()
            )
        }

        override fun serialize(encoder: Encoder, value: WebRtcSettings) {
            val SValue = value  // Creating Capture variable
            encoder.beginStructure(descriptor).run {
                // For example, a VideoExtra equal to VideoExtra() is left out unless the format
                // encodes defaults, while any differing field gets it written.
                if (shouldEncodeElementDefault(descriptor, 0) || SValue.videoExt != VideoExtra())
                    encodeSerializableElement(descriptor, 0, VideoExtra.serializer(), SValue.videoExt)
                if (shouldEncodeElementDefault(descriptor, 1) || SValue.negotiation != Negotiation())
                    encodeSerializableElement(descriptor, 1, Negotiation.serializer(), SValue.negotiation)
                if (shouldEncodeElementDefault(descriptor, 2) || SValue.qos != Qos())
                    encodeSerializableElement(descriptor, 2, Qos.serializer(), SValue.qos)
                endStructure(descriptor)
            }
        }

        /**
         * Lists the element serializers in the same order as the descriptor.
         */
        fun childSerializers(): Array<KSerializer<*>> {
            return arrayOf(
                VideoExtra.serializer(),
                Negotiation.serializer(),
                Qos.serializer()
            )
        }
    }

    companion object {
        fun serializer(): KSerializer<WebRtcSettings> = WebRtcSettingsSerializer
    }

    /**
     * Whether a declined media-pillar call is also reported to its origin (RejectCallTask, with
     * the user's own flag). The settings answer of this version has no such element, so it is
     * never set.
     */
    val isMediapillarDeclineEnabled: Boolean = false

    // Only the simulcast, max and cellular bandwidths, ICE filtering, TURN server count and DSCP
    // flag appear here; the "high:" labels on max and cellular bandwidth are fixed text.
    override fun toString(): String {
        val simulcastProfileBandwidth: String =
            ("SimulcastProfileBandwidth high:" + videoExt.simulcastProfileBandwidth.high + ", medium:" + videoExt.simulcastProfileBandwidth.medium + ", low:" + videoExt.simulcastProfileBandwidth.low)
        val maxBandwidth: String = "MaxBandwidth high:" + videoExt.maxBandwidth
        val cellularBandwidth: String = "CellularBandwidth high:" + videoExt.cellularBandwidth
        val iceFiltering: String = "IceFiltering:" + negotiation.iceFiltering
        val turnSrvCount: String = "TurnSrvCount:" + negotiation.turnSrvCount
        val EnableDSCP: String = "EnableDSCP:" + qos.enableDSCP

        return "WebRtcSettings:\n$simulcastProfileBandwidth\n$maxBandwidth\n$cellularBandwidth\n$iceFiltering\n$turnSrvCount\n$EnableDSCP\n"
    }
}
