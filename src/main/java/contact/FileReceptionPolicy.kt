/*
 * The JSON values are allowed and forbidden; Contact uses ALLOWED when the field is absent.
 */
package contact

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Whether a user accepts the files sent to them. */
@Serializable
enum class FileReceptionPolicy {
    @SerialName("allowed") ALLOWED,
    @SerialName("forbidden") FORBIDDEN
}
