/*
 * Holds the missed-call total returned by CallLogApi; an absent total decodes as zero.
 */
package calllogs

import kotlinx.serialization.Serializable

@Serializable
data class GroupMissedCounter(
    val total: Int = 0
) {
}
