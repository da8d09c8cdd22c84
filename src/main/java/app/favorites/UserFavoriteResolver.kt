/*
 * Refreshes a user favorite by fetching its contact by peer id and putting back, in position
 * order, a copy that holds that contact and no room.
 */
package app.favorites

import kotlinx.coroutines.flow.update
import logging.Logger

/**
 * Resolve a user favorite.
 */
private const val TAG = "FavoritesMgr"

internal suspend fun resolveUserFavorite(manager: FavoritesManager, favorite: Favorite) {
    val result = manager.directory.fetchContactById(favorite.peerId)
    if (result.isSuccess) {
        result.value.also { newContact ->
            manager.favorites.update { current ->
                current
                    .minus(favorite)
                    .plus(favorite.copy(contact = newContact, room = null))
                    .sortedBy { it.position }
            }
        }
    }
    val error = result.error
    // Deletes the favorite on status 404 or 403, or on a details code of 418000; other errors keep
    // it.
    if (error != null && (error.detailsCode == 418000 || error.code == 404 || error.code == 403)) {
        Logger.log(TAG, "Rainbow contact not found or deleted, remove favorite")
        manager.deleteFavorite(favorite.id)
    }
}
