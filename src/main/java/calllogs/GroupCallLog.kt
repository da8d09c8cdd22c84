/*
 * Models one group call-log entry decoded by kotlinx.serialization; createdAt and endedAt use a
 * non-null date serializer, while answeredAt uses a nullable one.
 */
package calllogs

import app.serializers.DateSerializer
import app.serializers.NotNullDateSerializer
import kotlinx.serialization.Serializable
import java.util.Date

@Serializable
data class GroupCallLog(
    val id: String,
    val roomId: String,
    val groupId: String,
    val direction: Direction,
    val status: Status,
    val callId: String,
    @Serializable(with = NotNullDateSerializer::class)
    val createdAt: Date,
    @Serializable(with = NotNullDateSerializer::class)
    val endedAt: Date,
    @Serializable(with = DateSerializer::class)
    val answeredAt: Date?,
    val remote: CallLogParty,
    val called: CallLogParty?,
    val agent: CallLogParty?,
    val newDest: CallLogParty?,
    var acknowledged: Boolean = false,
) {


}
