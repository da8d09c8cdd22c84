/*
 * Retrofit interface for one suspending GET that lists an account's devices, passing the format
 * and account id as query parameters.
 */
package com.torvitec.infra.rest.tvdevices

import com.torvitec.app.tv.TvDevice
import infra.rest.listeners.RainbowResult
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The Rainbow TV devices of an account, as the TV devices manager fetches them after sign-in.
 */
interface TvDevicesService {
    @GET("/api/rainbow/enduser/v1.0/devices")
    suspend fun getDevices(@Query("format") format: String, @Query("userId") accountId: String): RainbowResult<List<TvDevice>>
}
