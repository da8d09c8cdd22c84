/*
 * Single-method callback, usable as a lambda through SAM conversion.
 */
package app.channel

/**
 * Gets the channel of an item once it has been fetched; null when the fetch found nothing.
 */
fun interface ChannelItemListener {
    fun onChannelItemUpdated(channel: Channel?)
}
