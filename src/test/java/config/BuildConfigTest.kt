/*
 * BuildConfig.authState is shared state, so it is reset after each test to keep the header empty
 * for the next one.
 */
package config

import java.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class BuildConfigTest {
    @After
    fun reset() {
        BuildConfig.authState.credentials = null
        BuildConfig.authState.token = null
    }

    @Test
    fun authHeaderUsesTheTokenOnceThereIsOneElseTheCredentials() {
        // With neither credentials nor a token, the header is the empty string.
        assertEquals("", BuildConfig.authState.getAuthHeader())
        BuildConfig.authState.credentials = Credentials("bob@example.com", "secret")
        val basic = BuildConfig.authState.getAuthHeader()
        assertEquals("Basic", basic.substringBefore(' '))
        // The Basic header is "Basic " plus the Base64 of "login:password".
        assertEquals("bob@example.com:secret", String(Base64.getDecoder().decode(basic.substringAfter(' '))))
        BuildConfig.authState.token = "tok"
        // The token wins while the credentials are still set.
        assertEquals("Bearer tok", BuildConfig.authState.getAuthHeader())
    }
}
