/*
 * Wraps the GalnoLio list that the JSON returns under telephonyKeys.
 */
package app.galnolio

import kotlinx.serialization.Serializable

@Serializable
class GetTelephonyKeysResponse(val telephonyKeys: List<GalnoLio>)
