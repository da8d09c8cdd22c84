/*
 * Requests the available themes from the webhook service with the "full" argument and logs any
 * returned error at verbose level; nothing is stored or returned to the theme manager.
 */
package app.manager

import logging.Logger
import app.network.api.RetrofitBuilder

internal class AvailableThemesFetcher(private val themeMgr: ThemeManager) {
    suspend fun fetch() {
        Logger.verbose("ThemeMgr", ">fetchAvailableThemes")
        val res = RetrofitBuilder.webhookService.getThemes("full")
        if (res.isSuccess) {
            res.value?.toList()
        }
        if (res.error != null) {
            val e = res.error
            Logger.verbose("ThemeMgr", "Error while fetching available themes : $e")
        }
    }
}
