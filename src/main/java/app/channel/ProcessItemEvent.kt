package app.channel

import kotlinx.coroutines.coroutineScope

/**
 * Refetches the channel for an item's topic and passes it on to the listener.
 */
class ProcessItemEvent(
    private val mgr: ChannelManager,
    private val item: ChannelItem2,
    private val listener: ChannelItemListener
) {
    suspend operator fun invoke() {
        val result = coroutineScope { FetchChannelByIdCoroutine(item.topic, mgr).invoke() }
        // On failure the listener is not called.
        if (result.isSuccess) {
            val channelItem = result.getOrNull() as ChannelItem?
            listener.onChannelItemUpdated(channelItem)
        }
    }
}
