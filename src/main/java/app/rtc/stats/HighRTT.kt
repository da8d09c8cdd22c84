/*
 * Serializable rule that passes fixed values 40.0, 200.0 and 300.0 to RuleWithDetails.
 */
package app.rtc.stats

import kotlinx.serialization.Serializable

@Serializable
class HighRTT : RuleWithDetails(
    40.0,
    200.0,
    300.0
) {
    companion object
}
