/*
 * Fetches what's-new items for the given ids, keys and values in the "small" size and the given
 * language. On success it replaces the manager's pending items, marks them as fetched and notifies
 * each listener; errors are only logged.
 */
package app.manager

import app.network.api.RetrofitBuilder
import app.util.SessionUtils
import logging.Logger

class WhatsNewFetchCoroutine(
    private val ids: ArrayList<String?>,
    private val keys: ArrayList<String?>,
    private val values: ArrayList<String?>,
    private val language: String?,
    private val apiKey: String?,
    private val whatsNewMgr: WhatsNewMgr
) {
    suspend fun execute() {
        val results  = RetrofitBuilder.routingService.fetchWhatsNew(

            ids.joinToString(","),
            keys.joinToString(","),
            values.joinToString(",").ifEmpty {
                null
            },
            "small",
            language!!,
            apiKey
        )

        if (results.isSuccess) {
            SessionUtils.replaceItems(whatsNewMgr.pending, results.value)
            whatsNewMgr.fetched = true
            for (listener in whatsNewMgr.listeners) {
                listener.onComplete()
            }
        }

        results.error?.let {
            Logger.error("WhatsNewMgr", "Error while fetching what's new: $it")
        }
    }

}
