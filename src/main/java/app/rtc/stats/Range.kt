package app.rtc.stats

import app.serializers.DateSerializer
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
class Range(
    @Serializable(with = DateSerializer::class)
    val start: Date = Date(),
    var durationInSeconds: Int = 0,
    var durationPercent: Int = 0
){

    companion object {

    }
}
