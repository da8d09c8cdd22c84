/*
 * Checks that a directory favorite's contact still exists by fetching it, and deletes the favorite
 * when it is gone.
 */
package app.favorites

import contact.DirectoryInfo
import contact.fetchDirectoryContactById
import logging.Logger

/**
 * Resolve directory favorite.
 */
private const val TAG = "FavoritesMgr"

internal suspend fun resolveDirectoryFavorite(manager: FavoritesManager, directory: DirectoryInfo, favorite: FavoriteItem) {
    manager.directory.fetchDirectoryContactById(directory).also {
        val statusCode = it.error?.code
        // Only status 403 or 404 removes the favorite; other errors or a null error keep it.
        if (statusCode == 403 || statusCode == 404) {
            Logger.log(TAG, "Directory contact not found, remove favorite")
            manager.deleteFavorite(favorite.id)
        }
    }
}
