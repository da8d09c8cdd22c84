/*
 * Retrofit interface that asks YouTube's oEmbed endpoint, in JSON form, about a video url and
 * returns its parsed information.
 */
package app.oembed

import app.manager.YouTubeInformation
import infra.rest.listeners.RainbowResult
import retrofit2.http.GET
import retrofit2.http.Query

interface OEmbedService {
    @GET("https://www.youtube.com/oembed?format=json")
    suspend fun fetchOEmbed(@Query("url") url: String): RainbowResult<YouTubeInformation>

}
