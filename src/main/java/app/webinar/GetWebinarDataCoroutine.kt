/*
 * Refreshes one webinar from the server and merges it into the manager's sorted list, or drops the
 * cached copy when the server reports it missing.
 */
package app.webinar

import app.network.api.RetrofitBuilder
import infra.rest.listeners.RainbowResult

/**
 * Get the webinar by ID.
 *
 * @param webinarId Webinar ID.
 */
@Throws
internal suspend fun WebinarMgr.getWebinarData(webinarId: String): RainbowResult<Webinar> {
    val result = RetrofitBuilder.numberService.getWebinarData(webinarId)
    val webinar = result.value
    if (result.isSuccess && webinar != null) {
        synchronized(this.webinars) {
            resolveWebinarInvitations(listOf(webinar))
            // Removing any entry with the same id first keeps the list free of duplicates.
            removeWebinar(webinar.id)
            webinars.add(webinar)
            webinars.sortWith(compareDescending())
            notifyListeners()
        }
    }
    // This check runs separately from the merge above; listeners are notified only when
    // removeWebinar reports a removal.
    if (result.error != null && result.error!!.detailsCode == 404000 && removeWebinar(webinarId)) {
        notifyListeners()
    }

    return result
}
