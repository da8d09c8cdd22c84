package app.webrtc.settings

import app.manager.WebRtcSettings
import infra.rest.listeners.RainbowResult
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Endpoints for ICE servers, per-device WebRTC settings and Media Pillars data.
 */
interface WebrtcSettingsApi {

    /**
     * **GET** `/api/rainbow/geolocation/v1.0/settings/iceservers`
     *
     * Retrieve information about available ICE servers.
     */
    @GET("/api/rainbow/geolocation/v1.0/settings/iceservers")
    suspend fun getIceServers(@Query("nbServers") nbServers: Int): RainbowResult<IceServersApiResponse>

    /**
     * **GET** `/api/rainbow/enduser/v1.0/settings/webrtc`
     *
     * Retrieve user-specific WebRTC stack settings for a given device type.
     */
    @GET("/api/rainbow/enduser/v1.0/settings/webrtc")
    suspend fun getWebrtcSettings(@Query("deviceType") deviceType: String): RainbowResult<WebRtcSettings>

    /**
     * **GET** `/api/rainbow/mediapillar/v1.0/mediapillars/data`
     *
     * Retrieve information about Media Pillars.
     */
    @GET("/api/rainbow/mediapillar/v1.0/mediapillars/data")
    suspend fun getMediaPillars(): RainbowResult<MediaPillarsApiResponse>
}
