/*
 * Serializable location that maps fileId and coordinates to the JSON keys id and tags.
 */
package app.location

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Location (
    @SerialName("id")
    var fileId: String? = null,
    @SerialName("tags")
    var locationCoordinates: LocationCoordinates? = null
){
    companion object {
    }

    /**
     * Leaves fileId null and wraps both values in LocationCoordinates.
     */
    constructor(longitude: Double, latitude: Double) : this() {
        locationCoordinates = LocationCoordinates(longitude, latitude)
    }
}
