/*
 * A suspend lambda that fetches oEmbed metadata for a YouTube video id, returning a failure result
 * without any request when the id is missing.
 */
package app.tasks

import app.network.api.RetrofitBuilder
import contact.ErrorFactory
import infra.rest.listeners.RainbowResult
import kotlinx.coroutines.CoroutineScope

public class YoutubeInformationLambda(private val youtubeId: String?): suspend (CoroutineScope) -> RainbowResult<*> {

    override suspend fun invoke(p1: CoroutineScope): RainbowResult<*> {
        if (youtubeId.isNullOrEmpty()) {
            return ErrorFactory.failure<Unit>("youtubeId is null or empty. skip.")

        } else {
            // The id is placed into the watch URL as given, without escaping.
            val url = "https://www.youtube.com/watch?v=$youtubeId"
            return RetrofitBuilder.trunkService.fetchOEmbed(url)
        }
    }
}
