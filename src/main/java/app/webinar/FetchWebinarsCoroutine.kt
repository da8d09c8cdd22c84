/*
 * Replaces the manager's whole webinar list with the server's copy while holding a lock on that
 * list, then notifies listeners.
 */
package app.webinar

import app.network.api.RetrofitBuilder
import infra.rest.listeners.RainbowResult

/**
 * Fetches the list of all the webinars.
 */
@Throws
internal suspend fun WebinarMgr.fetchWebinars(): RainbowResult<List<Webinar>> {
    val result = RetrofitBuilder.numberService.fetchWebinars()
    if (!result.isSuccess) return result

    // A null value counts as no webinars, so the cached list ends up empty.
    val webinars: List<Webinar> = result.value.orEmpty()
    synchronized(this.webinars) {
        resolveWebinarInvitations(webinars)
        this.webinars.clear()
        this.webinars.addAll(webinars)
        this.webinars.sortWith(compareDescending())
        notifyListeners()
    }

    return RainbowResult.success(this.webinars.toList())
}
