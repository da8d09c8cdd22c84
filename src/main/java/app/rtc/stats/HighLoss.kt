/*
 * Serializable rule that passes fixed values 0.0, 1.5 and 4.0 to RuleWithDetails.
 */
package app.rtc.stats

import kotlinx.serialization.Serializable

@Serializable
class HighLoss : RuleWithDetails(
    0.0,
    1.5,
    4.0
) {
    companion object
}
