/*
 * A serializable pair of a content string and its type string, saved under fixed serial names.
 */
package app.manager

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.manager.AdditionalContent")
class AdditionalContent(val content: String, @SerialName("type") val type: String)
