/*
 * Deletes one favorite for the current user through the REST API and returns the call's result
 * unchanged, only logging success or error; the manager's favorites list and the data store are
 * not changed here.
 */
package app.favorites

import app.network.api.RetrofitBuilder
import infra.rest.listeners.RainbowResult
import infrastructure.Infrastructure
import infrastructure.ServiceContainer
import kotlinx.coroutines.coroutineScope
import logging.Logger

suspend fun FavoritesManager.deleteFavorite(favId: String) : RainbowResult<Unit> = coroutineScope {
    Logger.d("FavoritesMgr", ">deleteFavorite")
    val result = RetrofitBuilder.favoritesApi.deleteFavorite((Infrastructure.InstanceHolder.getInstance().platformServices as ServiceContainer).configStore.userId.orEmpty(), favId)
    if (result.isSuccess) {
        Logger.d("FavoritesMgr", "delete Favorite success")
    }
    if (result.error != null) {
        Logger.e("FavoritesMgr", "delete Favorite error")
    }
    result
}
