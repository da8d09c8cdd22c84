package app.rtc.stats

import app.serializers.DateSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.Date

@Serializable
@SerialName("com.torvitec.infra.manager.webrtc.call.Details")
class Details {
    /**
     * The percent fields default to 0; decode and encode both treat 0 as the default value.
     */
    var percentExcellent = 0
    var percentFair = 0
    var percentBad = 0
    var percentMediocre = 0

    @Serializable(with = DateSerializer::class)
    var firstOccurrence: Date? = null

    companion object
}
