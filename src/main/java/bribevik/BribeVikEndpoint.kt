/*
 * Serializable endpoint record whose identity is only endpointId, operation and anonymous. The
 * mutable contact and device fields are set after construction and take no part in equality,
 * hashing or toString. Changing them never moves an endpoint inside a hash-based set or map, and
 * endpoints that differ only in those fields compare equal.
 */
package bribevik

import kotlinx.serialization.Serializable

@Serializable
class BribeVikEndpoint(
        val endpointId: String,
        val operation: String = "",
        val anonymous: Boolean = false
) {
        var phoneNumber: String? = null
        var jid: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var displayName: String? = null
        var device: Device? = null

        /**
         * Combines the three identity values with the usual multiply-by-31 scheme over the same
         * fields equals compares, so equal endpoints always hash alike.
         */
        override fun hashCode(): Int {
                var result = endpointId.hashCode()
                result = 31 * result + operation.hashCode()
                result = 31 * result + anonymous.hashCode()
                return result
        }

        override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is BribeVikEndpoint) return false
                if (endpointId != other.endpointId) return false
                if (operation != other.operation) return false
                if (anonymous != other.anonymous) return false
                return true
        }

        override fun toString(): String =
                "BribeVikEndpoint(endpointId=$endpointId, operation=$operation, anonymous=$anonymous)"
}
