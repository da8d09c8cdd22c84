/*
 * Defines a serializable favorite: the id, peer id, conversation type and position come from the
 * REST API or the local store, while the contact or room it points to is transient and filled in
 * later by resolveFavorite.
 */
package app.favorites

import app.room2.Room
import contact.Contact2
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import model.ConversationType

/**
 * The type falls back to UNKNOWN when absent, and position is mutable so that reordering can
 * renumber favorites in place.
 */
@Serializable
@SerialName("com.torvitec.infra.manager.favorites.Favorite")
data class Favorite(
    override val id : String,
    val peerId : String,
    @Serializable(with = ConversationTypeSerializer::class)
    override val type : ConversationType = ConversationType.UNKNOWN,
    override var position : Int,
    @Transient var contact : Contact2? = null,
    @Transient override var room : Room? = null
) : FavoriteItem {
    /**
     * Lookups by peer id in FavoritesManager compare against this label.
     */
    override val label: String
        get() = peerId
}
