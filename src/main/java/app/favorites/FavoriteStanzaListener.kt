/*
 * Applies favorite changes pushed over XMPP to the manager's in-memory list and to the data
 * store's observers. Each message's FavoriteExtension action selects create, update or delete, and
 * a message with no extension, action or favorite is ignored. Update and delete find the existing
 * entry by id first, then by peer id. Create inserts the favorite, update moves it and renumbers
 * every position, and delete removes it.
 */
package app.favorites

import com.torvitec.infra.xmpp.packetextension.managementreceipt.FavoriteExtension
import kotlinx.coroutines.flow.update
import logging.Logger
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Stanza

/** Listener for favorites XMPP messages */
internal class FavoriteStanzaListener(private val manager: FavoritesManager) : StanzaListener {
    override fun processStanza(stanza: Stanza?) {
        // The manager registers this listener with a NORMAL message filter, so the stanza is cast
        // straight to Message.
        val packet = stanza as Message
        val dao = manager.favoriteDao
        val favoriteList = manager.favorites
        val extension = packet.getExtension(FavoriteExtension::class.java)
        val action = extension?.action ?: return
        when (action) {
            "create" -> {
                val fav = extension.favorite ?: return
                Logger.d("FavoritesMgr", ">createFavoriteFromXmppMessage")
                // The incoming favorite is resolved before insertion, so it carries a cached or
                // placeholder contact or room once it is in the list.
                manager.resolveFavorite(fav)
                // Out of range positions append the favorite at the end
                val position =
                    with(fav.position) {
                        // With 3 favorites, position 1 inserts at index 1, while position 5 or -1
                        // appends at index 3; the other favorites keep their old position numbers.
                        if (this >= 0 && this < favoriteList.value.size) this
                        else favoriteList.value.size
                    }
                favoriteList.update { favorites ->
                    favorites.toMutableList().apply {
                        add(position, fav)
                    }
                }
                dao.addObserver(fav)
            }
            "update" -> {
                val fav = extension.favorite ?: return
                Logger.d("FavoritesMgr", ">updateFavoritePositionFromXmppMessage")
                // Match by id first, then by peer id
                val existingFav =
                    manager.findById(fav.id) ?: manager.findByPeerId(fav.peerId)
                // Nothing is moved when no match is found or the position is unchanged, but the
                // incoming favorite is still passed to addObserver below.
                if (existingFav != null && existingFav.position != fav.position) {
                    // Update the insertion index and renumber all positions
                    val list = favoriteList.value.toMutableList()
                    list.remove(existingFav)
                    // Out of range positions move the favorite to the end
                    val position =
                        with(fav.position) {
                            // The bound uses <= because the list has already shrunk: moving one of
                            // 4 favorites to position 3 leaves 3 items, so index 3 is the end.
                            if (this >= 0 && this <= list.size) this
                            else list.size
                        }
                    list.add(position, existingFav)
                    // After the move, every position equals the list index, for example 0, 1, 2,
                    // 3.
                    list.forEachIndexed { index, favoriteItem ->
                        favoriteItem.position = index
                    }
                    favoriteList.value = list
                }
                dao.addObserver(fav)
            }
            "delete" -> {
                val fav = extension.favorite ?: return
                Logger.d("FavoritesMgr", ">deleteFavoriteFromXmppMessage")
                val f = manager.findById(fav.id) ?: manager.findByPeerId(fav.peerId)
                if (f != null) {
                    // The matched entry is removed from the list, not the incoming one, because
                    // removal compares by equality.
                    favoriteList.update { favorites -> favorites - f }
                    dao.removeObserver(f as Favorite)
                }
            }
        }
    }
}
