/*
 * Declares the server's authentication endpoints as Retrofit GET calls. Each is a suspend function
 * whose answer comes back wrapped in a RainbowResult. No call takes an argument, because the
 * credentials travel in a request header.
 */
package auth

import contact.Contact
import infra.rest.listeners.RainbowResult
import kotlinx.serialization.Serializable
import login.LoginResult
import retrofit2.http.GET

/**
 * The server's authentication calls. Each authenticates with the header that the auth state gives
 * (login and password, or the session token): see AuthHeaderInterceptor.
 */
interface AuthRepository {
    @GET("/api/rainbow/authentication/v1.0/login")
    suspend fun login(): RainbowResult<LoginResult>

    /** Signs in with the session token alone; the server answers with the user. */
    @GET("/api/rainbow/authentication/v1.0/validator")
    suspend fun loginWithToken(): RainbowResult<Contact>

    /**
     * Issues a new token; the answer has the same shape as the one from login.
     */
    @GET("/api/rainbow/authentication/v1.0/renew")
    suspend fun renewToken(): RainbowResult<LoginResult>

    @GET("/api/rainbow/authentication/v1.0/logout")
    suspend fun logout(): RainbowResult<Unit>

    @GET("/api/rainbow/authentication/v1.0/saml/logout")
    suspend fun samlLogout(): RainbowResult<AuthResult>

    /**
     * The answer of a SAML logout; redirectUrl is null when the server sends none.
     */
    @Serializable
    class AuthResult(val redirectUrl: String? = null)
}
