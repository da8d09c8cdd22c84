/*
 * Decodes the WebRTC settings JSON with a lenient Json instance and checks defaults, an unknown
 * key, a round trip and the empty object.
 */
package app.manager

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** The WebRTC settings answer (GET enduser/v1.0/settings/webrtc) as the app's Retrofit JSON reads it. */
class WebRtcSettingsTest {
    /**
     * ignoreUnknownKeys lets the top-level "other" key through without an error.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * serializer(Class) returns a KSerializer of Any, hence the unchecked cast.
     */
    @Suppress("UNCHECKED_CAST")
    private val serializer = json.serializersModule.serializer(WebRtcSettings::class.java) as KSerializer<WebRtcSettings>

    @Test
    fun missingElementsTakeTheirDefaultsAndTheSettingsSurviveARoundTrip() {
        val settings = json.decodeFromString(serializer, """{"qos": {"enableDSCP": true}, "negotiation": {"turnSrvCount": 3}, "other": 1}""")
        assertEquals(true, settings.qos.enableDSCP)
        assertEquals(3, settings.negotiation.turnSrvCount)
        assertEquals(VideoExtra(), settings.videoExt)
        assertFalse(settings.isMediapillarDeclineEnabled)
        assertEquals(settings, json.decodeFromString(serializer, json.encodeToString(serializer, settings)))
        // An empty object must decode to a value equal to the one built with every default.
        assertEquals(WebRtcSettings(), json.decodeFromString(serializer, "{}"))
    }
}
