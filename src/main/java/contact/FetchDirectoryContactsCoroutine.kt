package contact

import app.directory.api.SearchByJidsRequest
import app.network.api.RetrofitBuilder
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import logging.Logger

/**
 * Fetch a collection of directory contacts (aka company contact) based on their jids.
 *
 * @param jids the jids
 * @return result of the operation. The failure or success is logged.
 */
suspend fun ContactCacheMgr.fetchContactsByJids(jids: Set<String>): RainbowResult<*> {

    Logger.verbose("ContactCacheMgr", ">fetchContactsByJids")
    // Drops null entries and duplicates, so a set holding only nulls is treated as empty.
    val resultJids = jids.filterNotNull().toSet()
    // An empty set short-circuits with a failure and no network request is made.
    if (resultJids.isEmpty()) {
        Logger.warning("SearchMgr", "jids is empty >return")
        return RainbowResult.failure<Unit>(Failure("jids is empty"))
    }

    val result = RetrofitBuilder.companyService.searchByJids(SearchByJidsRequest(resultJids))

    if (result.isSuccess) {

        // Flag every returned contact as needing an update
        result.value!!.forEach {
            // Every returned contact is flagged, whether or not it was already cached; nothing is
            // added to the cache here.
            it.needsUpdate = true
        }

        Logger.verbose("ContactCacheMgr", "fetchContactsByJids success " + result.value!!.size + " results")
    }

    val error = result.error
    if (error != null) {
        Logger.error("SearchMgr", "fetchContactsByJids error $error")
    }

    // The raw service result is returned, so callers see the same success or error that was
    // logged.
    return result
}
