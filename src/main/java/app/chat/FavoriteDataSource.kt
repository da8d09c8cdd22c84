/*
 * Immutable favorite record holding id, update timestamp, peer id, type and position.
 */
package app.chat

data class FavoriteDataSource(val id: String, val lastUpdate: Long, val peerId: String, val type: String, val position: Int)
