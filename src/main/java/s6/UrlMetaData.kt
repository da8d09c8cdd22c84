/*
 * Holds link preview data read from JSON, where the "image" field fills imageUrl, and sorts the
 * preview image by shape when built. A non-empty url containing ".svg" becomes BANNER at once. Any
 * other non-empty url starts as NOT_CALCULATED until a background load sets SQUARE, BANNER or
 * NONE.
 */
package s6

import com.bumptech.glide.Glide
import infrastructure.Infrastructure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import logging.Logger

@Serializable
data class UrlMetaData(
    val title: String = "",
    val url: String = "",
    val description: String = "",
    @SerialName("image") val imageUrl: String = ""
) : java.io.Serializable {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it; stays NONE for an empty
     * imageUrl.
     */
    var aspectRatio: AspectRatio = AspectRatio.NONE

    init {
        if (imageUrl.isNotEmpty()) {
            Logger.e("UrlMetaData", "calculating aspect ratio for $imageUrl")
            if (imageUrl.contains(".svg")) {
                aspectRatio = AspectRatio.BANNER
            } else {
                aspectRatio = AspectRatio.NOT_CALCULATED
                // Nothing awaits this coroutine, so aspectRatio changes later on another thread.
                CoroutineScope(Dispatchers.IO).launch {
                    Infrastructure.InstanceHolder.getInstance()
                    aspectRatio =
                        try {
                            // get() blocks this IO thread until Glide returns a bitmap fitted to
                            // 500 by 500.
                            val bitmap = Glide.with(Infrastructure.appContext).asBitmap().load(imageUrl)
                                .submit(500, 500).get()
                            // An 800x600 image gives 1.33, above 1.32, so it becomes BANNER;
                            // 600x600 gives 1.0, so SQUARE.
                            val ratio = bitmap.width.toFloat() / bitmap.height
                            // images wider than about 4:3 are shown as banners
                            if (ratio <= 1.32) AspectRatio.SQUARE else AspectRatio.BANNER
                        } catch (ex: Exception) {
                            Logger.d("UrlMetaData", "Error while loading url $imageUrl", ex)
                            // A failed load or decode leaves no usable shape.
                            AspectRatio.NONE
                        }
                }
            }
        }
    }
}
