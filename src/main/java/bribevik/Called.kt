/*
 * Serializable payload holding an optional display name under a fixed serial name.
 */
package bribevik

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.telephony.bribevik.Called")
data class Called(val displayName: String?)
