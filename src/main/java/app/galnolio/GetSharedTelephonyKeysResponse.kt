/*
 * Wraps the GalnoLio list that the JSON returns under sharedTelephonyKeys.
 */
package app.galnolio

import kotlinx.serialization.Serializable

@Serializable
class GetSharedTelephonyKeysResponse(val sharedTelephonyKeys: List<GalnoLio>)
