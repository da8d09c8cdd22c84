/*
 * A serializable span with a start, which defaults to creation time, and a length in seconds and
 * as a whole percent.
 */
package app.rtc.stats

import app.serializers.NotNullDateSerializer
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
class Range(
    @Serializable(with = NotNullDateSerializer::class)
    val start: Date = Date(),
    var durationInSeconds: Int = 0,
    var durationPercent: Int = 0
){

    companion object {

    }
}
