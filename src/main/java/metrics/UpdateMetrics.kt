/*
 * PUT body that marks a call's metrics as ended, with terminationDate serialised by
 * NotNullDateSerializer.
 */
package metrics

import app.serializers.NotNullDateSerializer
import kotlinx.serialization.Serializable
import java.util.Date

@Serializable
internal data class UpdateMetrics(
    val callState: String,
    @Serializable(with = NotNullDateSerializer::class) val terminationDate: Date
) {
    /**
     * Fixes callState to "ended".
     */
    constructor(terminationDate : Date) : this("ended",terminationDate)
}
