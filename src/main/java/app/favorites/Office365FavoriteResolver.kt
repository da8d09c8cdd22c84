/*
 * Checks an Office 365 favorite's contact by fetching its details, and deletes the favorite when
 * the fetch is refused or not found.
 */
package app.favorites

import contact.Contact
import contact.fetchOffice365Details
import logging.Logger

/**
 * Resolve office365 favorite.
 */
private const val TAG = "FavoritesMgr"

internal suspend fun resolveOffice365Favorite(manager: FavoritesManager, office365Directory: Contact, favorite: FavoriteItem) {
    manager.directory.fetchOffice365Details(office365Directory).also {
        val statusCode = it.error?.code
        // Only status 403 or 404 deletes the favorite; any other outcome keeps it.
        if (statusCode == 403 || statusCode == 404) {
            Logger.log(TAG, "Directory contact not found, remove favorite")
            manager.deleteFavorite(favorite.id)
        }
    }
}
