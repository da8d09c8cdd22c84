/*
 * Serializable raised-hand record with an optional user id and date, where DateSerializer encodes
 * the date.
 */
package conference

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.serializers.DateSerializer
import java.util.Date

@Serializable
@SerialName("com.torvitec.infra.manager.conference.RaiseHand")
class RaiseHand(
	val userId: String? = null,
	@Serializable(with = DateSerializer::class) val date: Date? = null
)
