package app.favorites

import contact.DirectoryInfo
import contact.FetchDirectoryContactByIdCoroutine
import logging.Logger

/**
 * Resolve directory favorite.
 */
private const val TAG = "FavoritesMgr"

/**
 * Removes the favorite only on a 403 or 404 from the directory lookup. Any other error, or
 * success, leaves it in place.
 */
internal suspend fun resolveDirectoryFavorite(manager: FavoritesManager, directory: DirectoryInfo, favorite: FavoriteItem) {
    FetchDirectoryContactByIdCoroutine(directory, manager.directory).also {
        val statusCode = it.error?.statusCode
        if (statusCode == 403 || statusCode == 404) {
            Logger.log(TAG, "Directory contact not found, remove favorite")
            DeleteFavoriteCoroutine(manager, favorite.id)
        }
    }
}
