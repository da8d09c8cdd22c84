/*
 * Loads the current user's favorites from the REST API and, on success, refreshes the data store,
 * resolves each favorite, registers it as an observer and replaces the manager's list. On failure
 * the existing list is kept and its entries are resolved again from cached data. The result is
 * returned in either case.
 */
package app.favorites

import app.network.api.RetrofitBuilder
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import infrastructure.Infrastructure
import infrastructure.ServiceContainer
import kotlinx.coroutines.coroutineScope
import logging.Logger

// Fetch the favorites via REST API
suspend fun FavoritesManager.fetchFavorites(
) : RainbowResult<List<Favorite>> = coroutineScope {
    Logger.d("FavoritesMgr", ">fetchFavorites")
    val response = RetrofitBuilder.favoritesApi.fetchFavorites((Infrastructure.InstanceHolder.getInstance().platformServices as ServiceContainer).configStore.userId.orEmpty())
    val result: RainbowResult<List<Favorite>> =
        if (response.isSuccess) {
            // The store is refreshed before the new favorites are added as observers.
            favoriteDao.refresh()
            val favoriteList = response.value!!
            val favList =
                favoriteList.map { favorite ->
                    resolveFavorite(favorite)
                    favoriteDao.addObserver(favorite)
                    favorite
                }
            favorites.value = favList
            RainbowResult.success(favList)
        } else {
            // A failed response's error is cast to Failure so that it can be wrapped in the typed
            // result.
            RainbowResult.failure(response.error as Failure)
        }
    // Only the failure path reaches this block, because a successful result carries no error.
    result.error?.also { error ->
        Logger.e("FavoritesMgr", "fetchFavorites error ${error.message}")
        // Because we have an error we try to resolve the favorites with cached data
        favorites.value.forEach { favorite ->
            resolveFavorite(favorite as Favorite)
        }
    }
    result
}
