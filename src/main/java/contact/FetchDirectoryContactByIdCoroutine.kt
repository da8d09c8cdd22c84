package contact

import app.network.api.RetrofitBuilder
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import logging.Logger

/**
 * Retrieve a Contact from the company (aka a.k.a. directory contact).
 *
 * @param c the contact
 */
suspend fun ContactCacheMgr.fetchDirectoryContactById(c: Contact): RainbowResult<DirectoryInfo> {

    Logger.verbose("ContactCacheMgr", ">fetchDirectoryContactById")

    val id = c.id
    // A null or empty id fails early, before any network call.
    if (id.isNullOrEmpty()) {
        Logger.warning("ContactCacheMgr", "id parameter is null or empty")
        return RainbowResult.failure(Failure("id parameter is null or empty"))
    }

    // The "full" argument is passed to the service with every request.
    val result = RetrofitBuilder.companyService.getDirectoryEntry(id, "full")
    val mapped: RainbowResult<DirectoryInfo> = if (result.isSuccess) {
        val c = result.value!!.apply {
            // Normalized before merging, so the cache only receives normalized data.
            normalize()
        }

        // And merge with the existing contact if needed
        addOrMergeContact(c, true)
        RainbowResult.success(c)

    } else {
        // The error is cast to Failure; any other error type would throw here instead of being
        // returned.
        RainbowResult.failure(result.error as Failure)
    }
    mapped.error?.let {
        Logger.error("ContactCacheMgr", "Unable to fetch directory contact ${c.id} : $it")
    }
    return mapped
}
