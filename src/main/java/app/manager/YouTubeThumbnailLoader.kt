/*
 * Prefetches a YouTube thumbnail into Glide's cache at 500×500, using the mqdefault image in place
 * of hqdefault.
 */
package app.manager

import com.bumptech.glide.Glide
import infrastructure.Infrastructure

class YouTubeThumbnailLoader(val context: YouTubeInformation) {

    fun load() {
        Glide.with(Infrastructure.appContext)
                .downloadOnly()
                .load(context.thumbnailUrl?.replace("hqdefault", "mqdefault"))
                .submit(500, 500)
    }
}
