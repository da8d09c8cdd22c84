/*
 * A serializable URL with an optional expiration date, encoded through DateSerializer.
 */
package app.files

import app.serializers.DateSerializer
import kotlinx.serialization.Serializable
import java.util.Date

@Serializable
data class PublicUrl(
    val url: String,
    @Serializable(DateSerializer::class)
    val expirationDate: Date?
){

    companion object
}
