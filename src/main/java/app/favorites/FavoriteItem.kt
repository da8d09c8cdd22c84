/*
 * Common shape of a favorite; resolvers keep favorites sorted by position.
 */
package app.favorites

import app.room2.Room
import model.ConversationType

/**
 * Generic favorite item.
 */
interface FavoriteItem {

    val id: String
    val label: String
    var position: Int
    val type: ConversationType
    val room: Room?
}
