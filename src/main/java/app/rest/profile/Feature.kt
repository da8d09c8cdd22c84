/*
 * Feature record readable by kotlinx.serialization and Java serialization. Its dates pass through
 * DateSerializer and may be null, and isEnabled and the limits default to false and 0.
 */
package app.rest.profile

import app.serializers.DateSerializer
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
class Feature(
	val featureId: String,
	val featureUniqueRef: String,
	val featureName: String,
	val featureType: String,
	val isEnabled: Boolean = false,
	val limitMin: Int = 0,
	val limitMax: Int = 0,
	@Serializable(with = DateSerializer::class)
	val addedDate: Date?,
	@Serializable(with = DateSerializer::class)
	val lastUpdateDate: Date?
) : java.io.Serializable
