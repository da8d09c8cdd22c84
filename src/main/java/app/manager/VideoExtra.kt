/*
 * Serializable video settings; any field missing from the input takes the default shown.
 */
package app.manager

import kotlinx.serialization.Serializable

@Serializable
data class VideoExtra(
    val simulcastProfileBandwidth: SimulcastProfileBandwidth = SimulcastProfileBandwidth(),
    val maxBandwidth: Int = 900,
    val cellularBandwidth: Int = 300
)
