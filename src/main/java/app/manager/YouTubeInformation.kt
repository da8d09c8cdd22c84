/*
 * Serializable YouTube metadata. When a thumbnail URL is present, constructing it starts a
 * thumbnail load on the IO dispatcher.
 */
package app.manager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.manager.YouTubeInformation")
data class YouTubeInformation(
    @SerialName("thumbnail_url") val thumbnailUrl: String? = null,
    val type: String? = null) {

    init {
        // The hqdefault segment is swapped for mqdefault, but this value only decides whether to
        // load. The loader receives the whole object.
        val url = thumbnailUrl?.replace("hqdefault", "mqdefault")
        if (url?.isNotEmpty() == true) {
            CoroutineScope(Dispatchers.IO).launch {
                YouTubeThumbnailLoader(this@YouTubeInformation).load()
            }
        }
    }

    companion object
}
