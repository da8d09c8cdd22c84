/*
 * Serializable network part of LogStats, whose two fields start null and are set after
 * construction.
 */
package app.rtc.stats

import kotlinx.serialization.Serializable

@Serializable
class NetworkLogStats {
    var networkType: String? = null
    var candidatePair: String? = null
    companion object
}
