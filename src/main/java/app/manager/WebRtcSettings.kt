package app.manager

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized shape has four optional elements. Any that is missing on input falls back to its
 * default, and any that equals its default can be left out on output.
 */
@Serializable
@SerialName("com.torvitec.infra.manager.WebRtcSettings")
data class WebRtcSettings(
    val videoExt: VideoExtra = VideoExtra(),
    val negotiation: Negotiation = Negotiation(),
    val qos: Qos = Qos(),
    // Whether a declined media-pillar call is reported back to its origin (RejectCallTask, with
    // the user's own flag). The key is not named anywhere in the tree: guessed after the user's
    // "mediapillarDeclineEnabled"; absent, nothing is reported.
    @SerialName("mediapillarDeclineEnabled")
    val isMediapillarDeclineEnabled: Boolean = false
) {
    /**
     * Produces a multi-line summary of selected fields only, with one field per line and a
     * trailing newline.
     */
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
