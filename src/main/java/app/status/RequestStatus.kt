/*
 * Request outcomes, each paired with a lowercase value; the serializer writes the constant names,
 * such as AUTO_ACCEPTED, not the value.
 */
package app.status

import kotlinx.serialization.Serializable

@Serializable
enum class RequestStatus(val value: String) {
    PENDING("pending"),
    ACCEPTED("accepted"),
    AUTO_ACCEPTED("auto-accepted"),
    DECLINED("declined"),
    CANCELED("canceled"),
    FAILED("failed")
}
