/*
 * Retrofit endpoints for the call metrics service. createMetrics returns a WebRtcMetrics carrying
 * an id, while sendMetrics and updateMetrics address an existing record by metricsId in the path.
 * Analytics go to a separate endpoint whose result carries no payload.
 */
package metrics

import app.metrics.Metric
import infra.rest.listeners.RainbowResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

internal interface MetricsApi {

    /**
     * Posts a stats batch under an existing metricsId; the body is the JSON of the stats.
     */
    @POST("/api/rainbow/metrics/v1.0/webrtcmetrics/{metricsId}/metrics")
    suspend fun sendMetrics(@Path("metricsId") metricsId: String, @Body request: RequestBody):RainbowResult<WebRtcMetrics>

    /**
     * Replaces the record's call state and termination date with those of the UpdateMetrics body.
     */
    @PUT("/api/rainbow/metrics/v1.0/webrtcmetrics/{metricsId}")
    suspend fun updateMetrics(@Path("metricsId") metricsId: String, @Body request: UpdateMetrics):RainbowResult<WebRtcMetrics>

    @POST("/api/rainbow/metrics/v1.0/rainbowanalytics")
    suspend fun sendAnalytics(@Body request: Metric):RainbowResult<Unit>

    @POST("/api/rainbow/metrics/v1.0/webrtcmetrics")
    suspend fun createMetrics(@Body metrics: CreateMetrics): RainbowResult<WebRtcMetrics>

}
