package app.favorites

import contact.Contact
import contact.FetchOffice365DetailsCoroutine
import logging.Logger

/**
 * Resolve office365 favorite.
 */
private const val TAG = "FavoritesMgr"

/**
 * Deletes the favorite only when the detail fetch fails with 403 or 404. Any other outcome keeps
 * it.
 */
internal suspend fun resolveOffice365Favorite(manager: FavoritesManager, office365Directory: Contact, favorite: FavoriteItem) {
    FetchOffice365DetailsCoroutine(office365Directory, manager.directory).also {
        val statusCode = it.error?.statusCode
        if (statusCode == 403 || statusCode == 404) {
            Logger.log(TAG, "Directory contact not found, remove favorite")
            DeleteFavoriteCoroutine(manager, favorite.id)
        }
    }
}
