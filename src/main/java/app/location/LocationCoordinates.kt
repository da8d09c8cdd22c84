/*
 * Mutable longitude and latitude pair, both nullable and null when built without arguments.
 */
package app.location

import kotlinx.serialization.Serializable

@Serializable
data class LocationCoordinates (var longitude:Double? = null, var latitude:Double? = null){
    companion object {
    }
}
