/*
 * Refreshes a room favorite by resolving its room through the infrastructure room manager, then
 * swaps the result into the manager's favorites flow or deletes the favorite when the room cannot
 * be reached.
 */
package app.favorites

import app.room2.Room
import infrastructure.Infrastructure
import kotlinx.coroutines.flow.update
import logging.Logger

/**
 * Resolve favorite room.
 */
private const val TAG = "FavoritesMgr"

internal suspend fun resolveFavoriteRoom(room: Room, manager: FavoritesManager, favorite: Favorite) {
    val result = Infrastructure.InstanceHolder.getInstance().roomMgr.resolveRoomAsync(room)
    if (result.isSuccess) {
        // Replaces the old entry with a copy that holds the new room and no contact, then sorts
        // the list again by position.
        result.value?.also { newRoom ->
            manager.favorites.update { current ->
                current
                    .minus(favorite)
                    .plus(favorite.copy(room = newRoom as Room, contact = null))
                    .sortedBy { it.position }
            }
        } ?: run {
            // A success that carries no room is treated as no access for this user.
            Logger.log(TAG, "Room not accessible for user, remove favorite")
            manager.deleteFavorite(favorite.id)
        }
    }
    val statusCode = result.error?.code
    if (statusCode == 403 || statusCode == 404) {
        Logger.log(TAG, "Room not found, remove favorite")
        manager.deleteFavorite(favorite.id)
    }
}
