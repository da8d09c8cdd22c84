/*
 * Process-wide mutable state with no synchronization. AuthState reads applicationId and sdkConfig
 * from this object, so applicationId must be set before applicationCredentials is read with no SDK
 * credentials.
 */
package config

import java.util.Base64

/**
 * What the SDK was started with and who is signed in: the application id and credentials, the
 * user's login and password, the session token and when it ends.
 */
object BuildConfig {
    /**
     * Reading it before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var applicationId: String

    @JvmField
    val sdkConfig = SdkConfig()

    @JvmField
    val authState = AuthState()

    var userName: String? = null
    var password: String? = null

    /** When the session token ends, in milliseconds since the epoch. */
    var tokenExpirationTime: Long = 0L

    class SdkConfig {
        /** The application id and secret. */
        var credentials: Credentials? = null
    }

    /** How REST requests authenticate: by the session token once there is one, else by login and password. */
    class AuthState {
        var credentials: Credentials? = null
        var token: String? = null

        /**
         * With no SDK credentials, the application id is used alone, with a null secret.
         */
        val applicationCredentials: Credentials
            get() = sdkConfig.credentials ?: Credentials(applicationId, null)

        /** The Authorization header value, or empty when there is nothing to authenticate with. */
        fun getAuthHeader(): String {
            // A token wins over the stored credentials.
            token?.let { return "Bearer $it" }
            val user = credentials ?: return ""
            // A null password becomes empty: user "a" with a null password gives "a:", which
            // encodes as Basic YTo=.
            val pair = "${user.username}:${user.password ?: ""}"
            return "Basic " + Base64.getEncoder().encodeToString(pair.toByteArray(Charsets.UTF_8))
        }
    }
}
