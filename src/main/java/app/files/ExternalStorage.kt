/*
 * Serializable description of an external storage location; the endpoint and authentication flag
 * fall back to defaults.
 */
package app.files

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.manager.files.ExternalStorage")
data class ExternalStorage(
    val name: String?,
    val endPoint: String = "",
    val authenticationNeeded: Boolean = false
)
